package com.tg.yj.personal.entity.device;

/**
 * The recorder's disk as HardDiskActivity shows it: free and total capacity, already formatted.
 */
public class HardDiskInfo {

    private String free_capacity;
    private String total_capacity;

    public String getFree_capacity() {
        return free_capacity;
    }

    public void setFree_capacity(String free_capacity) {
        this.free_capacity = free_capacity;
    }

    public String getTotal_capacity() {
        return total_capacity;
    }

    public void setTotal_capacity(String total_capacity) {
        this.total_capacity = total_capacity;
    }
}
