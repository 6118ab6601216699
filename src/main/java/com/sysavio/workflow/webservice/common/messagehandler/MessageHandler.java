package com.sysavio.workflow.webservice.common.messagehandler;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handles a workflow request message and replies to it.
 */
public interface MessageHandler {

    /**
     * Handles the message.
     *
     * @param message the request message
     * @return the reply message
     */
    WorkflowMessage handleMessage(WorkflowMessage message);
}
