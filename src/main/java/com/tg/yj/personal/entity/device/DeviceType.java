/*
 * A serializable pair of a device type's numeric id and its name.
 */
package com.tg.yj.personal.entity.device;

import java.io.Serializable;

public class DeviceType implements Serializable {

    public int id;
    public String name;
}
