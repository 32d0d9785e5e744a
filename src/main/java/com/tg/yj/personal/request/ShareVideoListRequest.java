/*
 * Bean carrying an accId, a clientId, paging values and a shareTo int for a shared video list
 * query.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class ShareVideoListRequest extends BaseRequest{
    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getShareTo() {
        return shareTo;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    /**
     * accId has no initializer and so starts as null, while clientId starts as an empty string;
     * pageNum and pageSize are set to 0 explicitly, the same value shareTo gets without one.
     */
    private String accId ;
    private String clientId = "";
    private int pageNum = 0 ;
    private int pageSize = 0 ;
    private int shareTo;

}
