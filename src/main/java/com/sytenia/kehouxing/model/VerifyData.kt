/*
 * Serializable pair of an ok value and a session id string.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class VerifyData(val ok: String, val sessionId: String) : Serializable
