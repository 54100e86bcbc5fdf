/*
 * Shared preference keys, file names and flags for the launcher. base_url comes from the
 * launcher.base_url system property when it is set, and TestSupport sets that property to the
 * local test backend.
 */
package com.brivofen.tuleyou.launcher;

//常量类
public class Constant {
    public static boolean isTest=false;
    public static final String base_url = System.getProperty("launcher.base_url", "https://api.launcher.example");

        public static final String CHANNEL="channel";
        public static final String ROOMNUMBER="roomnumber";
        public static boolean isConnectNet;

    public static final String CH_ROOM = "user_ch_room";
    public static final String tv_packagename = "tv_packagename";


}
