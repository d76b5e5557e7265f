/*
 * Serializable per-class record of sign-in, total and leave student counts. noSiginStuNum and
 * isSelectFlag sit outside the constructor, starting at 0 and false.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class ClassData(var classId: Int,
                var className: String?,
                var teacherName: String?,
                var siginStuNum: Int,
                var stuNum: Int,
                var leaveStuNum:Int): Serializable {
    /**
     * Not computed from the other counts here; it stays 0 until something assigns it.
     */
    var noSiginStuNum: Int = 0
    /**是否选中**/
    var isSelectFlag: Boolean = false

    override fun toString(): String {
        return "ClassData{" +
                "classId=" + classId +
                ", className='" + className + '\'' +
                ", leaveStuNum=" + leaveStuNum +
                ", noSiginStuNum=" + noSiginStuNum +
                ", siginStuNum=" + siginStuNum +
                ", stuNum=" + stuNum +
                ", teacherName='" + teacherName + '\'' +
                ", selectFlag=" + isSelectFlag +
                '}'
    }
}
