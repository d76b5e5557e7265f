/*
 * Defines an empty class with no fields, constructor parameters or methods.
 */
package com.sytenia.kehouxing.event

class GetSignInfo
