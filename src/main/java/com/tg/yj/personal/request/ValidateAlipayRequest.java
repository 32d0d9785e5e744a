package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Bean carrying an Alipay app pay response with its sign and signType, plus clientId and
 * accountId, all held as Strings.
 */
public class ValidateAlipayRequest extends BaseRequest {

    /**
     * appPayResponse : string
     * clientId : string
     * accountId : string
     * sign : string
     * signType : string
     */

    private String appPayResponse;
    private String clientId;
    /**
     * A String here, although ShareWeixinRequest and PayServiceOrderRequest hold accountId as an
     * int; every field in this class is stored exactly as set.
     */
    private String accountId;
    private String sign;
    private String signType;

    public String getAccountId() {
        return accountId;
    }

    public String getAppPayResponse() {
        return appPayResponse;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return signType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppPayResponse(String appPayResponse) {
        this.appPayResponse = appPayResponse;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

}
