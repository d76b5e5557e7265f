/*
 * Serializable wrapper holding a read-only list of sign-in confirmation records.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class SigninConfirmData(val signin: List<SigninConfirmInfo>) : Serializable
