/*
 * Groups fixed intent action strings and a notification id under nested interfaces, so code that
 * sends these intents and code that receives them share the same values.
 */
package com.telsaren.service;

public class Constants {
	
	
		
    /**
     * An intent matches only when the sender and the receiver use the same constant, so changing
     * one of these strings changes what both sides match.
     */
    public interface ACTION {
        public static String MAIN_ACTION = "xavierllc.vid.customnotification.action.main";
        public static String PLAY_ACTION = "xavierllc.vid.customnotification.action.play";
        public static String INIT_ACTION = "xavierllc.vid.customnotification.action.init";
        public static String NEXT_ACTION = "xavierllc.vid.customnotification.action.next";
        public static String OPEN_ACTION = "xavierllc.vid.customnotification.action.open";
        public static String STARTFOREGROUND_ACTION = "xavierllc.vid.customnotification.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "xavierllc.vid.customnotification.action.stopforeground";
    }

    public interface NOTIFICATION_ID {
        /**
         * A notification posted with an id that is already in use replaces the earlier one instead
         * of adding another.
         */
        public static int FOREGROUND_SERVICE = 101;
    }

}
