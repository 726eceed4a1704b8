// Stand-in for UMP's FormError (com.google.android.ump, not served here).
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
