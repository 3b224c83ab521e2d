package com.belvarel.medical.tracker.myBaby.bean;

/**
 * One pregnancy course (a Pregnancy_Course row): the baby's name, gender, type and the selected
 * date, "yyyy-MM-dd HH:mm:ss".
 */
public class CourseBean {

    private String babyName;
    private int gender;
    private int type;
    private String date;

    public CourseBean(String babyName, int gender, int type, String selectedDate) {
        this.babyName = babyName;
        this.gender = gender;
        this.type = type;
        this.date = selectedDate;
    }

    public String getBabyName() {
        return babyName;
    }

    public int getGender() {
        return gender;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
