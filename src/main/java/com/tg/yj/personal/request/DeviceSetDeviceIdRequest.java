/*
 * Holds one string, id, for a call taking a BaseRequest; id is null until setId runs.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceSetDeviceIdRequest extends BaseRequest {

    /**
     * id : string
     */

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
