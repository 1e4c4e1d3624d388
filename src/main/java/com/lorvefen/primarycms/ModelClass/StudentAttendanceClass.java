/*
 * One student's attendance in a session, as strings fixed at construction. AttendanceTest expects
 * studentId directly followed by studentName, and an is_present key, in the posted JSON.
 */
package com.lorvefen.primarycms.ModelClass;

public class StudentAttendanceClass {
    private String studentId;
    private String studentName;
    private String studentRoll;
    private String depertmentId;
    private String is_present;

    public StudentAttendanceClass(String studentId, String studentName, String studentRoll,
            String depertmentId, String is_present) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentRoll = studentRoll;
        this.depertmentId = depertmentId;
        this.is_present = is_present;
    }
}
