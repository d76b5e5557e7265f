/*
 * Lets the user switch between three fixed backend servers from a single-choice list, then logs
 * out. The list is rebuilt on each show, and the server currently held by ServerManager is
 * pre-checked. Choosing an entry passes the matching ServerInfo to ServerManager.changeServer and
 * then calls App.instance.logout.
 */
package com.sytenia.kehouxing.view.dialog

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.App
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.http.ServerInfo
import com.sytenia.kehouxing.http.ServerManager

class SwitchServerDialog {

    fun show(context: Context) {
        val infos = arrayOf(
                ServerInfo().apply {
                    name = "正式服务器"
                    alias = "official"
                    apiUrl = "http://www.appserver.example/platform-app/"
                    imgUrl = "http://www.appserver.example"
                },
                ServerInfo().apply {
                    name = "测试服务器"
                    alias = "test"
                    apiUrl = "http://www.appserver.example:82/platform-app/"
                    imgUrl = "http://www.appserver.example:82"
                },
                ServerInfo().apply {
                    name = "内网服务器"
                    alias = "inner"
                    apiUrl = "http://10.9.210.243:82/platform-app/"
                    imgUrl = "http://10.9.210.243:82"
                }
        )
        val list = infos.toList()
        L.d(ServerManager.serverInfo.alias)
        list.forEach {
            L.d(it.alias)
        }
        val index = list.indexOfFirst {
            it.alias == ServerManager.serverInfo.alias
        }
        L.d(index)
        MaterialDialog.Builder(context)
                .title(R.string.switch_server)
                .items(list.map {
                    it.name
                })
                .itemsCallbackSingleChoice(list.indexOfFirst {
                    it.name == ServerManager.serverInfo.name
                }, object : MaterialDialog.ListCallbackSingleChoice {
                    override fun onSelection(dialog: MaterialDialog, itemView: View?, which: Int, text: CharSequence): Boolean {
                        // The chosen text is mapped back to its ServerInfo by name, so the three
                        // names must stay distinct or the first match wins. The !! throws only if
                        // no name matches the text.
                        ServerManager.changeServer(list.find {
                            it.name == text
                        }!!)
                        // Logout follows the server change. Returning true lets the dialog accept
                        // the choice.
                        App.instance.logout()
                        return true
                    }
                })
                .positiveText(R.string.ok)
                .show()
    }
}
