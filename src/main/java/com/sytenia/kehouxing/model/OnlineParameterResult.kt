/*
 * Wraps a list of OnlineParameter values in one immutable Serializable holder.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class OnlineParameterResult(
    val results: List<OnlineParameter>
):Serializable
