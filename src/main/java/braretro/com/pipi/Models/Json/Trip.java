/*
 * Aggregates a trip's data in public fields: images, dates, counters, country, coordinates, owner,
 * and lists of views, items, top likes and top comments. Object references and lists stay null
 * until filled.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;
import java.util.List;

public class Trip extends Transporter {
    public Long tripID;
    public Image tripCover;
    public Image tripShare;
    public String tripName;
    /**
     * The three dates default to the time of construction, so an unset date reads as "now" rather
     * than null.
     */
    public Date startDate = new Date();
    public Date endDate = new Date();
    public Date createDate = new Date();
    public int tripLikesCount;
    public int tripCommentsCount;
    public int tripViewsCount;
    public Country country;
    public String countryName;
    public double latitude;
    public double longitude;
    public int tripItemsCount;
    public String status;

    public User user;
    public List<TripView> tripViews;
    public List<TripItem> tripItems;

    public List<TripLike> topTripLikes;
    public List<TripComment> topTripComments;
}
