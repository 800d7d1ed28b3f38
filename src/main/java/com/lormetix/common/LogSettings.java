/*
 * Process-wide, mutable logging switch that is off by default, plus a log tag.
 */
package com.lormetix.common;

public class LogSettings {
    public static boolean loggingEnabled = false;
    public static String APP_TAG = "sampleapp";
}
