/*
 * Bean carrying a telephone, a code, an appName and an appType for an identify-code request, each
 * stored as its setter receives it.
 */
package com.tg.yj.personal.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

/**
 * Extends the BaseRequest from com.zentalix.yuanjian.family.Utils.req, unlike the other classes in
 * this package. Fields are null or 0 until set.
 */
public class PutIdentifyCodeRequest extends BaseRequest {
    private String telephone;
    private String code;
    private String appName;
    /**
     * An int with no initializer, unlike RegisterRequest's appType, which starts at 0x1a; set it
     * explicitly when a non-zero value is needed.
     */
    private int appType;

    public String getAppName() {
        return appName;
    }

    public int getAppType() {
        return appType;
    }

    public String getCode() {
        return code;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
