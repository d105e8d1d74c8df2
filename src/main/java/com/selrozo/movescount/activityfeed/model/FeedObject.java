/*
 * Flat record for one feed item as received, with one field per key. It also covers instruction
 * items, follows, moves, comments, thumbs, groups, events, devices, apps and links, and each item
 * fills only the fields of its kind. It has no setters or constructor, so its fields are set only
 * by deserialization. By default Gson matches JSON keys to field names exactly, so capitalized
 * names such as ActivityID have to keep their exact spelling. Event classes read it through the
 * getters. getAuthor, getTimestamps and getEventObject regroup related fields into value objects,
 * and moveCommentFeed and moveThumbFeed nest further buffers of FeedObjects.
 */
package com.selrozo.movescount.activityfeed.model;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class FeedObject implements Serializable {

    /**
     * FeedEvent.id comes from here, and FeedModel uses it to skip repeats.
     */
    private String eventId;
    private String eventText;
    /**
     * Selects FeedModel's handling: Create and Update insert, Delete removes, and any other value
     * is ignored.
     */
    private EventType eventType;
    private String eventFeedId;
    /**
     * Selects the event class in FeedEventFactory; a null or unhandled value yields no event.
     */
    private EventObjectType eventObjectType;
    /**
     * Becomes EventObject.id. It is the key that FeedModel replaces and deletes by, and MoveEvent
     * parses it as an integer.
     */
    private String eventObjectId;
    private String objectChildFeedId;
    private String objectFeedId;
    private String parentEventObjectId;
    private EventObjectType parentEventObjectType;
    /**
     * The author's username string, passed to EventAuthor as username; the id is held separately
     * in eventAuthorId.
     */
    private String eventAuthor;
    private Gender eventAuthorGender;
    private String eventAuthorId;
    private String eventAuthorImageUrl;
    /**
     * These five times become the EventTimestamps fields in the order created, updated, received,
     * freshUntil, createdOrUpdated. created must be non-null for FeedModel ordering.
     */
    private DateTime eventCreated;
    private DateTime eventReceived;
    private DateTime eventUpdated;
    private DateTime eventFreshUntil;
    private DateTime eventCreatedOrUpdated;
    private List<String> eventAdditionalRecipientIds;
    /**
     * Copied into MoveCommentEvent; eventAdditionalRecipientIds is not copied.
     */
    private List<String> eventRecipientIds;
    /**
     * thumbAuthorIds and thumbCount are copied into MoveEvent.
     */
    private List<String> thumbAuthorIds;
    private Integer thumbCount;

    /**
     * Set on instruction items, the objects that frame each FeedBufferResponse page.
     */
    private InstructionType instruction;
    private Integer count;
    private String url;

    /**
     * Follow fields; none of the event classes here read them.
     */
    private Integer FollowedUserId;
    private String FollowedUserName;
    private Gender FollowedUserGender;
    private DateTime FollowStartTime;
    private String FollowedUserImageUrl;

    /**
     * Move fields, all copied by MoveEvent.create except Timestamp. MoveEvent's startTime comes
     * from LocalStartTime.
     */
    private Integer ActivityID;
    private Integer AvgHR; //NOSONAR
    private Float AvgTemp; //NOSONAR
    private Float Duration;
    private Integer Distance;
    private DateTime LocalStartTime;
    private List<MediaResource> MediaResources;
    private String Notes;
    private Integer ShoutCount;
    private DateTime Timestamp;

    /**
     * Thumb receiver name and id; none of the event classes here read them.
     */
    private String ThumbReceiverName;
    private Integer ThumbReceiverId;

    /**
     * Comment fields. Message, DateCommented and both ShoutReceiver values are copied by
     * MoveCommentEvent.create; OldUsername is not.
     */
    private String Message;
    private DateTime DateCommented;
    private String ShoutReceiverName;
    private Integer ShoutReceiverId;
    private String OldUsername;

    /**
     * Group fields; none of the event classes here read them.
     */
    private Integer GroupId;
    private String GroupName;
    private String GroupDescription;
    private String GroupWebsiteUrl;
    private String GroupPictureURL;
    private String GroupLocation;
    private Integer MemberCount;
    private List<Integer> GroupActivities;

    /**
     * Fields for an organized event. EventId is a separate key from the feed's own eventId above,
     * and Gson tells the two apart because field names are case-sensitive.
     */
    private String EventName;
    private String EventDescription;
    private String EventWebsiteUrl;
    private String EventLocation;
    private DateTime EventStartDate;
    private DateTime EventEndDate;
    private String EventId;
    private Integer EventActivityID;

    /**
     * Device fields; none of the event classes here read them.
     */
    private String DeviceDisplayName;
    private String DeviceUrl;
    private String DeviceImageUrl;

    private String UrlAddress;

    /**
     * App fields; none of the event classes here read them.
     */
    private String AppName;
    private String AppDesc;
    private String AppIcon;

    private String MovescountPage;

    /**
     * Nested buffers of further FeedObjects, so a move item can carry its own comment and thumb
     * pages. MoveEvent passes both on unchanged.
     */
    private FeedBufferResponse moveCommentFeed;
    private FeedBufferResponse moveThumbFeed;

    public String getEventId() {
        return eventId;
    }

    public String getEventText() {
        return eventText;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getEventFeedId() {
        return eventFeedId;
    }

    public EventObjectType getEventObjectType() {
        return eventObjectType;
    }

    public String getEventObjectId() {
        return eventObjectId;
    }

    public String getObjectChildFeedId() {
        return objectChildFeedId;
    }

    public String getObjectFeedId() {
        return objectFeedId;
    }

    public String getParentEventObjectId() {
        return parentEventObjectId;
    }

    public EventObjectType getParentEventObjectType() {
        return parentEventObjectType;
    }

    public String getEventAuthor() {
        return eventAuthor;
    }

    public Gender getEventAuthorGender() {
        return eventAuthorGender;
    }

    public String getEventAuthorId() {
        return eventAuthorId;
    }

    public String getEventAuthorImageUrl() {
        return eventAuthorImageUrl;
    }

    public DateTime getEventCreated() {
        return eventCreated;
    }

    public DateTime getEventReceived() {
        return eventReceived;
    }

    public DateTime getEventUpdated() {
        return eventUpdated;
    }

    public DateTime getEventFreshUntil() {
        return eventFreshUntil;
    }

    public DateTime getEventCreatedOrUpdated() {
        return eventCreatedOrUpdated;
    }

    public List<String> getEventAdditionalRecipientIds() {
        return eventAdditionalRecipientIds;
    }

    public List<String> getEventRecipientIds() {
        return eventRecipientIds;
    }

    public List<String> getThumbAuthorIds() {
        return thumbAuthorIds;
    }

    public Integer getThumbCount() {
        return thumbCount;
    }

    public InstructionType getInstruction() {
        return instruction;
    }

    public Integer getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public Integer getFollowedUserId() {
        return FollowedUserId;
    }

    public String getFollowedUserName() {
        return FollowedUserName;
    }

    public Gender getFollowedUserGender() {
        return FollowedUserGender;
    }

    public DateTime getFollowStartTime() {
        return FollowStartTime;
    }

    public String getFollowedUserImageUrl() {
        return FollowedUserImageUrl;
    }

    public Integer getActivityID() {
        return ActivityID;
    }

    public Integer getAvgHR() {
        return AvgHR;
    }

    public Float getAvgTemp() {
        return AvgTemp;
    }

    public Float getDuration() {
        return Duration;
    }

    public Integer getDistance() {
        return Distance;
    }

    public DateTime getLocalStartTime() {
        return LocalStartTime;
    }

    public List<MediaResource> getMediaResources() {
        return MediaResources;
    }

    public String getNotes() {
        return Notes;
    }

    public Integer getShoutCount() {
        return ShoutCount;
    }

    public DateTime getTimestamp() {
        return Timestamp;
    }

    public String getThumbReceiverName() {
        return ThumbReceiverName;
    }

    public Integer getThumbReceiverId() {
        return ThumbReceiverId;
    }

    public String getMessage() {
        return Message;
    }

    public DateTime getDateCommented() {
        return DateCommented;
    }

    public String getShoutReceiverName() {
        return ShoutReceiverName;
    }

    public Integer getShoutReceiverId() {
        return ShoutReceiverId;
    }

    public String getOldUsername() {
        return OldUsername;
    }

    public Integer getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getGroupDescription() {
        return GroupDescription;
    }

    public String getGroupWebsiteUrl() {
        return GroupWebsiteUrl;
    }

    public String getGroupPictureURL() {
        return GroupPictureURL;
    }

    public String getGroupLocation() {
        return GroupLocation;
    }

    public Integer getMemberCount() {
        return MemberCount;
    }

    public List<Integer> getGroupActivities() {
        return GroupActivities;
    }

    public String getEventName() {
        return EventName;
    }

    public String getEventDescription() {
        return EventDescription;
    }

    public String getEventWebsiteUrl() {
        return EventWebsiteUrl;
    }

    public String getEventLocation() {
        return EventLocation;
    }

    public DateTime getEventStartDate() {
        return EventStartDate;
    }

    public DateTime getEventEndDate() {
        return EventEndDate;
    }

    public Integer getEventActivityID() {
        return EventActivityID;
    }

    public String getDeviceDisplayName() {
        return DeviceDisplayName;
    }

    public String getDeviceUrl() {
        return DeviceUrl;
    }

    public String getDeviceImageUrl() {
        return DeviceImageUrl;
    }

    public String getUrlAddress() {
        return UrlAddress;
    }

    public String getAppName() {
        return AppName;
    }

    public String getAppDesc() {
        return AppDesc;
    }

    public String getAppIcon() {
        return AppIcon;
    }

    public String getMovescountPage() {
        return MovescountPage;
    }

    public FeedBufferResponse getMoveCommentFeed() {
        return moveCommentFeed;
    }

    public FeedBufferResponse getMoveThumbFeed() {
        return moveThumbFeed;
    }

    /**
     * Builds a new EventAuthor on each call, so two calls return equal but separate objects.
     */
    public EventAuthor getAuthor() {
        return new EventAuthor(
                this.getEventAuthor(),
                this.getEventAuthorId(),
                this.getEventAuthorGender(),
                this.getEventAuthorImageUrl());
    }

    /**
     * Argument order matches the EventTimestamps constructor. Note that updated comes before
     * received, unlike the field order above.
     */
    public EventTimestamps getTimestamps() {
        return new EventTimestamps(
                this.getEventCreated(),
                this.getEventUpdated(),
                this.getEventReceived(),
                this.getEventFreshUntil(),
                this.getEventCreatedOrUpdated());
    }

    /**
     * objectFeedId becomes EventObject.feedId and objectChildFeedId becomes childFeedId; a new
     * object is built on each call.
     */
    public EventObject getEventObject() {
        return new EventObject(
                this.getEventObjectId(),
                this.getEventObjectType(),
                this.getObjectFeedId(),
                this.getObjectChildFeedId(),
                this.getParentEventObjectId(),
                this.getParentEventObjectType());
    }
}
