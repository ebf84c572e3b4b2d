/*
 * Holds static level, play and ad placement fields and returns fixed answers: channel "taptap" and
 * AB config "B"; lg_event has an empty body.
 */
package org.qd.utils;

public class NativeUtils {

    public static int lev = 0;
    public static int play_id = 0;
    public static int play_lev = 0;
    public static String ad_position = "";
    public static String ad_type = "";
    public static String ad_position_type = "";

    public static  String getAppStoreChannelID()
    {
        return "taptap";
    }

    public static void lg_event(String key, String value) {
    }

    public static String getAbConfig() {

        return "B";
    }
}
