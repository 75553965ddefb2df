package nl.renvotix.micup

import android.content.Context
import android.content.SharedPreferences

/**
 * Every caller shares the single private "micup" preferences file.
 */
fun Context.prefs(): SharedPreferences = getSharedPreferences("micup", Context.MODE_PRIVATE)
