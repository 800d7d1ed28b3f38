/*
 * Holds the app's name, which FileUtils uses as its folder name on external storage.
 */
package com.lormetix.common;

public class Constants {
    public static final String APP_NAME = "ralnerex";
}
