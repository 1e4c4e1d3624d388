/*
 * Holds one teacher's profile and login fields as strings, all set by the single constructor and
 * never changed afterwards. Getters expose only photo, name, email, id and password, and the other
 * fields stay private. Being Serializable, the object can go into an Intent extra or a Bundle as a
 * whole.
 */
package com.lorvefen.primarycms.ModelClass;

import java.io.Serializable;

public class TeacherClass implements Serializable {
    private String teacherID;
    private String name;
    private String designation;
    private String dob;
    private String sex;
    private String religion;
    private String email;
    private String phone;
    private String photo;
    private String username;
    private String password;
    private String user_status;
    private String usertype;
    private String groupID;
    /**
     * Kept with the rest of the profile but has no getter here.
     */
    private String departmentID;

    public TeacherClass(String teacherID, String name, String designation, String dob, String sex,
            String religion, String email, String phone, String photo, String username, String password,
            String user_status, String usertype, String groupID, String departmentID) {
        this.teacherID = teacherID;
        this.name = name;
        this.designation = designation;
        this.dob = dob;
        this.sex = sex;
        this.religion = religion;
        this.email = email;
        this.phone = phone;
        this.photo = photo;
        this.username = username;
        this.password = password;
        this.user_status = user_status;
        this.usertype = usertype;
        this.groupID = groupID;
        this.departmentID = departmentID;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTeacherID() {
        return teacherID;
    }

    public String getPassword() {
        return password;
    }
}
