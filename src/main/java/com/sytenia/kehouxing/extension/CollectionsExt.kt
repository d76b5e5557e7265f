package com.sytenia.kehouxing.extension

/** Checks if collection is null or empty. */
fun <E> Collection<E>?.isNullOrEmpty(): Boolean =
	this == null || this.isEmpty()
