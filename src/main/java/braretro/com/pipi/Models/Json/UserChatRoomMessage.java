/*
 * Holds one chat message with its sender, room and int status. The file field is typed as the
 * persisted ImageModel rather than the Image model, and the room appears both as userChatRoomID
 * and as a full UserChatRoom.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;

import braretro.com.pipi.Models.ImageModel;

public class UserChatRoomMessage extends  Transporter{
    public Long userChatMessageID;
    public Date createDate;
    public String transID;
    public String userChatMessage;
    public String chatMessageType;
    public int chatMessageStatus;
    public Long userChatRoomID;
    public String chatRoomType;
    public ImageModel file;
    public User sender;
    public UserChatRoom userChatRoom;

}
