package com.sysavio.workflow.webservice.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The retry settings of file operations, read once from retry.properties on the classpath.
 */
public class RetryConfiguration {

    /** The settings file */
    private static final String SETTINGS_FILE = "retry.properties";

    /** The shared instance */
    private static RetryConfiguration instance = null;

    /** The number of retries after the first attempt. */
    private final int numberOfRetryAttempts;

    /** The wait time in seconds before each retry. */
    private final int waitTimeBeforeRetry;

    private RetryConfiguration() {
        Properties properties = new Properties();
        try (InputStream in = RetryConfiguration.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
            if (in == null) {
                throw new IllegalStateException(SETTINGS_FILE + " is not found on the classpath");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read " + SETTINGS_FILE, e);
        }
        numberOfRetryAttempts = Integer.parseInt(properties.getProperty("numberOfRetryAttempts").trim());
        waitTimeBeforeRetry = Integer.parseInt(properties.getProperty("waitTimeBeforeRetry").trim());
    }

    /**
     * Gets the shared instance, reading the settings on the first call.
     *
     * @return the retry configuration
     */
    public static synchronized RetryConfiguration getInstance() {
        if (instance == null) {
            instance = new RetryConfiguration();
        }
        return instance;
    }

    public int getNumberOfRetryAttempts() {
        return numberOfRetryAttempts;
    }

    public int getWaitTimeBeforeRetry() {
        return waitTimeBeforeRetry;
    }
}
