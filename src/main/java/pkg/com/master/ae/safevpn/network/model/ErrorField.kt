/*
 * Pairs a field name with its message, and the Parcelize plugin generates the Parcelable
 * implementation.
 */
package pkg.com.master.ae.safevpn.network.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ErrorField(val field: String, val message: String) : Parcelable
