package com.sysavio.workflow.webservice.common;

import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.sanmanager.dto.SANFile;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;
import com.sysavio.workflow.webservice.common.messagehandler.MessageHandler;
import com.sysavio.workflow.webservice.common.util.FullPersistenceDelegate;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Message Handler abstract with functionality that may come handy for any message handler.
 */
public abstract class AbstractMessageHandler implements MessageHandler {

    private static final Logger logger = Logger.getLogger(AbstractMessageHandler.class);

    private RetryFileOperation retryOperation;

    /**
     * Instantiates a new Abstract message handler.
     */
    public AbstractMessageHandler() {
        // The constructor calls the overridable initRetryFileOperation, so a subclass override
        // runs before that subclass's own field initializers have run.
        initRetryFileOperation();
    }

    /**
     * Initializes RetryFileOperation
     */
    protected void initRetryFileOperation() {
        this.retryOperation = new RetryFileOperation();
    }

    /*
     * (non-Javadoc)
     * @see com.sysavio.workflow.webservice.common.messagehandler.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) {
        // The response is built before the first attempt so that both the ack and the nack reply
        // carry the request's UID and key.
        WorkflowMessage response = createEmptyResponseMessage(message);
        try {
            performOperationWithRetry(message, response);
        } catch (Exception ex) {
            // Any exception reaching here, including a FileManagementException that is no longer
            // retried, becomes a nack reply instead of propagating to the caller.
            response.setType(WorkflowMessage.MessageType.nack);
            handleOperationException(ex, response);
        }
        return response;
    }

    /**
     * Repeats performOperation until it succeeds or fails in a way that is not retried. Only a
     * FileManagementException whose cause is an IOException is retried, and only while the retry
     * budget lasts. The same response object is reused across attempts, so values a failed attempt
     * wrote stay unless a later attempt overwrites them.
     */
    private WorkflowMessage performOperationWithRetry(WorkflowMessage message, WorkflowMessage response)
            throws Exception {
        // A fresh RetryFileOperation per message, so each message gets the full retry budget.
        initRetryFileOperation();
        boolean loop = true;
        while (loop) {
            try {
                performOperation(message, response);
                response.setType(WorkflowMessage.MessageType.ack);
                // Retry totals are logged only if at least one retry happened.
                retryOperation.printRetryInfo(true);
                loop = false;
            } catch (FileManagementException ex) {
                if (retryOperation.isValidException(ex)) {
                    // Blocks the calling thread for the configured wait before the next attempt.
                    retryOperation.waitBeforeRetry();
                    logger.debug("Out of sleep, retrying now..");
                } else {
                    throw ex;
                }
            }
        }
        return response;
    }

    /**
     * Perform operation.
     *
     * @param message  the message
     * @param response the WorkflowMessage to write result to
     * @throws Exception
     */
    protected abstract void performOperation(WorkflowMessage message, WorkflowMessage response)
            throws Exception;

    /**
     * Handle operation exception. Default handling prints error information to the log
     * and writes it into workflow message body.
     *
     * @param ex       the Exception occured
     * @param response the WorkflowMessage to write result to
     */
    protected void handleOperationException(Throwable ex, WorkflowMessage response) {
        writeErrorProperties(response, ex);
        logger.error("Failed to perform File Subsystem Operation: " + ex.getMessage(), ex);
    }

    /**
     * Creates response workflow message and fills basic fields (UID and Key).
     *
     * @param message the jms message
     * @return the response workflow message
     */
    protected WorkflowMessage createEmptyResponseMessage(WorkflowMessage message) {
        IMessageUID messageUID = message.getMessageUID();
        return new WorkflowMessage(messageUID, message.getKey());
    }

    /**
     * Writes error exception information to payload of response workflow message
     *
     * @param response the WorkflowMessage to write result to
     * @param ex       the error to write
     */
    protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
        // The payload gets only the exception message, under "error-message"; it is null when the
        // exception has none. The full trace goes to the log in handleOperationException.
        WorkflowPayload payload = response.getPayload();
        payload.putValue("error-message", ex.getMessage());
    }

    /**
     * Serialize object to string.
     *
     * @param obj the object to be serialized
     * @return string with text representation of the object
     */
    protected String serializeObject(Object obj) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
        XMLEncoder encoder = new XMLEncoder(bufStream);
        // Registered before writeObject so that every SANFile in the object graph is written with
        // FullPersistenceDelegate.
        encoder.setPersistenceDelegate(SANFile.class, new FullPersistenceDelegate());
        encoder.writeObject(obj);
        // close flushes the encoder and the buffered stream; reading outStream before this would
        // give incomplete XML.
        encoder.close();
        return outStream.toString(StandardCharsets.UTF_8);
    }

    /**
     * Gets parameter value convinient to say that empty strings and nulls are the same
     *
     * @param message the message
     * @param name    the name of the parameter
     * @return the parameter value
     */
    protected String getParameterValue(WorkflowMessage message, String name) {
        Object valueObject = message.getParameterValue(name);
        // A non-String value is treated as absent. Unlike Util.getStringValueTrimmed there is no
        // trimming, so "  " is returned as it is.
        String value = (valueObject instanceof String) ? (String) valueObject : null;
        return (value == null || value.isEmpty()) ? null : value;
    }

    /**
     * Null is stored as an empty string, which getParameterValue treats the same as null.
     */
    protected void setParameterValue(WorkflowMessage message, String name, String value) {
        if (value == null) {
            value = "";
        }
        message.putValue(name, value);
    }

}
