/*
 * Holds the URL templates for register, ISP, tokens and rooms, whose %s slots are filled in order
 * by String.format, plus the authorization header name.
 */
package cm.model;

public class Constant {
    public static final String ECM_PRE_REGISTER = "%s/admin/ecm/register?terminalName=%s&location=%s&operate=login&isp=%s&userId=%s&userPwd=%s&type=%s&versionCode=%s";
    public static final String ECM_GET_ISP = "%s/admin/ecm/getISP";
    public static final String EMCU_TOKENS = "%s/tokens";
    public static final String EMCU_GET_ROOMS= "%s/rooms/name:%s";

    public static final String HTTP_AUTH_HEADER = "Authorization";
}
