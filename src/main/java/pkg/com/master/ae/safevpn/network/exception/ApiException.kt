/*
 * Wraps a throwable as this exception's cause and adds a numeric error code, an optional mutable
 * message, optional per-field errors and a string code that defaults to empty.
 */
package pkg.com.master.ae.safevpn.network.exception

import pkg.com.master.ae.safevpn.network.model.ErrorField

data class ApiException(val throwable: Throwable, val errorCode: Int, var errorMsg: String? = null, val errorFields: List<ErrorField>? = null, val code: String = "") : Exception(throwable)
