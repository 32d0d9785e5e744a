/*
 * Mutable bean of four int fields and a clientId string, each with a getter and a setter. The ints
 * start at 0 and clientId at the empty string, so a field never set goes out with those values.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Parameters of share/operaShareVideo. type: 2 a view, 3 collect, 4 un-collect; shareType is the
 * share's source type (0 live, 1 recording).
 */
public class OpreaShareVideoRequest extends BaseRequest {

    private int type;
    private int shareType;
    /**
     * shareId and accountId are ints here, while QueryVideoInfoRequest carries the same names as
     * strings.
     */
    private int shareId;
    private int accountId;
    private String clientId = "";

    public int getType() {
        return type;
    }

    public int getShareType() {
        return shareType;
    }

    public int getShareId() {
        return shareId;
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

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
