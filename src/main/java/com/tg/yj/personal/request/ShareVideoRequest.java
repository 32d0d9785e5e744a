/*
 * Mutable bean behind a share: ten int fields starting at 0 and four strings starting at "", each
 * read by a getter and most written by a setter. The class does not tie sourceType to deviceId or
 * fileId. Both can be set at once, and whichever is left alone reads 0.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Parameters of upload/saveShareVideo (a share to the square, with a thumbnail). sourceType 0
 * shares a device's live view (deviceId), 1 a cloud recording (fileId); shareType is the category
 * 1-8; expired is in seconds.
 */
public class ShareVideoRequest extends BaseRequest {

    private int type;
    private int sourceType;
    private int shareTo;
    private int shareId;
    /**
     * Goes with sourceType 0, but setting it leaves sourceType unchanged, so that must be set on
     * its own.
     */
    private int deviceId;
    /**
     * Goes with sourceType 1 in the same way. It is an int, unlike the long fileId of
     * DeviceStartHistoryVideoRequest, so ids above Integer.MAX_VALUE cannot be held.
     */
    private int fileId;
    /**
     * The categories run from 1 to 8, so the default 0 falls outside them.
     */
    private int shareType;
    private String shareName = "";
    private String shareTags = "";
    private String shareDesc = "";
    private int shareStatus;
    /**
     * A share lasting one day takes 24 × 60 × 60 = 86400. An int reaches about 68 years of
     * seconds.
     */
    private int expired;
    private int accountId;
    /**
     * Like the other strings it starts as "", so a request built without setClientId still carries
     * a non-null value.
     */
    private String clientId = "";

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getShareTo() {
        return shareTo;
    }

    public int getShareId() {
        return shareId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getFileId() {
        return fileId;
    }

    public int getShareType() {
        return shareType;
    }

    public String getShareName() {
        return shareName;
    }

    public String getShareTags() {
        return shareTags;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public int getExpired() {
        return expired;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public void setShareTags(String shareTags) {
        this.shareTags = shareTags;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
