/*
 * Groups one class session's identifiers, all as strings, with a StudentAttendanceClass for each
 * of its students. Every field is set once in the constructor and has no accessor. AttendanceTest
 * looks for a section_id key in the posted attendance, spelled like the field here.
 */
package com.lorvefen.primarycms.ModelClass;

import java.util.List;

public class Info {
    private String classesID;
    private String classes;
    private String section_name;
    private String section_id;
    private String teacherID;
    private String speriod;
    private String departmentID;
    private String subjectID;
    private List<StudentAttendanceClass> student;

    public Info(String classesID, String classes, String section_name, String section_id, String teacherID,
            String speriod, String departmentID, String subjectID, List<StudentAttendanceClass> student) {
        this.classesID = classesID;
        this.classes = classes;
        this.section_name = section_name;
        this.section_id = section_id;
        this.teacherID = teacherID;
        this.speriod = speriod;
        this.departmentID = departmentID;
        this.subjectID = subjectID;
        this.student = student;
    }
}
