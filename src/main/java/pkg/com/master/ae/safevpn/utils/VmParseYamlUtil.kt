/*
 * Turns an encrypted proxy configuration in a directory into a list of ProxiesInfo.
 * getNodeDataList decrypts the .enc file into a plain config.yaml beside it, parses that with
 * Jackson's YAML mapper and maps each entry under "proxies" to one ProxiesInfo. A single shared
 * instance is offered through the lazy companion.
 */
package pkg.com.master.ae.safevpn.utils

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import java.io.File
import java.io.FileInputStream
import pkg.com.master.ae.safevpn.model.ProxiesInfo

/**
 * 解密 <dir>/config.yaml.enc 为 <dir>/config.yaml（调用方用完后删除），读出 proxies 节点列表。
 */
class VmParseYamlUtil {
    companion object {
        /**
         * Created on first access; lazy's default mode synchronizes that first creation.
         */
        val shared: VmParseYamlUtil by lazy { VmParseYamlUtil() }
    }

    fun getNodeDataList(dir: String): List<ProxiesInfo> {
        val list = mutableListOf<ProxiesInfo>()
        try {
            val yaml = File("$dir/config.yaml")
            // When decryptFile returns null the copy is skipped, and config.yaml is parsed as it
            // stands.
            FileInputStream(File("$dir/config.yaml.enc")).use { enc ->
                decryptFile(enc)?.use { input -> yaml.outputStream().use { input.copyTo(it) } }
            }
            // path() never returns null. A missing "proxies" key gives a missing node that
            // iterates as empty, and a missing field reads as "", 0 or false.
            YAMLMapper().readTree(yaml).path("proxies").forEach {
                list.add(
                    ProxiesInfo(
                        it.path("name").asText(),
                        it.path("type").asText(),
                        it.path("server").asText(),
                        it.path("port").asInt(),
                        it.path("password").asText(),
                        it.path("udp").asBoolean(),
                        it.path("sni").asText()
                    )
                )
            }
        } catch (e: Exception) {
            // Any failure, from a missing file to bad YAML, is only printed; the list collected so
            // far is returned, which is empty when the failure came before parsing.
            e.printStackTrace()
        }
        return list
    }
}
