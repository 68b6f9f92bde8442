/*
 * Groups the core's enums; CoreErrorCode pairs each error with the numeric code reported to
 * callers and maps codes back.
 */
package io.rong.imlib;

/**
 * Enumerations of the IM core.
 */
public class IRongCoreEnum {

    /** Error codes the core reports to its callers. */
    public enum CoreErrorCode {
        UNKNOWN(-1),
        IPC_DISCONNECT(-2),
        PARAMETER_ERROR(33003),
        RC_MESSAGE_NULL_EXCEPTION(33004),
        RC_INVALID_PARAMETER_CONVERSATION_TYPE(34201),
        RC_INVALID_PARAMETER_TARGET_ID(34202),
        RC_INVALID_PARAMETER_CHANNEL_ID(34203),
        RC_INVALID_PARAMETER_USER_ID(34204),
        RC_INVALID_PARAMETER_MSG_TAG(34205),
        RC_INVALID_PARAMETER_MESSAGE_CONTENT(34206),
        RC_FILE_UPLOAD_FAILED(34011),
        RC_VIDEO_COMPRESS_FAILED(34012),
        RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED(34013),
        RC_MESSAGE_CANT_EXPAND(34021),
        RC_MSG_EXPANSION_SIZE_LIMIT_EXCEED(34022),
        BIZ_SAVE_MESSAGE_ERROR(34301);

        /**
         * Same value getValue returns; codes must stay unique, or valueOf returns the first
         * constant declared.
         */
        public final int code;

        CoreErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        /** The constant with this code, UNKNOWN for any other. */
        public static CoreErrorCode valueOf(int code) {
            for (CoreErrorCode c : values()) {
                if (c.code == code) return c;
            }
            return UNKNOWN;
        }
    }
}
