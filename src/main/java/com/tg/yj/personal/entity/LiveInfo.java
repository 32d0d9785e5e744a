/*
 * Holds one live item's details (name, tags, image and stream addresses, counters, owning account
 * and share data) and lets Android pass it between components as a Parcelable. Values come in
 * through the setters or the Parcel constructor and go out through the getters or writeToParcel.
 * The platform rebuilds instances and arrays through the CREATOR object, which hands off to the
 * Parcel constructor. A Parcel carries no field names, so writeToParcel and the Parcel constructor
 * must handle the same fields in the same order with the same types.
 */
package com.tg.yj.personal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveInfo implements Parcelable{
	private String name;
	private String tag;
	private String imgUrl;
	private String nodeId;
	private String description;
	private String startTime;
	private int type;
	private int hits;
	private int likes;
	private int collection;
	private int level;
	private int id;
	private String shareThumb;
	private String hls;
	private int sourceType;
	private int collected;

    private String accNickName;
    private int sourceId;                        // 视频回源or录像回源ID(字段在资源所属账号中唯一)
    private int accId;
    private int expired;//是否过期，==1 表示过期
    private int shareTo;//分享人ID

	/**
	 * The platform looks up this public static creator by name. createFromParcel and newArray only
	 * forward to the two helpers above them, so the actual reading happens in LiveInfo(Parcel).
	 */
	public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
        public LiveInfo readLiveInfo(Parcel source) {
            return new LiveInfo(source);
        }

        public LiveInfo[] newLiveInfoArray(int size) {
            return new LiveInfo[size];
        }

        @Override
        public LiveInfo createFromParcel(Parcel source) {
            return readLiveInfo(source);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return newLiveInfoArray(size);
        }
    };

	/**
	 * Reads fields in exactly the order writeToParcel writes them: six strings, six ints, two
	 * strings, two ints, then one string and four ints. Adding, removing or reordering a field on
	 * one side only shifts every later read and fills fields with the wrong values.
	 */
	public LiveInfo(Parcel source) {
		this.name = source.readString();
		this.tag = source.readString();
		this.imgUrl = source.readString();
		this.nodeId = source.readString();
		this.description = source.readString();
		this.startTime = source.readString();
		this.type = source.readInt();
		this.hits = source.readInt();
		this.likes = source.readInt();
		this.collection = source.readInt();
		this.level = source.readInt();
		this.id = source.readInt();
		this.shareThumb = source.readString();
		this.hls = source.readString();
		this.sourceType = source.readInt();
		this.collected = source.readInt();
        this.accNickName = source.readString();
        this.sourceId = source.readInt();
        this.accId = source.readInt();
        this.expired = source.readInt();
        this.shareTo = source.readInt();
	}

	/**
	 * Builds an empty instance to be filled through the setters; every int starts at 0 and every
	 * string at null.
	 */
	public LiveInfo(){}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getAccId() {
		return accId;
	}

	public String getAccNickName() {
		return accNickName;
	}

	public int getCollection() {
		return collection;
	}

	public String getDescription() {
		return description;
	}

	public int getExpired() {
		return expired;
	}

	public String getHLS() {
		return hls;
	}

	public int getHits() {
		return hits;
	}

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getLevel() {
		return level;
	}

	public int getLikes() {
		return likes;
	}

	public String getName() {
		return name;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getShareThumb() {
		return shareThumb;
	}

	public int getShareTo() {
		return shareTo;
	}

	public int getSourceId() {
		return sourceId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the stored int flag, not a boolean; the value is whatever setCollected or the parcel
	 * put there.
	 */
	public int isCollected() {
		return collected;
	}

	public void setAccId(int accId) {
		this.accId = accId;
	}

	public void setAccNickName(String accNickName) {
		this.accNickName = accNickName;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public void setHLS(String hls) {
		this.hls = hls;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setShareThumb(String shareThumb) {
		this.shareThumb = shareThumb;
	}

	public void setShareTo(int shareTo) {
		this.shareTo = shareTo;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.tag);
		dest.writeString(this.imgUrl);
		dest.writeString(this.nodeId);
		dest.writeString(this.description);
		dest.writeString(this.startTime);
		dest.writeInt(this.type);
		dest.writeInt(this.hits);
		dest.writeInt(this.likes);
		dest.writeInt(this.collection);
		dest.writeInt(this.level);
		dest.writeInt(this.id);
		dest.writeString(this.shareThumb);
		dest.writeString(this.hls);
		dest.writeInt(this.sourceType);
		dest.writeInt(this.collected);
        dest.writeString(this.accNickName);
        dest.writeInt(this.sourceId);
        dest.writeInt(this.accId);
        dest.writeInt(this.expired);
        dest.writeInt(this.shareTo);
	}


}
