/*
 * Constants for the default server: base API path, image host root, display name and alias.
 */
package com.sytenia.kehouxing.common

class Config {
    companion object {
        /**
         * 正式服务器
         */
        const val DEFAULT_SERVER_HOST = "http://app-server.example/platform-app/"
        const val DEFAULT_SERVER_IMG = "http://app-server.example"
        const val DEFAULT_SERVER_NAME = "正式服务器"
        const val DEFAULT_SERVER_ALIAS = "official"
    }
}
