/*
 * String keys under which push-notification payload fields and the notification action are read or
 * stored.
 */
package braretro.com.pipi.Base;

public class NotificationString {
	public static final String ACTION = "action",
            PARAM_CHATROOMID = "chatRoomID",
            PARAM_CHATMSG = "chatMsg",
            PARAM_CHATTYPE = "chatType",
            NOT_PERSONAL_TEXT = "not_personal_text_result";
	public static String PARAM_SENDERNAME = "senderName";
}
