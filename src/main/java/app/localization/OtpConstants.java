/*
 * Holds groups of int codes for modes, launch kinds, cipher requests, screen states, operations
 * and sub-operations, plus limits and a dialog name. The fields are public static and not final,
 * so any code can reassign them at runtime. Values repeat across groups: REQUEST_ENC and
 * REQUEST_DEC share -1 to 2, and STATE_IDLE shares 0 with STATE_WELCOME.
 */
package app.localization;

public class OtpConstants {
    public static int maxNumberTokens = 5;

    public static int MODE_NONE = -1;
    public static int MODE_SIGN_TRANX = 0;
    public static int MODE_ACTIVATION = 1;

    public static int LAUNCH_NORMAL = 0;
    public static int LAUNCH_TOKEN_CONFIG = 1;
    public static int LAUNCH_CONFIG = 2;

    public static int REQUEST_ENC_NONE = -1;
    public static int REQUEST_ENC_FOR_KEYS = 0;
    public static int REQUEST_ENC_FOR_PRIMARY_KEY = 1;
    public static int REQUEST_ENC_FOR_TOKEN = 2;

    public static int REQUEST_DEC_NONE = -1;
    public static int REQUEST_DEC_FOR_KEYS = 0;
    public static int REQUEST_DEC_FOR_PRIMARY_KEY = 1;
    public static int REQUEST_DEC_FOR_TOKEN = 2;

    public static int STATE_WELCOME = 0;
    public static int STATE_ANIMATE_PAGE1 = 1;
    public static int STATE_ANIMATE_PAGE2 = 2;

    public static String dialogName = "OTPFPDialog";
    public static int CW = 2;

    public static int OPEN_NONE = -1;
    public static int OPEN_BY_URL = 0;
    public static int OPEN_BY_INTENT = 1;

    public static int STATE_IDLE = 0;
    public static int STATE_SELECT_FOR_OTP = 1;
    public static int STATE_SELECT_FOR_OPEN = 2;

    public static int OP_NONE = -1;
    public static int OP_CREATE_PROFILE = 1;
    public static int OP_GET_OTP = 2;
    public static int OP_OPEN_PROFILE = 3;

    public static int SUBOP_NONE = -1;
    /**
     * The profile sub-operations use 1 to 3, the same numbers as the OTP ones below, so a SUBOP
     * value alone does not tell which group it came from.
     */
    public static int SUBOP_OFFLINE_PROFILE = 1;
    public static int SUBOP_REJECTED_PROFILE = 2;
    public static int SUBOP_REJECTED_TOKEN = 3;
    public static int SUBOP_PLAIN_OTP = 1;
    public static int SUBOP_CHALLENGE_OTP = 2;
    public static int SUBOP_SIGNED_OTP = 3;

    public static int MAX_TRIALS = 3;
    public static int MAX_PROFILES = 2;
}
