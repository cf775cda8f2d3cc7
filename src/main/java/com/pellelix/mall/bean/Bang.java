package com.pellelix.mall.bean;

/**
 * One sample row of the margin list (task name, date, amount); built in code, never parsed.
 */
public class Bang {

    private String taskname;
    private String time;
    private int enmoney;

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getEnmoney() {
        return enmoney;
    }

    public void setEnmoney(int enmoney) {
        this.enmoney = enmoney;
    }
}
