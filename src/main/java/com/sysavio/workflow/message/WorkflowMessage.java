package com.sysavio.workflow.message;

/**
 * A workflow message: a request, or the ack or nack reply to one.
 */
public class WorkflowMessage {

    /**
     * The type of a reply.
     */
    public enum MessageType {
        ack, nack
    }

    private final IMessageUID messageUID;

    private final String key;

    private final WorkflowPayload payload = new WorkflowPayload();

    private MessageType type;

    /**
     * Instantiates a new workflow message with an empty payload.
     *
     * @param messageUID the unique id of the message
     * @param key        the key of the message
     */
    public WorkflowMessage(IMessageUID messageUID, String key) {
        this.messageUID = messageUID;
        this.key = key;
    }

    public IMessageUID getMessageUID() {
        return messageUID;
    }

    public String getKey() {
        return key;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public WorkflowPayload getPayload() {
        return payload;
    }

    /**
     * Gets the payload's value under the name.
     *
     * @param name the name of the parameter
     * @return the value, or null if there is none
     */
    public String getParameterValue(String name) {
        return payload.getValue(name);
    }

    /**
     * Puts a value into the payload.
     *
     * @param name  the name of the parameter
     * @param value the value
     */
    public void putValue(String name, String value) {
        payload.putValue(name, value);
    }
}
