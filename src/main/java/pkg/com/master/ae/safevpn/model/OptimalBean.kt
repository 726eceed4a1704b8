package pkg.com.master.ae.safevpn.model

import java.io.Serializable

/**
 * No serialVersionUID is declared, so changing the fields changes the default serialized form.
 */
data class OptimalBean(var name: String, var delay: Int):Serializable {

    // 分组内选中的节点名称 (第二种构造方式)
    var proxyName: String = ""

    /**
     * 分组 group 中最优节点 proxyName 及其延迟; delay 为 -1 表示该分组没有可用节点。
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        group: String,
        proxyName: String,
        delay: Long,
        delayInt: Int,
        index: Int,
        type: String
    ) : this(group, delay.toInt()) {
        this.proxyName = proxyName
    }
}
