/*
 * Stand-in for the analyser library's sample model (cs2300library), which no reachable registry
 * serves: the patient fields that cs2300SDK sets on a sample.
 */
package cn.pelmetix.cs2300library.model;

import java.util.Date;

public class exportSample {
    private int age;
    private int agemonth;
    private int ageday;
    private Date createtime;

    public void setAge(int age) {
        this.age = age;
    }

    public void setAgemonth(int agemonth) {
        this.agemonth = agemonth;
    }

    public void setAgeday(int ageday) {
        this.ageday = ageday;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
