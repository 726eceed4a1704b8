/*
 * A serializable, fully mutable record of one HTTP request: its id, method, URL, query and header
 * maps, body, timestamp and a random string.
 */
package pkg.com.master.ae.safevpn.model

import java.io.Serializable
import java.util.HashMap

data class PostContentMessage(var requestId: String, //请求id
                              var method: String, //请求方式
                              var url: String,    //请求地址
                              var query: HashMap<String, String>,//请求参数
                              var headers: HashMap<String, String>,//请求头
                              var body: String, //请求参数
                              var timestamp: String,  //时间戳
                              var randomStr: String

):Serializable
