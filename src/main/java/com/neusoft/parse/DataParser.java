package com.neusoft.parse;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Builds and reads the "A6A6" head-unit text messages: the fields "A6A6", type, app name, logic id
 * and the arguments (text values of SSPProtocol), joined by '|'.
 */
public class DataParser {
    private static final String MAGIC = "A6A6";
    private static final String SEPARATOR = "|";

    private String logicID = "";
    private String[] data = new String[0];

    public static String createData(int type, String appName, String logicID, String... args) {
        StringBuilder sb = new StringBuilder(MAGIC).append(SEPARATOR).append(type)
                .append(SEPARATOR).append(appName).append(SEPARATOR).append(logicID);
        for (String arg : args) {
            sb.append(SEPARATOR).append(arg);
        }
        return sb.toString();
    }

    /**
     * Reads a message from the bytes the car sent; the zero padding after it is dropped.
     */
    public void parse(byte[] bytes) throws UnsupportedEncodingException {
        String text = new String(bytes, "utf-8");
        int end = text.indexOf('\0');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        int start = text.indexOf(MAGIC);
        if (start < 0) {
            logicID = "";
            data = new String[0];
            return;
        }
        String[] fields = text.substring(start).split("\\|", -1);
        logicID = fields.length > 3 ? fields[3] : "";
        data = Arrays.copyOfRange(fields, Math.min(4, fields.length), fields.length);
    }

    public String getLogicID() {
        return logicID;
    }

    public String[] getData() {
        return data;
    }
}
