/*
 * A plain serializable holder for a sensor preset's name, numeric id and enable flag, each read
 * and set through its own getter and setter.
 */
package com.tg.yj.personal.entity.device;

import java.io.Serializable;

public class DevSensorPreset implements Serializable {
    private String name;
    private int id;
    private int enable;

    public int getEnable() {
        return enable;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
