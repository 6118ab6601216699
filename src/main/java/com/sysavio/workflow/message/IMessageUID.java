package com.sysavio.workflow.message;

/**
 * The unique id of a workflow message. Whoever creates a request supplies one, and the reply
 * carries the same object.
 */
public interface IMessageUID {
}
