/*
 * Carries the class, section and subject names and a teacher id together with one MarksModelClass
 * per student mark, all set in the constructor.
 */
package com.lorvefen.primarycms.ModelClass;

import java.util.List;

public class MarkJson {
    private String className;
    private String sectionName;
    private String subjectName;
    private String teacherId;
    private List<MarksModelClass> marks;

    public MarkJson(String className, String sectionName, String subjectName, String teacherId,
            List<MarksModelClass> marks) {
        this.className = className;
        this.sectionName = sectionName;
        this.subjectName = subjectName;
        this.teacherId = teacherId;
        this.marks = marks;
    }
}
