package com.sysavio.workflow.message;

import java.util.HashMap;
import java.util.Map;

/**
 * The payload of a workflow message: named string values.
 */
public class WorkflowPayload {

    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * Puts a value under the name, replacing any value already there.
     *
     * @param name  the name of the value
     * @param value the value
     */
    public void putValue(String name, String value) {
        values.put(name, value);
    }

    /**
     * Gets the value under the name.
     *
     * @param name the name of the value
     * @return the value, or null if there is none
     */
    public String getValue(String name) {
        return values.get(name);
    }
}
