/*
 * Checks whether a connection can start: it builds the path of the encrypted config for the
 * selected local or server profile under the imported directory. It queues a connect request only
 * when the activity's active value is set and that file exists, and a failure-dialog request
 * otherwise.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.util.getImportedDir
import java.io.File

class VmHomeConnectionCheckAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        //打开连接 开始联网
        val pathStr = if (activity.appStore.isUseLocal) {
            val dirPath = getImportedDir(activity).absolutePath
            val suffix = "/${activity.appStore.currentLocalYamlUrl}"
            "$dirPath$suffix"
        } else {
            val dirPath = getImportedDir(activity).absolutePath
            val suffix = "/${activity.appStore.currentServerYamlUrl}"
            "$dirPath$suffix"
        } + "/config.yaml.enc"
        val file = File(pathStr)
        if (activity.active != null && file.exists()) {
            activity.requests.trySend(VmHomeActivity.Request.ConnectionBtn)
        } else {
            activity.requests.trySend(VmHomeActivity.Request.DialogConnectionFailedBtn)
        }
    }
}
