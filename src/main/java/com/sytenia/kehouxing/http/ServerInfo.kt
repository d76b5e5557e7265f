/*
 * Serializable record of one server's API base address, display name, alias and image server
 * address.
 */
package com.sytenia.kehouxing.http

import java.io.Serializable

//服务器信息
class ServerInfo : Serializable {
    var apiUrl = "http://www.server.example/platform-app/"
    var name = "正式服务器"  //服务器名称
    var alias = "official"   //服务器别称
    var imgUrl = "http://www.server.example"     //图片服务器

}
