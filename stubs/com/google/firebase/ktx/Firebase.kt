// Stand-in for Firebase's ktx entry point (com.google.firebase:firebase-common-ktx, not served here).
package com.google.firebase.ktx

object Firebase
