/*
 * Supplies an action that does nothing when invoked.
 */
package pkg.com.master.ae.safevpn.activity

object VmHomeNoopAction : () -> Unit {
    override fun invoke() {

    }
}
