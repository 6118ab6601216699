package com.sysavio.workflow.webservice.common.util;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The SAN Util class.
 */
public class Util {
    private static final String ZERO = "0";
    private static final String SEPARATOR = "/";
    public static final String CONTENT_PATH_PREFIX = "/content";

    private Util() {
    }

    /**
     * Returns String parameter value for parameter name specified.
     * If payload is not present, null will be returned.
     * If requested parameter is not present in the payload, null will be returned.
     * If requested parameter is empty string, null will be returned.
     * Otherwise non empty value of requested parameter will be returned.
     *
     * @param message   the workflow message
     * @param paramName the parameter name
     * @return the parameter value empty as null, or null if absent in payload
     */
    public static String getStringValueTrimmed(WorkflowMessage message, String paramName) {
        // Trimming happens before the emptiness check, so a whitespace-only value counts as
        // absent.
        String value = message.getPayload() != null ? message.getPayload().getValue(paramName) : null;
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.length() == 0) {
            return null;
        }
        return value;
    }

    /**
     * Returns Long ID parameter value for parameter name specified.
     *
     * @param message   the workflow message
     * @param paramName the parameter name
     * @return the long value of the parameter, or null if absent in payload
     */
    public static Long getLongValue(WorkflowMessage message, String paramName) {
        String value = getStringValueTrimmed(message, paramName);
        // Non-numeric text such as "12a" throws NumberFormatException, which is not wrapped in
        // FileManagementException.
        return value != null ? Long.valueOf(value) : null;
    }

    /**
     * Returns Boolean flag value for parameter name specified.
     *
     * @param message   the workflow message
     * @param paramName the parameter name
     * @return the boolean value of the parameter, or false if absent in payload
     */
    public static boolean getBooleanValue(WorkflowMessage message, String paramName) {
        String value = getStringValueTrimmed(message, paramName);
        // Anything other than a case-insensitive "true" gives false, including an absent value.
        return value != null && Boolean.parseBoolean(value);
    }

    /**
     * Converts zero or negative values to null.
     *
     * @param value Value to convert to null
     * @return null if the value is null or less than one, the value otherwise
     */
    public static Long convertZeroOrLessToNull(Long value) {
        // Zero and negative IDs count as not set; both 0 and -5 give null.
        if (value == null || value < 1) {
            return null;
        }
        return value;
    }

    /**
     * Converts the value to a string, using "0" for null.
     *
     * @param value the value to convert
     * @return "0" if the value is null, its string form otherwise
     */
    public static String convertNullToZero(Long value) {
        if (value == null) {
            return ZERO;
        }
        return String.valueOf(value);
    }

    /**
     * Check if the provided parameter is present in the workflow message payload
     *
     * @param message   the message to check in
     * @param paramName the name of the parameter to check for
     * @throws FileManagementException the file management exception
     */
    public static void validateRequired(WorkflowMessage message, String... paramName) throws FileManagementException {
        // A null array checks nothing. The first missing or blank name throws, and later names are
        // not checked.
        if (paramName != null) {
            for (String name : paramName) {
                String value = getStringValueTrimmed(message, name);
                if (value == null) {
                    throw new FileManagementException("Parameter " + name + " is not found or does not have value");
                }
            }
        }
    }

    /**
     * Convert items of the collection to comma separated list.
     *
     * @param from the collection
     * @return comma separated lists of items or empty string if collection is empty.
     */
    public static String getCommaSeparatedList(Collection<?> from) {
        StringBuilder sb = new StringBuilder();

        if (from != null) {
            boolean firstTime = true;
            for (Object object : from) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    sb.append(", ");
                }
                // A null element throws NullPointerException.
                sb.append(object.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Break input path into the list of its sub paths by level, longest first.
     * Paths have neither a leading nor a trailing "/".
     * Example: Input Path = /this/is/a/dir/path
     * Output List = [this/is/a/dir/path, this/is/a/dir, this/is/a, this/is, this]
     *
     * @param path the specified path
     * @return ordered path list
     */
    public static List<String> breakApartPath(String path) throws FileManagementException {
        List<String> pathList = new ArrayList<String>();
        Path normalizedSubPath = null;
        try {
            // Normalizing removes "." and "x/.." segments before splitting, so "/a/./b/../c"
            // yields [a/c, a]. An empty path yields a list holding one empty string.
            normalizedSubPath = Paths.get(path).normalize();
        } catch (Exception e) {
            throw new FileManagementException("SubPath:" + path + " is a invalid path!", e);
        }

        String normalizedSubPathStr = normalizedSubPath.toString();
        // Remove all leading File.separator from the path
        while (normalizedSubPathStr.startsWith(File.separator)) {
            normalizedSubPathStr = normalizedSubPathStr.substring(1, normalizedSubPathStr.length());
        }

        String[] folderLevels = normalizedSubPathStr.split(Pattern.quote(File.separator));
        for (int i = folderLevels.length - 1; i >= 0; i--) {
            StringBuilder pathElementBuilder = new StringBuilder();
            for (int j = 0; j <= i; j++) {
                // Skips empty segments that doubled separators would leave behind.
                if (!folderLevels[j].isEmpty()) {
                    pathElementBuilder.append(folderLevels[j]).append(SEPARATOR);
                }
            }
            // Splitting on "/" and joining again drops the trailing separator appended above.
            pathList.add(StringUtils.join(pathElementBuilder.toString().split(SEPARATOR), SEPARATOR));
        }

        // A path compares greater than any of its own prefixes, so reverse order puts each path
        // before its parents. For example, "this/is" comes before "this".
        pathList.sort((String s1, String s2) -> s2.compareTo(s1)); // Reverse sort (longest string wins)
        return pathList;
    }

    /**
     * Convenient wrapper for "moveFile".
     *
     * @param srcFile source file path.
     * @param destFile destination file path.
     * @param failureMsg error message.
     */
    public static void moveFile(File srcFile, File destFile, String failureMsg)
            throws FileManagementException {
        try {
            // REPLACE_EXISTING overwrites an existing destination. Without ATOMIC_MOVE, a move
            // across file stores may be done as a copy followed by a delete.
            Files.move (srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileManagementException(failureMsg, e);
        }
    }

    /**
     * Check if a particular param is null/empty (zero length, only white spaces)
     *
     * @param param String to evaluate
     * @return true if param is null/empty, reverse otherwise
     */
    public static boolean isNullOrEmpty(String param) {
        return (param == null || "".equals(param.trim()));
    }

    /**
     * Validate whether content file path is valid or not
     *
     * @param message   workflow message
     * @param paramName the parameter name
     * @throws FileManagementException
     */
    public static void validateContentFilePath(WorkflowMessage message, String paramName)
            throws FileManagementException {
        String value = getStringValueTrimmed(message, paramName);
        // The string check rejects relative paths. The normalized Path check then rejects
        // "/content/../etc", and also "/contentX/a", because Path.startsWith compares whole name
        // elements.
        if (value != null && value.startsWith(CONTENT_PATH_PREFIX)) {
            try {
                if (Paths.get(value).normalize().startsWith(Paths.get(CONTENT_PATH_PREFIX))) {
                    return;
                }
            } catch (InvalidPathException e) {
                throw new FileManagementException(
                        "File path " + value + " is invalid, it should start with " + CONTENT_PATH_PREFIX, e);
            }
        }
        // Also reached when the value is missing, in which case the message reads "null".
        throw new FileManagementException(
                "File path " + value + " is invalid, it should start with " + CONTENT_PATH_PREFIX);
    }

    /**
     * Writes a string to a text file 
     */
    public static void writeStringToFile(String fileName, String dataStr) throws FileManagementException {
        try {
            // Replaces any existing file, encodes the text as UTF-8 and creates missing parent
            // directories.
            FileUtils.writeStringToFile(new File(fileName), dataStr, Charset.forName("UTF-8"));
        } catch (IOException e) {
            throw new FileManagementException("Failed to write file " + fileName + " .", e);
        }
    }
}
