/*
 * Drives the abstract handler through small subclasses whose operation is a lambda. The tests
 * check that a reply is an ack or a nack, that it carries the request's uid object and key, and
 * how failures are reported. They also check that failures with an IOException cause are retried
 * within the budget from the test's retry.properties, and that a SANFile serializes to XML with
 * every property.
 */
package com.sysavio.workflow.webservice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.sanmanager.dto.SANFile;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;
import com.sysavio.workflow.webservice.common.util.Util;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AbstractMessageHandlerTest {

    /** The operation a test handler runs. */
    interface Operation {
        void run(WorkflowMessage message, WorkflowMessage response) throws Exception;
    }

    /** A handler as a caller writes one, counting its attempts. */
    static class TestHandler extends AbstractMessageHandler {
        /**
         * Counts calls to performOperation, so each retry adds one; it is never reset, so it
         * accumulates across messages sent to the same handler.
         */
        final AtomicInteger attempts = new AtomicInteger();
        private final Operation operation;

        TestHandler(Operation operation) {
            this.operation = operation;
        }

        @Override
        protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
            attempts.incrementAndGet();
            operation.run(message, response);
        }
    }

    /**
     * One uid object is shared by every request, so assertSame can prove the reply carries that
     * exact object and not a copy.
     */
    private final IMessageUID uid = new IMessageUID() {
    };

    private WorkflowMessage request(String name, String value) {
        WorkflowMessage message = new WorkflowMessage(uid, "key-1");
        message.putValue(name, value);
        return message;
    }

    /**
     * The IOException cause is what the retry tests rely on; the tests give a cause of any other
     * type only one attempt.
     */
    private static FileManagementException ioFailure() {
        return new FileManagementException("disk gone", new IOException("io"));
    }

    @Test
    public void ackCarriesUidKeyAndWhatTheOperationWrote() {
        AbstractMessageHandler handler = new AbstractMessageHandler() {
            @Override
            protected void performOperation(WorkflowMessage message, WorkflowMessage response) {
                setParameterValue(response, "echo", getParameterValue(message, "name") + "!");
                setParameterValue(response, "none", null);
                setParameterValue(response, "empty", getParameterValue(message, "empty"));
            }
        };
        WorkflowMessage request = request("name", "a b");
        request.putValue("empty", "");

        WorkflowMessage reply = handler.handleMessage(request);

        assertEquals(WorkflowMessage.MessageType.ack, reply.getType());
        assertSame(uid, reply.getMessageUID());
        assertEquals("key-1", reply.getKey());
        assertEquals("a b!", reply.getParameterValue("echo"));
        assertEquals("", reply.getParameterValue("none"));
        assertNull(handler.getParameterValue(reply, "none"));
        assertEquals("", reply.getParameterValue("empty"));
    }

    @Test
    public void failureBecomesNackWithErrorMessage() {
        // Any exception thrown by the operation is expected to become a nack whose "error-message"
        // is the exception's message, after a single attempt.
        TestHandler failing = new TestHandler((m, r) -> {
            throw new IllegalStateException("boom");
        });
        WorkflowMessage reply = failing.handleMessage(request("a", "b"));
        assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
        assertEquals("key-1", reply.getKey());
        assertEquals("boom", reply.getPayload().getValue("error-message"));
        assertEquals(1, failing.attempts.get());

        // The request has "source" but no "target", so validation names the missing parameter in
        // the nack's message.
        TestHandler validating = new TestHandler((m, r) -> Util.validateRequired(m, "source", "target"));
        reply = validating.handleMessage(request("source", "/content/a"));
        assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
        assertEquals("Parameter target is not found or does not have value",
                reply.getPayload().getValue("error-message"));
    }

    @Test
    public void ioFailureIsRetriedUntilItSucceedsOnEveryMessage() {
        // Each message fails twice, using the test's whole budget of two retries, then succeeds.
        AtomicInteger calls = new AtomicInteger();
        TestHandler handler = new TestHandler((m, r) -> {
            // Calls 1 and 2 fail and call 3 succeeds; calls 4 and 5 fail and call 6 succeeds. Each
            // message therefore needs both of its retries, and the second message still gets a
            // full budget.
            if (calls.incrementAndGet() % 3 != 0) {
                throw ioFailure();
            }
        });
        assertEquals(WorkflowMessage.MessageType.ack, handler.handleMessage(request("a", "b")).getType());
        assertEquals(WorkflowMessage.MessageType.ack, handler.handleMessage(request("a", "b")).getType());
        // Two messages at three attempts each give six, which shows the retry count starts afresh
        // for every message.
        assertEquals(6, handler.attempts.get());
    }

    @Test
    public void retryBudgetFromSettingsEndsInNack() {
        TestHandler handler = new TestHandler((m, r) -> {
            throw ioFailure();
        });
        WorkflowMessage reply = handler.handleMessage(request("a", "b"));
        assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
        assertEquals("disk gone", reply.getPayload().getValue("error-message"));
        // The first attempt and the two retries of the test's retry.properties.
        assertEquals(3, handler.attempts.get());
    }

    /**
     * The cause here is an IllegalArgumentException, not an IOException, so the failure ends in a
     * nack after one attempt, with no retry.
     */
    @Test
    public void failureWithoutIoCauseIsTriedOnce() {
        TestHandler handler = new TestHandler((m, r) -> {
            throw new FileManagementException("bad request", new IllegalArgumentException());
        });
        WorkflowMessage reply = handler.handleMessage(request("a", "b"));
        assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
        assertEquals("bad request", reply.getPayload().getValue("error-message"));
        assertEquals(1, handler.attempts.get());
    }

    @Test
    public void serializedSanFileHoldsEveryProperty() {
        SANFile file = new SANFile();
        file.setPath("/content/a.txt");
        // No operation is needed, because only serializeObject is called and no message is
        // handled.
        String xml = new TestHandler(null).serializeObject(file);
        assertTrue(xml, xml.contains("class=\"com.sysavio.workflow.sanmanager.dto.SANFile\""));
        assertTrue(xml, xml.matches("(?s).*property=\"path\">\\s*<string>/content/a.txt</string>.*"));
        // A size of 0 equals a new instance's default, which the default bean encoder would leave
        // out; the test requires it to be written anyway.
        assertTrue(xml, xml.matches("(?s).*property=\"size\">\\s*<long>0</long>.*"));
    }
}
