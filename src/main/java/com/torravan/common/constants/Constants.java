/*
 * Holds shared values with no behaviour: date and time pattern strings, key and message strings,
 * log tags, priority levels, result codes and two small enums. The String and int fields are
 * compile-time constants, so other classes copy the values in when they compile and must be
 * rebuilt after a value here changes.
 */
package com.torravan.common.constants;

public class Constants {

    public static final String kTimeStampFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String kCompletedDateFormat = "EEE, dd MMM, yyyy";
    /**
     * Uses hh with a, so hours run 1 to 12 with an AM/PM marker, unlike the 24-hour HH in
     * kTimeStampFormat.
     */
    public static final String kShowFormat = "MMM dd, yyyy hh:mm a";
    public static final String kShowDateFormat = "MMMM dd, yyyy";
    public static final String kDOBFormat = "yyyy-MM-dd";

    public static final int kZero = 0;
    public static final String kAuthToken = "auth_token";
    public static final String kUsrName = "user_name";
    public static final String kTimeStamp = "time_stamp";
    public static final String kResCode = "res_code";
    public static final String kDeviceID = "device_id";
    public static final String kApiError = "Error in Api";
    public static final String kReturnResult = "return_result";
    public static final String kResMsg = "res_msg";
    public static final String kNoneTypeError = "ErrorType Not Found!!!";

    //Constants for logcat tag
    public static final String kAshTag = "ash";
    public static final String kApiTag = "ash_api";
    public static final String kApiExpTag = "ash_api_exp";

    public static final String TODAY_STRING = "today";

    /**
     * Priority levels order as high 100, then medium 50, then normal 0.
     */
    public static final int kHighPr = 100;
    public static final int kMediumPr = 50;
    public static final int kNormalPr = 0;

    public static final int kNone = -1;

    public static final String kDefaultLabel = "Home";

    public static final int STATE_CHANGED_ERROR = 409001;

    /**
     * The result codes run in sequence from 1101 to 1106, so each one is distinct.
     */
    public static final int RESULT_NONE = 1101;
    public static final int RESULT_LOGIN = 1102;
    public static final int RESULT_UPDATE = 1103;
    public static final int RESULT_QUIT = 1104;
    public static final int RESULT_RESTART = 1105;
    public static final int RESULT_OK = 1106;

    public enum ResultKeys{
        LOGIN_ERROR_MSG, ACTIVITY_RESULT
    }

    public enum AgeState{
        age, minAge, maxAge
    }


}
