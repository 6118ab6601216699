package com.sysavio.workflow.webservice.common;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The Class RetryFileOperation.
 */
public class RetryFileOperation {
    /** Class Logger */
    static final Logger logger = Logger.getLogger(RetryFileOperation.class);

    /** The retry configuration */
    private static RetryConfiguration retryConfig = null;

    /** The number of attempts. */
    private int numberOfAttempts;

    /** The wait time.*/
    private int waitTime;

    /**
     * Counts the retries granted so far. It is set to 0 only at construction, so one instance's
     * budget covers every operation it serves.
     */
    private int retryCounter;

    /**
     * Instantiates a new retry file operation.
     * Read information for Number of time to retry task and how many seconds to wait before next retry
     */
    public RetryFileOperation() {
        initialize();
    }

    /**
     * Check whether to retry IO operation.
     *
     * @return true, if it should be retried
     */
    public boolean shouldRetry() {
        // With numberOfAttempts 3, a retry is allowed while the counter is 0, 1 or 2, giving at
        // most 3 retries after the first attempt. A value of 0 disables retries.
        if (retryCounter < numberOfAttempts) {
            logger.debug("Retry attempt no:" + (retryCounter + 1));
            return true;
        }
        printRetryInfo(false);
        return false;
    }

    /**
     * Prints the retry info.
     *
     * @param isSuccess the status of the operation.
     */
    public void printRetryInfo(boolean isSuccess) {
        if (numberOfAttempts != 0 && retryCounter >= 1) {
            logger.info("Task completed:" + isSuccess);
            logger.info("Total number of retry:" + retryCounter);
            // Assumes each retry waited the full time; for example, 2 retries at 5 seconds reports
            // 10.
            logger.info("Total wait time in seconds:" + retryCounter * waitTime);
        }
    }

    /**
     * Checks if is valid exception for retry.
     *
     * @param ex the Exception thrown during last file operation.
     * @return true, if is valid exception for retry
     */
    public boolean isValidException(Exception ex) {
        // Because of the short-circuit, shouldRetry is consulted only for IOException causes, and
        // the counter rises only when it approves.
        if (ex.getCause() instanceof IOException &&
                shouldRetry()) {
            logger.error("Failed to perform File Subsystem Operation: " + ex.getMessage(), ex);

            retryCounter++;

            // Print log info that retry is performed only once.
            if (numberOfAttempts != 0) {
                if (retryCounter == 1) {
                    logger.warn("IO Exception in file operation. Retrying it " + numberOfAttempts + " times.");
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Wait before retry.
     */
    public void waitBeforeRetry() {
        try {
            logger.info("Waiting for " + getWaitTime() + " seconds before retry.");
            // waitTime is in seconds. An interrupt ends the wait early and the retry goes ahead at
            // once, with the thread's interrupt status restored for its caller.
            Thread.sleep(getWaitTime() * 1000);
        } catch (InterruptedException ie) {
            logger.debug("InterruptedException while waiting");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads the retry parameters from the retry configuration.
     */
    private void initialize() {
        retryCounter = 0;

        // The settings are copied once per instance from the shared RetryConfiguration.
        retryConfig = RetryConfiguration.getInstance();
        numberOfAttempts = retryConfig.getNumberOfRetryAttempts();
        waitTime = retryConfig.getWaitTimeBeforeRetry();
    }

    /**
     * Gets the wait time.
     *
     * @return the wait time
     */
    private int getWaitTime() {
        return waitTime;
    }
}
