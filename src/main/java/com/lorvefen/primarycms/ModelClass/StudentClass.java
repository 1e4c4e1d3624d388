/*
 * Carries one student's record as strings, plus present and late flags, between screens. It is
 * Serializable, and the tests pass an ArrayList of it as the studentList extra and read it back.
 * The full constructor sets every field. The four-argument one sets only id, name, roll and
 * department, so the other strings stay null and both flags stay false. After construction only
 * present can change, through setPresent. The getters expose id, name, roll, department and
 * present.
 */
package com.lorvefen.primarycms.ModelClass;

import java.io.Serializable;

public class StudentClass implements Serializable {
    private String studentID;
    private String studentCode;
    private String name;
    private String dob;
    private String sex;
    private String religion;
    private String email;
    private String phone;
    private String address;
    private String presentAddress;
    private String classesID;
    private String departmentID;
    private String sectionID;
    private String shift;
    private String roll;
    private String create_date;
    private String photo;
    private String parentID;
    private String year;
    private String username;
    private String password;
    private String passingYear;
    private String user_status;
    private String usertype;
    private String register_no;
    private String notifyTo;
    private String groupID;
    /**
     * Both default to false, and late has neither getter nor setter, so only the full constructor
     * sets it.
     */
    private boolean present;
    private boolean late;

    public StudentClass(String studentID, String studentCode, String name, String dob, String sex,
            String religion, String email, String phone, String address, String presentAddress,
            String classesID, String departmentID, String sectionID, String shift, String roll,
            String create_date, String photo, String parentID, String year, String username, String password,
            String passingYear, String user_status, String usertype, String register_no, String notifyTo,
            String groupID, boolean present, boolean late) {
        this.studentID = studentID;
        this.studentCode = studentCode;
        this.name = name;
        this.dob = dob;
        this.sex = sex;
        this.religion = religion;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.presentAddress = presentAddress;
        this.classesID = classesID;
        this.departmentID = departmentID;
        this.sectionID = sectionID;
        this.shift = shift;
        this.roll = roll;
        this.create_date = create_date;
        this.photo = photo;
        this.parentID = parentID;
        this.year = year;
        this.username = username;
        this.password = password;
        this.passingYear = passingYear;
        this.user_status = user_status;
        this.usertype = usertype;
        this.register_no = register_no;
        this.notifyTo = notifyTo;
        this.groupID = groupID;
        this.present = present;
        this.late = late;
    }

    /**
     * Enough for an attendance row: the result test builds its three students with this
     * constructor and then sets present on each.
     */
    public StudentClass(String studentID, String name, String roll, String departmentID) {
        this.studentID = studentID;
        this.name = name;
        this.roll = roll;
        this.departmentID = departmentID;
    }

    /**
     * The only mutator: AttendanceTest uses it per student to choose who counts as present on the
     * result screen.
     */
    public void setPresent(boolean present) {
        this.present = present;
    }

    public String getStudentID() {
        return studentID;
    }

    public String getName() {
        return name;
    }

    public String getRoll() {
        return roll;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    /**
     * The result screen's present and absent counts and its status icons follow this flag, as
     * AttendanceTest checks.
     */
    public boolean isPresent() {
        return present;
    }
}
