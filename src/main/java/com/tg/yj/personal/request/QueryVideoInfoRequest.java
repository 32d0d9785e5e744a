/*
 * Three string fields, each starting as the empty string rather than null, so a field never set
 * still reads as "". The getters and setters are plain.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Parameters of share/queryVideoInfo: one share's state (collected, liked) for an account.
 */
public class QueryVideoInfoRequest extends BaseRequest {

    private String shareId = "";
    private String accountId = "";
    private String clientId = "";

    public String getShareId() {
        return shareId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Like the other setters, this one accepts null, which replaces the empty default.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
