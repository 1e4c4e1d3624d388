/*
 * Describes one scheduled class of a teacher as strings fixed at construction: start and end time,
 * day, class, department, room, section, subject and period. It is Serializable, and a dashboard
 * card click sends it as the TeacherUpcomingClass extra, from which AttendanceTest reads
 * getClassesID. Every field except day and has_attendance has a getter.
 */
package com.lorvefen.primarycms.ModelClass;

import java.io.Serializable;

public class TeacherUpcomingClassDetails implements Serializable {
    private String start_time;
    private String end_time;
    private String teacherID;
    private String day;
    private String classesID;
    private String classname;
    /**
     * departmentID and departmentsID are separate fields with separate getters. The constructor
     * takes them as its seventh and last arguments, so passing them in swapped order still
     * compiles.
     */
    private String departmentID;
    private String department;
    private String roomNo;
    /**
     * Kept as a string, not a boolean, and has no getter here.
     */
    private String has_attendance;
    private String sectionID;
    private String subjectID;
    private String subject_name;
    private String speriod;
    private String section_name;
    private String departmentsID;

    public TeacherUpcomingClassDetails(String start_time, String end_time, String teacherID, String day,
            String classesID, String classname, String departmentID, String department, String roomNo,
            String has_attendance, String sectionID, String subjectID, String subject_name, String speriod,
            String section_name, String departmentsID) {
        this.start_time = start_time;
        this.end_time = end_time;
        this.teacherID = teacherID;
        this.day = day;
        this.classesID = classesID;
        this.classname = classname;
        this.departmentID = departmentID;
        this.department = department;
        this.roomNo = roomNo;
        this.has_attendance = has_attendance;
        this.sectionID = sectionID;
        this.subjectID = subjectID;
        this.subject_name = subject_name;
        this.speriod = speriod;
        this.section_name = section_name;
        this.departmentsID = departmentsID;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTeacherID() {
        return teacherID;
    }

    public String getClassesID() {
        return classesID;
    }

    public String getClassname() {
        return classname;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public String getDepartment() {
        return department;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getSectionID() {
        return sectionID;
    }

    public String getSubjectID() {
        return subjectID;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getSperiod() {
        return speriod;
    }

    public String getSection_name() {
        return section_name;
    }

    public String getDepartmentsID() {
        return departmentsID;
    }
}
