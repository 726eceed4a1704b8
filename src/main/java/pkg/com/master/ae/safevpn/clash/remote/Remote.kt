/*
 * Owns the process-wide broadcast listener and service binding, and starts both from launch().
 */
package pkg.com.master.ae.safevpn.clash.remote

import com.github.kr328.clash.common.Global

object Remote {
    val broadcasts = Broadcasts()
    val service = Service()

    /**
     * Called once by the main process: listens to the service's broadcasts and binds the
     * remote service for the process's lifetime.
     */
    fun launch() {
        broadcasts.register(Global.application)
        service.bind(Global.application)
    }
}
