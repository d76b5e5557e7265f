/*
 * Holds the key strings for stored settings, so every reader and writer uses the same spelling.
 */
package com.sytenia.kehouxing.common

object SharePreferenceKey
{
	const val SessionId = "sessionId"
	const val ServerInfo = "ServerInfo"
	// The stored key differs from the constant name.
	const val FirstOpen = "isFirstRun"

	const val RetryServer = "RetryServer"

	const val UpdateApkVersion = "updateApkVersion"

	const val UserId = "login_id"

	const val UserTeacherName = "user_teacher_name"

	const val UserLoginName = "user_login_name"

	const val UserAuthToken = "user_auth_token"

	const val UserSchoolId = "user_school_id"

	const val InitFacePP = "InitFacePP"
}
