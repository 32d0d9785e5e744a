/*
 * Holds the parameters for modifying a device channel as a plain bean of fourteen fields, each
 * reachable only through its own getter and setter, with no checks or conversions. The fields are
 * declared after all of the accessors. The numeric suffixes in the field names carry into the
 * accessor names, for example getId4 and getSdcid2, so code that reads this bean must use those
 * exact names.
 */
package com.tg.yj.personal.net.request;

public class ModifyDeviceChannalRequest extends com.zentalix.yuanjian.family.Utils.req.BaseRequest{


    public int getAlarmVedio1() {
        return alarmVedio1;
    }

    public void setAlarmVedio1(int alarmVedio1) {
        this.alarmVedio1 = alarmVedio1;
    }

    public String getDesc4() {
        return desc4;
    }

    public void setDesc4(String desc4) {
        this.desc4 = desc4;
    }

    public int getDevtype4() {
        return devtype4;
    }

    public void setDevtype4(int devtype4) {
        this.devtype4 = devtype4;
    }

    public int getId4() {
        return id4;
    }

    public void setId4(int id4) {
        this.id4 = id4;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName4() {
        return name4;
    }

    public void setName4(String name4) {
        this.name4 = name4;
    }

    public int getRecordPackage1() {
        return recordPackage1;
    }

    public void setRecordPackage1(int recordPackage1) {
        this.recordPackage1 = recordPackage1;
    }

    public int getSdcid2() {
        return sdcid2;
    }

    public void setSdcid2(int sdcid2) {
        this.sdcid2 = sdcid2;
    }

    public String getSn4() {
        return sn4;
    }

    public void setSn4(String sn4) {
        this.sn4 = sn4;
    }

    public String getSubdevnodeid() {
        return subdevnodeid;
    }

    public void setSubdevnodeid(String subdevnodeid) {
        this.subdevnodeid = subdevnodeid;
    }

    public int getTransCoding1() {
        return transCoding1;
    }

    public void setTransCoding1(int transCoding1) {
        this.transCoding1 = transCoding1;
    }

    public String getUpdatejson() {
        return updatejson;
    }

    public void setUpdatejson(String updatejson) {
        this.updatejson = updatejson;
    }

    public int getUpload4() {
        return upload4;
    }

    public void setUpload4(int upload4) {
        this.upload4 = upload4;
    }

    public int getUpperTranscode1() {
        return upperTranscode1;
    }

    public void setUpperTranscode1(int upperTranscode1) {
        this.upperTranscode1 = upperTranscode1;
    }

    /**
     * The ints in this block start at 0 and the Strings at null until set; toString is not
     * overridden in this class.
     */
    private int  id4;
    private String sn4;
    private int devtype4;
    private String name4;
    private String desc4;
    private int upload4;
    private int sdcid2;
    /**
     * Kept as a String rather than a parsed structure, so whatever content it holds is built and
     * read by the callers.
     */
    private String updatejson;
    private String ip;
   private  int alarmVedio1;
    private int transCoding1;
    private int recordPackage1;
    private int upperTranscode1;
    private String subdevnodeid;


}
