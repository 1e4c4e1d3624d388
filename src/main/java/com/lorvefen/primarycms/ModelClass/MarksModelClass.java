/*
 * One student's mark entry: id, roll, name and mark, all strings, fixed at construction with no
 * accessors.
 */
package com.lorvefen.primarycms.ModelClass;

public class MarksModelClass {
    private String studentId;
    private String roll;
    private String studentName;
    private String mark;

    public MarksModelClass(String studentId, String roll, String studentName, String mark) {
        this.studentId = studentId;
        this.roll = roll;
        this.studentName = studentName;
        this.mark = mark;
    }
}
