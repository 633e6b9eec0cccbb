/*
 * Holds a chat room's ID, creation date, name, type, icon and member list; each member points back
 * through UserChatRoomMembers.userChatRoomModel, so the two types reference each other.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;
import java.util.List;

public class UserChatRoom extends  Transporter{
    public Long userChatRoomID;
    public Date createDate;
    public String userChatRoomName;
    public String chatRoomType;
    public Image userChatRoomIcon;
    public List<UserChatRoomMembers> members;
}
