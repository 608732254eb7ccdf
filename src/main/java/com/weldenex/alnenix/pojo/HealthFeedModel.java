/*
 * Holds one health feed item's text, links, tags, counts and the current user's interactions, and
 * can be copied or passed between Android components through a Parcel. Each String field is
 * written and read in a single fixed order, with feed_expand stored as a byte between feed_comment
 * and feed_like. The copy constructor duplicates every String field through the source's getters
 * but not feed_expand.
 */
package com.weldenex.alnenix.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthFeedModel implements Parcelable{


    /**
     * All feed values, counts included, are kept as Strings; nothing here parses likes, views or
     * shares.
     */
    private String feed_id;    
    private String feed_title;
    private String feed_description;
    private String feed_image;
    private String feed_tags;
    private String feed_link;
    private String feed_category;
    private String feed_attribution;
    private String feed_comment;
    private String feed_like;
    private String feed_view;
    private String feed_share;
    /**
     * The my-prefixed fields are separate from the totals above, and nothing here keeps them in
     * step.
     */
    private String feed_mylike;
    private String feed_myview;
    private String feed_myshare;
    private String feed_bookmark;

    /**
     * Public and true by default, so a new item and any copy made by the copy constructor start
     * expanded.
     */
    public boolean feed_expand = true;

    /**
     * Leaves every String field null and feed_expand true.
     */
    public HealthFeedModel() {

    }

    /**
     * Must read in exactly the order writeToParcel writes, feed_expand's byte included, or every
     * later field shifts; any non-zero byte counts as true.
     */
    protected HealthFeedModel(Parcel in) {
        feed_id = in.readString();
        feed_title = in.readString();
        feed_description = in.readString();
        feed_image = in.readString();
        feed_tags = in.readString();
        feed_link = in.readString();
        feed_category = in.readString();
        feed_attribution = in.readString();
        feed_comment = in.readString();
        feed_expand = in.readByte() != 0;
        feed_like = in.readString();
        feed_view = in.readString();
        feed_share = in.readString();
        feed_mylike = in.readString();
        feed_myview = in.readString();
        feed_myshare = in.readString();
        feed_bookmark = in.readString();
    }

    /**
     * Android calls this static creator to rebuild items and arrays from a Parcel; the name
     * CREATOR and the public static modifiers are required.
     */
    public static final Creator<HealthFeedModel> CREATOR = new Creator<HealthFeedModel>() {
        @Override
        public HealthFeedModel createFromParcel(Parcel in) {
            return new HealthFeedModel(in);
        }

        @Override
        public HealthFeedModel[] newArray(int size) {
            return new HealthFeedModel[size];
        }
    };

    /**
     * Copies each String field from the given item, so the copy shares the same String objects.
     * feed_expand is not copied, so a source set to false yields a copy that is still true. A null
     * argument throws NullPointerException at the first getter call.
     */
    public HealthFeedModel(HealthFeedModel pHealthFeed) {
        feed_id = pHealthFeed.getFeed_id();
        feed_title =   pHealthFeed.getFeed_title();
        feed_description   =  pHealthFeed.getFeed_description();
        feed_image  =  pHealthFeed.getFeed_image();
        feed_tags   = pHealthFeed.getFeed_tags();
        feed_link   = pHealthFeed.getFeed_link();
        feed_category  =  pHealthFeed.getFeed_category();
        feed_attribution  =pHealthFeed.getFeed_attribution();
        feed_comment   = pHealthFeed.getFeed_comment();
        feed_like   = pHealthFeed.getFeed_like();
        feed_view = pHealthFeed.getFeed_view();
        feed_share = pHealthFeed.getFeed_share();
        feed_mylike = pHealthFeed.getFeed_mylike();
        feed_myview = pHealthFeed.getFeed_myview();
        feed_myshare = pHealthFeed.getFeed_myshare();
        feed_bookmark =  pHealthFeed.getFeed_bookmark();
    }

    /**
     * Write order is the Parcel format: a new field needs the same position here and in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feed_id);
        dest.writeString(feed_title);
        dest.writeString(feed_description);
        dest.writeString(feed_image);
        dest.writeString(feed_tags);
        dest.writeString(feed_link);
        dest.writeString(feed_category);
        dest.writeString(feed_attribution);
        dest.writeString(feed_comment);
        // The boolean is written as 1 or 0 because Parcel has no direct boolean write here.
        dest.writeByte((byte) (feed_expand ? 1 : 0));
        dest.writeString(feed_like);
        dest.writeString(feed_view);
        dest.writeString(feed_share);
        dest.writeString(feed_mylike);
        dest.writeString(feed_myview);
        dest.writeString(feed_myshare);
        dest.writeString(feed_bookmark);
    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getFeed_bookmark() {
        return feed_bookmark;
    }

    public void setFeed_bookmark(String feed_bookmark) {
        this.feed_bookmark = feed_bookmark;
    }

    public String getFeed_title() {
        return feed_title;
    }

    public void setFeed_title(String feed_title) {
        this.feed_title = feed_title;
    }

    public String getFeed_description() {
        return feed_description;
    }

    public void setFeed_description(String feed_description) {
        this.feed_description = feed_description;
    }

    public String getFeed_tags() {
        return feed_tags;
    }

    public void setFeed_tags(String feed_tags) {
        this.feed_tags = feed_tags;
    }

    public String getFeed_image() {
        return feed_image;
    }

    public void setFeed_image(String feed_image) {
        this.feed_image = feed_image;
    }

    public String getFeed_link() {
        return feed_link;
    }

    public void setFeed_link(String feed_link) {
        this.feed_link = feed_link;
    }

    public String getFeed_category() {
        return feed_category;
    }

    public void setFeed_category(String feed_category) {
        this.feed_category = feed_category;
    }

    public String getFeed_attribution() {
        return feed_attribution;
    }

    public void setFeed_attribution(String feed_attribution) {
        this.feed_attribution = feed_attribution;
    }

    public String getFeed_comment() {
        return feed_comment;
    }

    public void setFeed_comment(String feed_comment) {
        this.feed_comment = feed_comment;
    }

    public String getFeed_like() {
        return feed_like;
    }

    public void setFeed_like(String feed_like) {
        this.feed_like = feed_like;
    }

    public String getFeed_view() {
        return feed_view;
    }

    public void setFeed_view(String feed_view) {
        this.feed_view = feed_view;
    }

    public String getFeed_share() {
        return feed_share;
    }

    public void setFeed_share(String feed_share) {
        this.feed_share = feed_share;
    }

    public String getFeed_mylike() {
        return feed_mylike;
    }

    public void setFeed_mylike(String feed_mylike) {
        this.feed_mylike = feed_mylike;
    }

    public String getFeed_myview() {
        return feed_myview;
    }

    public void setFeed_myview(String feed_myview) {
        this.feed_myview = feed_myview;
    }

    public String getFeed_myshare() {
        return feed_myshare;
    }

    public void setFeed_myshare(String feed_myshare) {
        this.feed_myshare = feed_myshare;
    }

    /**
     * Returns the same public field that other code may also change directly.
     */
    public boolean isFeed_expand() {
        return feed_expand;
    }

    public void setFeed_expand(boolean feed_expand) {
        this.feed_expand = feed_expand;
    }
}
