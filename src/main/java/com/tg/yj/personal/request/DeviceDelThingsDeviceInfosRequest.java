/*
 * Bean with a single long uuid that starts at 0; an unset request prints as
 * DeviceDelThingsDeviceInfosRequest{uuid=0}.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceDelThingsDeviceInfosRequest extends BaseRequest{

    /**
     * uuid : 0
     */

    private long uuid;

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "DeviceDelThingsDeviceInfosRequest{" +
                "uuid=" + uuid +
                '}';
    }
}
