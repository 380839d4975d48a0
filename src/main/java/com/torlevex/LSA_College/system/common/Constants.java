/*
 * Holds string keys, labels and numeric codes shared across the app. These include preference and
 * file names, login field keys, screen numbers, booking status codes with their display labels,
 * and integer forms of true and false.
 */
package com.torlevex.LSA_College.system.common;

/**
 * @see LSConst
 */
public class Constants {
    public static final String EMPTY_STRING = "";
    public static String AMPERSAND = "&";
    public static String EQUAL = "=";

    public static String SHARED_PREFERENCES = "UserDetails";
    public static String USER_PROFILE_PIC = "Profile_Pic";
    public static String SCREEN_NO = "SCREEN_NO";
    public static final String TOKEN_FILE = "tokenFile";


    /**
     * Status codes run from 1 to 6; label turns one into display text.
     */
    public static  final class BookingStatus {
        public static final int REQUESTED = 1;
        public static final int ALLOTED = 2;
        public static final int CANCELED = 3;
        public static final int COULD_NOT_ALLOT = 4;
        public static final int CHECKED_IN = 5;
        public static final int CHECKED_OUT = 6;

        /**
         * Maps a status code to display text through the switch, so 3 gives "Cancelled" and 5
         * gives "Checked In".
         */
        public static String label(int status){
            switch (status){
                case REQUESTED:
                    return "Requested";
                case ALLOTED:
                    return "Allotted";
                case CANCELED:
                    return "Cancelled";
                case COULD_NOT_ALLOT:
                    return "Could Not Allot";
                case CHECKED_IN:
                    return "Checked In";
                case CHECKED_OUT:
                    return "Checked Out";
            }
            // Any code outside 1 to 6 matches no case and yields the empty string instead of an
            // exception.
            return "";
        }


    }

    /**
     * Fields in an interface are implicitly public, static and final, so these keys cannot be
     * reassigned.
     */
    public interface Login {
        String INSTITUTE_NAME = "instituteName";
        String SERVER_IP_PORT = "serverIpPort";
        String DEVICE_ID = "device_Id";
        String REG_CODE = "regCode";
        String FIELDS_MANDATORY = "field mandatory";

        String CONTEXT = "context";
        String LAYER_CONTEXT = "mobile_connect";

        String ID_ROLL_FLAG = "idRollFlag";
        String USER_NAME = "userId";
        String PASSWORD = "password";
        String u = "u";
        String p = "p";
        String SERVER_VERSION = "serverVersion";

        String SUCCESSFULLY_LOGGED_IN = "Successfully logged in";
        String USER_CREDENTIALS = "userCredentials";
        String COOKIES = "cookies";
        String CAMPUS_ID = "campusId";

        String ACTIVATION_CODE = "activationCode";
        String PRIMARY_KEY = "pKey";
        String PORT = "port";
        String TOKEN = "token";
    }

    public interface Screens {
        /**
         * Declared as short, so comparing them with an int needs no cast, but assigning an int to
         * them needs one.
         */
        short LOGIN = 1;
        short NOTIFICATIONS = 2;
        short FORGOT_PASSWORD = 3;
        short CHANGE_PASSWORD = 4;
    }

    public interface LSConst {
        int TRUE = 1;
        int FALSE = 0;
    }

    public static final String STUDENT_ID = "student_id";
    /**
     * Intent action string; a broadcast reaches a receiver only when both use this exact value.
     */
    public static final String DOWNLOAD_ACTION = "com.torlevex.academia.broadcast.DOWNLOAD_COMPLETE";
}
