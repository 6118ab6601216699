/*
 * Bean holding a file's path and size, with a getter and a setter for each field.
 */
package com.sysavio.workflow.sanmanager.dto;

/**
 * A file on the SAN.
 */
public class SANFile {

    private String path;

    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
