/*
 * Runs the microphone engine inside a foreground service and mirrors what it does into
 * EngineState. Callers use the companion helpers, which send action intents through
 * startForegroundService. onStartCommand handles each action by first reaching the foreground,
 * then driving the engine and EngineState, then refreshing the notification. The engine's listener
 * feeds level, progress, latency and errors back into EngineState, and an error or a refused
 * foreground start turns micOn and recording off and stops the service. Shutdown changes the
 * visible state at once, stops the engine on a worker thread, and finishes on the main thread only
 * if no newer command has arrived.
 */
package nl.renvotix.micup

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.File
import nl.renvotix.micup.audio.AudioEngine
import nl.renvotix.micup.audio.EffectCatalog
import nl.renvotix.micup.data.RecordingsRepo

/**
 * Foreground service that owns the [AudioEngine] and the microphone. It runs as a foreground
 * service of the `microphone` type while listening or recording.
 */
class MicService : Service() {

    private val engine = AudioEngine()

    /**
     * Engine callbacks are forwarded into EngineState; onDestroy detaches this listener before
     * stopping the engine.
     */
    private val listener = object : AudioEngine.Listener {
        override fun onLevel(level: Float) = EngineState.setLevel(level)
        override fun onRecordProgress(elapsedMs: Long) = EngineState.setRecordMs(elapsedMs)
        override fun onRecordingFinished(file: File) {
            // Still true when the finished take made way for a new one.
            EngineState.setRecording(engine.isRecording)
            EngineState.bumpLibrary()
            updateNotification()
        }
        override fun onLatencyEstimate(ms: Int) = EngineState.setRoundTripEstimateMs(ms)
        // Publishes the message and forces both flags off (setMicOn(false) also zeroes the level),
        // then stops the service so that onDestroy releases the engine.
        override fun onError(message: String) {
            EngineState.postError(message)
            EngineState.setRecording(false)
            EngineState.setMicOn(false)
            stopSelf()
        }
    }

    /**
     * Seeds the engine from the current EngineState before any command arrives, so the first start
     * uses the stored gain and a freshly built processor for the stored effect id.
     */
    override fun onCreate() {
        super.onCreate()
        engine.listener = listener
        engine.monitorGain = EngineState.monitorGain.value
        engine.setProcessor(EffectCatalog.find(EngineState.effectId.value).factory())
    }

    /**
     * Every path returns START_NOT_STICKY, so a killed service is not recreated with a null
     * intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                if (!goForeground()) { reportForegroundRefused(); return START_NOT_STICKY }
                // The isRunning check makes a repeated start a no-op for the engine, while the
                // notification is still refreshed.
                if (!engine.isRunning) { engine.start(); EngineState.setMicOn(true) }
                updateNotification()
            }
            ACTION_START_RECORDING -> {
                if (!goForeground()) { reportForegroundRefused(); return START_NOT_STICKY }
                // Recording from a cold state starts the engine first, so one command turns the
                // mic on and begins a take named after the current effect.
                if (!engine.isRunning) { engine.start(); EngineState.setMicOn(true) }
                engine.startRecording(RecordingsRepo.newFile(this, EffectCatalog.find(EngineState.effectId.value).name))
                EngineState.setRecording(true)
                updateNotification()
            }
            ACTION_STOP_RECORDING -> {
                // These actions also arrive through startForegroundService, so they still call
                // startForeground; the result is ignored because they never start the engine.
                goForeground()
                engine.stopRecording()
                EngineState.setRecording(false)
                updateNotification()
            }
            ACTION_SET_EFFECT -> {
                goForeground()
                // A missing effect extra leaves the processor unchanged, but the notification is
                // still reposted.
                intent.getStringExtra(EXTRA_EFFECT)?.let { id ->
                    engine.setProcessor(EffectCatalog.find(id).factory())
                }
                updateNotification()
            }
            ACTION_SET_GAIN -> {
                goForeground()
                // A missing gain extra falls back to 0.85, the same default EngineState starts
                // with.
                engine.monitorGain = intent.getFloatExtra(EXTRA_GAIN, 0.85f)
            }
            ACTION_STOP -> {
                goForeground()
                shutdown(startId)
            }
            else -> {
                // Unknown or missing action: shut down unless the engine is already running.
                if (!engine.isRunning) { goForeground(); shutdown(startId) }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Android refused to let the service reach the foreground, so the microphone cannot come
     * alive. Collapse the state back and tell the user why.
     */
    private fun reportForegroundRefused() {
        EngineState.setMicOn(false)
        EngineState.setRecording(false)
        EngineState.postError("Android would not let Micup open the microphone right now")
        stopSelf()
    }

    /**
     * For example, a stop with startId 3 begins shutdown; if a start with startId 4 arrives before
     * the worker thread finishes, stopSelfResult(3) returns false and the service keeps its
     * foreground state and its recording flag.
     */
    private fun shutdown(startId: Int) {
        // Update the visible state now, before the engine has fully stopped.
        if (engine.isRecording) engine.stopRecording()
        EngineState.setMicOn(false)
        EngineState.setLevel(0f)

        // engine.stop() can block, so run it off the main thread and hand the rest back to it.
        Thread {
            // Runs on the worker thread, so the main thread keeps handling commands while the
            // engine stops.
            engine.stop()
            ContextCompat.getMainExecutor(this).execute {
                // A start sent meanwhile is newer than startId, so the service stays as it left it.
                if (!stopSelfResult(startId)) return@execute
                EngineState.setRecording(false)
                stopForeground(STOP_FOREGROUND_REMOVE)
            }
        }.start()
    }

    /**
     * Binding is not supported; the service is driven only by started intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Release the device and reset the shared state, however the service is stopped.
        engine.listener = null
        engine.stop()
        EngineState.setMicOn(false)
        EngineState.setRecording(false)
        EngineState.setLevel(0f)
        super.onDestroy()
    }

    /**
     * Builds the notification from the current EngineState. On Q and later it passes the
     * microphone type, and on older versions it uses the untyped call.
     */
    private fun goForeground(): Boolean {
        return try {
            val notification = buildNotification()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
            true
        } catch (e: Exception) {
            // Upgrading to a microphone-typed foreground service can be refused; report false so
            // the caller can reset its state.
            Log.w(TAG, "startForeground refused", e)
            false
        }
    }

    /**
     * Reposts under the same NOTIFICATION_ID, which replaces the foreground notification instead
     * of adding a second one.
     */
    private fun updateNotification() {
        try {
            val manager = getSystemService(NotificationManager::class.java)
            manager.notify(NOTIFICATION_ID, buildNotification())
        } catch (_: Throwable) {
            // Posting the notification may fail; the engine state has already been updated.
        }
    }

    /**
     * Reads EngineState when it is called, so callers update state before building the
     * notification, or the title and buttons show the old mode.
     */
    private fun buildNotification(): Notification {
        val effect = EffectCatalog.find(EngineState.effectId.value)
        val recording = EngineState.recording.value

        val openIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Request codes 0, 1 and 2 keep the three PendingIntents apart, and FLAG_UPDATE_CURRENT
        // makes a rebuilt one replace the earlier match.
        val stopMicIntent = PendingIntent.getService(
            this, 1,
            Intent(this, MicService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The record button toggles: while recording it sends STOP_RECORDING, otherwise
        // START_RECORDING.
        val recordIntent = PendingIntent.getService(
            this, 2,
            Intent(this, MicService::class.java).setAction(
                if (recording) ACTION_STOP_RECORDING else ACTION_START_RECORDING,
            ),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        return NotificationCompat.Builder(this, MicupApp.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_mic_notification)
            .setContentTitle(if (recording) "Micup is recording" else "Micup is live")
            .setContentText("${effect.emoji}  ${effect.name}")
            .setContentIntent(openIntent)
            .setOngoing(true)
            .setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .addAction(
                R.drawable.ic_record_dot,
                if (recording) "Stop recording" else "Record",
                recordIntent,
            )
            .addAction(R.drawable.ic_mic_off, "Turn off", stopMicIntent)
            .build()
    }

    companion object {
        private const val TAG = "MicupService"
        /**
         * Shared by startForeground and notify, so there is only ever one ongoing notification.
         */
        private const val NOTIFICATION_ID = 42

        const val ACTION_START = "nl.renvotix.micup.START"
        const val ACTION_STOP = "nl.renvotix.micup.STOP"
        const val ACTION_START_RECORDING = "nl.renvotix.micup.START_REC"
        const val ACTION_STOP_RECORDING = "nl.renvotix.micup.STOP_REC"
        const val ACTION_SET_EFFECT = "nl.renvotix.micup.SET_EFFECT"
        const val ACTION_SET_GAIN = "nl.renvotix.micup.SET_GAIN"

        const val EXTRA_EFFECT = "effect"
        const val EXTRA_GAIN = "gain"

        // Commands sent with requireLive are dropped while the microphone is off, so they never
        // start the service on their own.
        private fun send(context: Context, intent: Intent, requireLive: Boolean = false) {
            // For example, stop() while the mic is off returns here without starting the service.
            // start and startRecording leave requireLive false, so they can bring the service up.
            if (requireLive && !EngineState.micOn.value) return
            // This obliges the service to call startForeground soon after, which is why every
            // branch in onStartCommand calls goForeground.
            ContextCompat.startForegroundService(context, intent)
        }

        fun start(context: Context) = send(context, Intent(context, MicService::class.java).setAction(ACTION_START))
        fun stop(context: Context) = send(context, Intent(context, MicService::class.java).setAction(ACTION_STOP), requireLive = true)
        fun startRecording(context: Context) = send(context, Intent(context, MicService::class.java).setAction(ACTION_START_RECORDING))
        fun stopRecording(context: Context) = send(context, Intent(context, MicService::class.java).setAction(ACTION_STOP_RECORDING), requireLive = true)
        fun setEffect(context: Context, id: String) = send(
            context,
            Intent(context, MicService::class.java).setAction(ACTION_SET_EFFECT).putExtra(EXTRA_EFFECT, id),
            requireLive = true,
        )

        fun setGain(context: Context, gain: Float) = send(
            context,
            Intent(context, MicService::class.java).setAction(ACTION_SET_GAIN).putExtra(EXTRA_GAIN, gain),
            requireLive = true,
        )
    }
}
