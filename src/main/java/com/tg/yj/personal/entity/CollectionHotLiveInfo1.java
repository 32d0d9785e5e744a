/*
 * Holds one hot-live collection item (title, content, play count, image URL and two int flags) and
 * passes it between Android components, either through a Parcel or through Java serialization.
 * writeToParcel writes the six fields in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must always change together.
 */
package com.tg.yj.personal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CollectionHotLiveInfo1 implements Parcelable, Serializable{
	
	private String title;
	private String content;
	private String playCount;
	private String imageUrl;
	private int lableType;
	private int zanType;
	
	public CollectionHotLiveInfo1() {
		super();
	}
	
	/**
	 * Reads four strings and then two ints. Any field added, removed or reordered here must be
	 * matched in writeToParcel, or the later fields receive the wrong values.
	 */
	public CollectionHotLiveInfo1(Parcel parcel) {
		this.title = parcel.readString();
		this.content = parcel.readString();
		this.playCount = parcel.readString();
		this.imageUrl = parcel.readString();
		this.lableType = parcel.readInt();
		this.zanType = parcel.readInt();
	}

	public CollectionHotLiveInfo1(String title, String content, String playCount, 
			String imageUrl, int lableType, int zanType) {
		super();
		this.title = title;
		this.content = content;
		this.playCount = playCount;
		this.imageUrl = imageUrl;
		this.lableType = lableType;
		this.zanType = zanType;
	}
	
	/**
	 * The Android framework calls this to rebuild single instances and arrays when the object is
	 * read back from a Parcel.
	 */
	public static final Creator<CollectionHotLiveInfo1> CREATOR = new Creator() {

		@Override
		public CollectionHotLiveInfo1 createFromParcel(Parcel source) {
			return new CollectionHotLiveInfo1(source);
		}

		@Override
		public CollectionHotLiveInfo1[] newArray(int size) {
			return new CollectionHotLiveInfo1[size];
		}
	};

	/**
	 * Zero means no special contents, such as file descriptors, are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getLableType() {
		return lableType;
	}

	public String getPlayCount() {
		return playCount;
	}

	public String getTitle() {
		return title;
	}

	public int getZanType() {
		return zanType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLableType(int lableType) {
		this.lableType = lableType;
	}

	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setZanType(int zanType) {
		this.zanType = zanType;
	}

	@Override
	public String toString() {
		return "CollectionHotLiveInfo1 [title=" + title + ", content="
				+ content + ", playCount=" + playCount + ", imageUrl="
				+ imageUrl + ", lableType=" + lableType + ", zanType="
				+ zanType + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(playCount);
		dest.writeString(imageUrl);
		dest.writeInt(lableType);
		dest.writeInt(zanType);
	}

}
