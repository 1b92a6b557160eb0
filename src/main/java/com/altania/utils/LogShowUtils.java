package com.altania.utils;

public class LogShowUtils {

    /**
     * The body is empty, so the message is discarded.
     */
    public static void I(String string) {
    }

}
