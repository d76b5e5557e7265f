/*
 * Serializable contact name; COMPARATOR sorts by name with case-sensitive String.compareTo.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class ContactData(val name:String):Serializable{
    companion object {
        val COMPARATOR = Comparator<ContactData> { o1, o2 -> o1.name.compareTo(o2.name)}
    }
}
