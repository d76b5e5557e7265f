package com.sytenia.kehouxing.http

import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.extension.save
import com.sytenia.kehouxing.tools.DataProvider
import com.google.gson.reflect.TypeToken

object ServerManager {
    private var serverInfo: ServerInfo? = null

    //获取服务器信息
    fun getServerInfo(): ServerInfo {
        var server: ServerInfo? = null
        if (serverInfo == null) {
            val str = getString("ServerInfo")
            if (str.isNotEmpty()) {
                server = DataProvider.gson.fromJson(str, object : TypeToken<ServerInfo>() {}.type)
            }
            if (server == null) {
                serverInfo = ServerInfo()
                save("ServerInfo", DataProvider.string(serverInfo!!))
            } else {
                serverInfo = server!!
            }
        }
        return serverInfo!!
    }

    //改变服务器
    fun changeServer(serverInfo: ServerInfo) {
        this.serverInfo = serverInfo
        save("ServerInfo", DataProvider.string(serverInfo))
        Http.reset()
    }
}
