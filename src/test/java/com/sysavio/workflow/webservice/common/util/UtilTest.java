/*
 * Exercises the static helpers in Util. These read trimmed string, long and boolean parameters
 * from a message, check that paths stay under /content, write and move files, and split a path
 * into its ancestors. Other helpers convert between zero, null and strings. File tests run inside
 * a temporary folder, and failures are expected as FileManagementException carrying the underlying
 * IOException.
 */
package com.sysavio.workflow.webservice.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the tests share
     * no files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate name, value, name, value; an odd count would index past the end of the
     * array.
     */
    private static WorkflowMessage message(String... nameValues) {
        WorkflowMessage message = new WorkflowMessage(new IMessageUID() {
        }, "key");
        for (int i = 0; i < nameValues.length; i += 2) {
            message.putValue(nameValues[i], nameValues[i + 1]);
        }
        return message;
    }

    @Test
    public void readsTrimmedLongAndBooleanParameters() {
        // "   " trims to nothing and reads as null, " 12 " parses as 12 once trimmed, and only
        // "TRUE" counts as true: "yes" and a missing value both read as false.
        WorkflowMessage message = message("name", "  a b ", "blank", "   ", "id", " 12 ", "flag", "TRUE", "other", "yes");
        assertEquals("a b", Util.getStringValueTrimmed(message, "name"));
        assertNull(Util.getStringValueTrimmed(message, "blank"));
        assertNull(Util.getStringValueTrimmed(message, "absent"));
        assertEquals(Long.valueOf(12), Util.getLongValue(message, "id"));
        assertNull(Util.getLongValue(message, "absent"));
        assertTrue(Util.getBooleanValue(message, "flag"));
        assertFalse(Util.getBooleanValue(message, "other"));
        assertFalse(Util.getBooleanValue(message, "absent"));
    }

    @Test
    public void contentFilePathMustStayUnderContent() throws FileManagementException {
        Util.validateContentFilePath(message("p", "/content/a"), "p");
        // Each path is rejected: ".." climbs out of /content, "/contentX" only shares the prefix,
        // and "content/a" is relative.
        for (String bad : new String[] {"/content/../etc", "/contentX/a", "content/a"}) {
            try {
                Util.validateContentFilePath(message("p", bad), "p");
                fail(bad);
            } catch (FileManagementException e) {
                assertEquals("File path " + bad + " is invalid, it should start with /content", e.getMessage());
            }
        }
    }

    @Test
    public void movesAndWritesFiles() throws Exception {
        File text = new File(folder.getRoot(), "new/dir/a.txt");
        // The directories new/dir do not exist yet, so the write must create them. "é" round-trips
        // only if it is written as UTF-8.
        Util.writeStringToFile(text.getPath(), "h\u00e9");
        assertEquals("h\u00e9", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));

        File moved = new File(folder.getRoot(), "b.txt");
        Util.moveFile(text, moved, "move failed");
        assertFalse(text.exists());
        assertEquals("h\u00e9", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));

        try {
            // The source is already gone after the first move, so the second move fails with the
            // caller's message and an IOException cause.
            Util.moveFile(text, moved, "move failed");
            fail();
        } catch (FileManagementException e) {
            assertEquals("move failed", e.getMessage());
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void writeFailureIsFileManagementException() throws IOException {
        // The parent path is a regular file, so no directory can be created under it and the write
        // must fail.
        File blocker = folder.newFile("blocker");
        try {
            Util.writeStringToFile(new File(blocker, "a.txt").getPath(), "x");
            fail();
        } catch (FileManagementException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void breaksPathIntoItselfAndParents() throws FileManagementException {
        // The leading slash is dropped, and the list runs from the full path down to its first
        // segment, one parent at a time.
        assertEquals(Arrays.asList("this/is/a/dir/path", "this/is/a/dir", "this/is/a", "this/is", "this"),
                Util.breakApartPath("/this/is/a/dir/path"));
        // "." and ".." are resolved first, so "/a/./b/../c" becomes "a/c", whose only parent is
        // "a".
        assertEquals(Arrays.asList("a/c", "a"), Util.breakApartPath("/a/./b/../c"));
    }

    @Test
    public void convertsValues() {
        // Zero and negative numbers both map to null, while null maps to the string "0".
        assertNull(Util.convertZeroOrLessToNull(0L));
        assertNull(Util.convertZeroOrLessToNull(-5L));
        assertEquals(Long.valueOf(7), Util.convertZeroOrLessToNull(7L));
        assertEquals("0", Util.convertNullToZero(null));
        assertEquals("7", Util.convertNullToZero(7L));
        // Elements of mixed types are joined with ", ", and a null list yields an empty string.
        assertEquals("a, 1", Util.getCommaSeparatedList(Arrays.asList("a", 1)));
        assertEquals("", Util.getCommaSeparatedList(null));
        // A value containing only whitespace counts as empty, but one with any visible character
        // does not.
        assertTrue(Util.isNullOrEmpty(" \t"));
        assertFalse(Util.isNullOrEmpty(" x "));
    }
}
