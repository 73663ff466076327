/*
 * Holds a merchant's reward summary: counts and amounts for the month, week, day and overall
 * total, a rule text, and a list of individual reward records. toString prints all of these,
 * including each record in the list.
 */
package com.norberen.jiayu.merchant.persistence;

import java.util.ArrayList;
import java.util.List;

public class RewardDataModel {
    /**
     * reward : 月度合作奖励
     * month_num : 6
     * month_price : 2,903.00
     * week_num : 3
     * week_price : 203.00
     * day_num : 3
     * day_price : 333.00
     * total_num : 122
     * total_price : 2.90
     */

    /**
     * ruletext : 规则说明
     */

    public String ruletext;
    public double reward;
    public double month_num;
    public double month_price;
    public double week_num;
    public double week_price;
    public double day_num;
    public double day_price;
    public double total_num;
    public double total_price;

    /**
     * Starts as an empty list, so an instance whose list is never assigned reads as empty rather
     * than null.
     */
    public List<RewardSubDataModel> list = new ArrayList<RewardSubDataModel>();

    @Override
    public String toString() {
        return "RewardDataModel{" +
                "reward=" + reward +
                ", month_num=" + month_num +
                ", month_price=" + month_price +
                ", week_num=" + week_num +
                ", week_price=" + week_price +
                ", day_num=" + day_num +
                ", day_price=" + day_price +
                ", total_num=" + total_num +
                ", total_price=" + total_price +
                ", ruletext=" + ruletext +
                ", list=" + list +
                '}';
    }
}
