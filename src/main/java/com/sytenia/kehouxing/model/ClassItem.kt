/*
 * Serializable class id and name pair with a selection flag that starts false and is set after
 * construction.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class ClassItem(var classId: Int,var className: String?) : Serializable{
    /**是否选中**/
    var isSelectFlag = false

    override fun toString(): String {
        return "ClassItem{" +
                "classId=" + classId +
                ", className='" + className + '\'' +
                ", selectFlag=" + isSelectFlag +
                '}'
    }
}
