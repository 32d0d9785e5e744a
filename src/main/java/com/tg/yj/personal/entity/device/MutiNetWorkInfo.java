/*
 * A plain holder for one network interface's settings: IP, MAC, subnet mask, gateway IP and an
 * allocation type code. It has getters, setters and a toString for logging, and unlike its
 * neighbours it is not Serializable.
 */
package com.tg.yj.personal.entity.device;

public class MutiNetWorkInfo {

    private String ip;
    private String mac;
    private String mask;
    private String gwip;   //网关
    /**
     * This is exposed as getAlloc_type and setAlloc_type and is labelled alloc_type in toString.
     */
    private int allocType;
    public int getAlloc_type() {
        return allocType;
    }
    public String getGwip() {
        return gwip;
    }
    public String getIp() {
        return ip;
    }
    public String getMac() {
        return mac;
    }
    public String getMask() {
        return mask;
    }
    public void setAlloc_type(int allocType) {
        this.allocType = allocType;
    }
    public void setGwip(String gwip) {
        this.gwip = gwip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public void setMask(String mask) {
        this.mask = mask;
    }


    @Override
    public String toString() {
        // Each string field is wrapped in single quotes; a null field prints as null.
        return "MutiNetWorkInfo{" +
                "ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                ", mask='" + mask + '\'' +
                ", gwip='" + gwip + '\'' +
                ", alloc_type=" + allocType +
                '}';
    }
}
