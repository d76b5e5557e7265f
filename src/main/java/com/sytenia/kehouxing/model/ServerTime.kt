/*
 * Holds the server's currentDate and sendTime as immutable strings in one Serializable object.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class ServerTime(
    val currentDate:String
    ,val sendTime: String
):Serializable
