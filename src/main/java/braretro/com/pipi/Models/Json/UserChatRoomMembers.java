/*
 * Joins a User to a UserChatRoom, with its own ID and type string.
 */
package braretro.com.pipi.Models.Json;

public class UserChatRoomMembers extends Transporter {
    public Long userChatRoomMemberID;
    public String userChatRoomType;
    public User user;
    public UserChatRoom userChatRoomModel;

}
