/*
 * Runs a file move from the command line. The first two arguments become the "source" and "target"
 * values of a request. The handler moves the file and answers with the moved file's path and size
 * as serialized SANFile XML. Main then prints the reply's type and key, followed by either that
 * XML or the error message.
 */
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.sanmanager.dto.SANFile;
import com.sysavio.workflow.webservice.common.AbstractMessageHandler;
import com.sysavio.workflow.webservice.common.util.Util;

import java.io.File;

import org.apache.log4j.BasicConfigurator;

/**
 * Example caller: moves the file named by "source" to "target" through a message handler and
 * prints the reply.
 */
public class MoveFileExample {

    /**
     * Moves a file and replies with the moved file as SANFile XML under "file".
     */
    static class MoveFileHandler extends AbstractMessageHandler {
        @Override
        protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
            Util.validateRequired(message, "source", "target");
            File source = new File(getParameterValue(message, "source"));
            File target = new File(getParameterValue(message, "target"));
            Util.moveFile(source, target, "Failed to move " + source + " to " + target);
            SANFile sanFile = new SANFile();
            sanFile.setPath(target.getPath());
            // The size is read from the target after the move, because the source path no longer
            // names the file by then.
            sanFile.setSize(target.length());
            setParameterValue(response, "file", serializeObject(sanFile));
        }
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();
        WorkflowMessage request = new WorkflowMessage(new IMessageUID() {
        }, "move-1");
        // A missing argument leaves its parameter unset, so the required-value check fails and the
        // reply comes back as a nack.
        if (args.length > 0) {
            request.putValue("source", args[0]);
        }
        if (args.length > 1) {
            request.putValue("target", args[1]);
        }
        WorkflowMessage reply = new MoveFileHandler().handleMessage(request);
        System.out.println("type: " + reply.getType());
        System.out.println("key: " + reply.getKey());
        // Only an ack carries the result under "file"; any other reply is reported through its
        // "error-message" value.
        String name = reply.getType() == WorkflowMessage.MessageType.ack ? "file" : "error-message";
        System.out.println(name + ": " + reply.getParameterValue(name));
    }
}
