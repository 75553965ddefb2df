/*
 * Prepares process-wide state before any screen or service runs. It publishes the instance,
 * configures audio, creates the notification channel MicService posts to, and restores the effect,
 * monitor gain and FxRack values from the "micup" preferences.
 */
package nl.renvotix.micup

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import nl.renvotix.micup.audio.AudioConfig
import nl.renvotix.micup.audio.FxRack

/**
 * Every caller gets the same private preferences file, so keys written anywhere are read back here
 * at startup.
 */
fun Context.prefs(): SharedPreferences = getSharedPreferences("micup", Context.MODE_PRIVATE)

class MicupApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AudioConfig.configure(this)
        createChannel()

        val prefs = prefs()
        // A missing or null stored value falls back to "clean", matching EngineState's own
        // default.
        EngineState.setEffect(prefs.getString(KEY_EFFECT, "clean") ?: "clean")
        EngineState.setMonitorGain(prefs.getFloat(KEY_GAIN, 0.85f))
        // Each FxRack spec is restored from the key fxKey(spec.id), and an absent key yields 0;
        // FxRack.reset() is called only after every value has been set.
        FxRack.specs.forEach { spec -> FxRack.set(spec.id, prefs.getInt(fxKey(spec.id), 0)) }
        FxRack.reset()
    }

    // Runs on each launch; Android keeps an existing channel's importance and updates only its
    // name and description.
    private fun createChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Microphone",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Shown while the Micup microphone is live"
            setShowBadge(false)
            enableVibration(false)
        }
        manager.createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "micup_mic"
        const val KEY_EFFECT = "effect_id"
        const val KEY_GAIN = "monitor_gain"
        const val KEY_TRACK_URI = "track_uri"
        const val KEY_TRACK_TITLE = "track_title"
        const val KEY_TRACK_VOLUME = "track_volume"
        const val KEY_TRACK_MIX = "track_mix"

        const val KEY_FX_EXPANDED = "fx_expanded"

        /**
         * An id "x" maps to the key "fx_x".
         */
        fun fxKey(id: String) = "fx_$id"

        const val KEY_SYNC_MS = "track_sync_ms"

        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MicupApp
            private set
    }
}
