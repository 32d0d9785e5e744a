package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * 24-hour recording of one channel (chn counts from 0): turn 1 switches it on, 0 off. The record
 * state query reads chn from this request too.
 */
public class DeviceSetRecordTaskConfigRequest extends BaseRequest {

    /**
     * chn : 0
     * turn : 0
     * waittim : 0
     */

    private int chn;
    private int turn;
    private int waittim;

    public int getChn() {
        return chn;
    }

    public void setChn(int chn) {
        this.chn = chn;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getWaittim() {
        return waittim;
    }

    public void setWaittim(int waittim) {
        this.waittim = waittim;
    }

    @Override
    public String toString() {
        return "DeviceSetRecordTaskConfigRequest{" +
                "chn=" + chn +
                ", turn=" + turn +
                ", waittim=" + waittim +
                '}';
    }
}
