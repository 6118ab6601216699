package com.sysavio.workflow.webservice.common.exception;

/**
 * Thrown when a file operation or the validation of its request fails.
 */
public class FileManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileManagementException(String message) {
        super(message);
    }

    public FileManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
