/*
 * Holds one item's place, coordinates, text fields, day and position, images, weather strings, and
 * top likes and comments. selected and isLike are ints rather than booleans. createDate defaults
 * to the time of construction, while dateForDetect and tripDate start null.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;
import java.util.List;

public class TripItem extends Transporter {
    public Long tripItemID;
    public String content;
    public double latitude;
    public double longitude;
    public Date dateForDetect;
    public String placeName;
    public int selected;
    public String textCover;
    public String localAsset;
    public String textDetails;
    public int day;
    public int position;
    public Date createDate = new Date();
    public List<Image> images;
    public Date tripDate;
    public int tripCommentsCount;
    public int tripItemLikesCount;
    public int isLike;
    public String weatherTempC;
    public String weatherType;
    public String weatherData;
    public List<TripLike> topTripItemLikes;
    public List<TripComment> topTripItemComments;
}
