/*
 * Pairs a public school's id and nullable name with a selection flag that starts false and can be
 * changed in place.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class PubSchoolItem(
    var pubSchoolId: Int
    , var pubSchoolName: String?
    , var isSelectFlag: Boolean = false
) : Serializable {

    /**
     * A null name prints as null inside the quotes.
     */
    override fun toString(): String {
        return "PubSchoolItem{" +
                "pubSchoolId=" + pubSchoolId +
                ", pubSchoolName='" + pubSchoolName + '\'' +
                ", selectFlag=" + isSelectFlag +
                '}'
    }
}
