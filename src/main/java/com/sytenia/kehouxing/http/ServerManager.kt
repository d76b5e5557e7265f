/*
 * Keeps the selected server in memory, loading it once from the stored "ServerInfo" JSON string,
 * or creating and saving a default ServerInfo when nothing parses. changeServer replaces both the
 * cached and the stored copy, then calls Http.reset().
 */
package com.sytenia.kehouxing.http

import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.extension.save
import com.sytenia.kehouxing.tools.DataProvider
import com.google.gson.reflect.TypeToken

object ServerManager {
    private var info: ServerInfo? = null

    val serverInfo: ServerInfo
        @JvmName("serverInfo") get() = getServerInfo()

    //获取服务器信息
    fun getServerInfo(): ServerInfo {
        var server: ServerInfo? = null
        // Only the first call reads storage; later calls return the cached instance until
        // changeServer replaces it.
        if (info == null) {
            val str = getString("ServerInfo")
            if (str.isNotEmpty()) {
                server = DataProvider.gson.fromJson(str, object : TypeToken<ServerInfo>() {}.type)
            }
            // Covers both an empty stored string and JSON that yields null.
            if (server == null) {
                info = ServerInfo()
                save("ServerInfo", DataProvider.string(info!!))
            } else {
                info = server!!
            }
        }
        return info!!
    }

    //改变服务器
    fun changeServer(serverInfo: ServerInfo) {
        info = serverInfo
        save("ServerInfo", DataProvider.string(serverInfo))
        Http.reset()
    }
}
