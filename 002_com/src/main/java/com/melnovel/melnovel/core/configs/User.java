/*
 * Holds the current user's profile as boxed fields that can be reassigned later. The constructor
 * takes whole numbers and stores weight as a double.
 */
package com.melnovel.melnovel.core.configs;

/**
 * 当前用户
 */
public class User {
    public Integer sex;
    public Integer age;
    public Integer smoking;
    public Integer height;
    public Double weight;
    /**
     * 年龄的月、日部分
     */
    public Integer month = 0;
    public Integer day = 0;

    public User(int sex, int age, int smoking, int height, int weight) {
        this.sex = sex;
        this.age = age;
        this.smoking = smoking;
        this.height = height;
        // An int weight such as 68 becomes 68.0.
        this.weight = (double) weight;
    }
}
