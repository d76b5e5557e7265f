/*
 * Declares a class with no members, state or behavior.
 */
package com.sytenia.kehouxing.lifecycle

class HttpRxObservable {
}
