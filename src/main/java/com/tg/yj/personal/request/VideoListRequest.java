package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Holds the query parameters for a video list request. Every String field starts as an empty
 * string and every int as 0, so a field that is never set reads back as "" or 0 rather than null.
 * The exception is returnType, which starts as "0". The setters store whatever they are given,
 * null included.
 */
public class VideoListRequest extends BaseRequest {
    private String shareType = "";
    private String searchType = "";
    private String keyWord = "";
    private String accId = "";
    private String shareAccountId = "";
    private String deviceId = "";
    private String shareId = "";
    private String shareStatus = "";
    private String orderBy = "";
    /**
     * pageNum and pageSize both start at 0. Callers that page through results need to set them
     * explicitly.
     */
    private int pageNum = 0;
    private int pageSize = 0;
    private String clientId = "";
    private String returnType = "0";
    private int shareTo = 0;

    public String getAccId() {
        return accId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getReturnType() {
        return returnType;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getShareAccountId() {
        return shareAccountId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public int getShareTo() {
        return shareTo;
    }

    public String getShareType() {
        return shareType;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setShareAccountId(String shareAccountId) {
        this.shareAccountId = shareAccountId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }
}
