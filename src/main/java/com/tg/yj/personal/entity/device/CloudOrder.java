/*
 * Carries one cloud-storage order as received and derives two local codes from its day counts:
 * plan from serviceDays and product from reservedDays.
 */
package com.tg.yj.personal.entity.device;

import java.io.Serializable;

public class CloudOrder implements Serializable {

    public int categoryId;
    public String createTime; //订单的创建时间
    public double fee; //产品金额
    public int id; //订单ID
    public int serviceDays; //服务时长 单位是天
    public int reservedDays; //云存储时长
    public String packageDesc; //服务包描述
    public String packageName; //服务包名称
    public String packageTag; //标签
    public int state;


    public static final int TYPE_PLAN_MONTH = 0;   //按月套餐
    public static final int TYPE_PLAN_YEAR = 1;

    /**
     * These reuse the values 0 and 1 of the plan constants, so a value is only meaningful together
     * with the field it came from.
     */
    public static final int TYPE_PRODUCT_7 = 0;  //7天 30天 固定套餐类型
    public static final int TYPE_PRODUCT_30 = 1;
    public int plan;  //套餐类型 按月或按年
    public int product;  //套餐产品   0 = 7  1 = 30

    //设置当前订单的套餐类型以及产品类型
    public void setLocalValue() {
        // Call this after the day counts are filled. Only exactly 30 gives the monthly plan and
        // only exactly 7 gives the 7-day product; any other value, including 0, picks the other
        // option.
        if (serviceDays == 30) {
            plan = TYPE_PLAN_MONTH;
        } else {
            plan = TYPE_PLAN_YEAR;
        }

        if (reservedDays == 7) {
            product = TYPE_PRODUCT_7;
        } else {
            product = TYPE_PRODUCT_30;
        }
    }

}
