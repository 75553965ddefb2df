package nl.renvotix.micup

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide, observable engine state.
 */
object EngineState {

    private val _micOn = MutableStateFlow(false)
    val micOn: StateFlow<Boolean> = _micOn.asStateFlow()

    private val _recording = MutableStateFlow(false)
    val recording: StateFlow<Boolean> = _recording.asStateFlow()

    /**
     * "clean" is also the fallback effect id in MicupApp.onCreate.
     */
    private val _effectId = MutableStateFlow("clean")
    val effectId: StateFlow<String> = _effectId.asStateFlow()

    private val _level = MutableStateFlow(0f)
    val level: StateFlow<Float> = _level.asStateFlow()

    private val _recordMs = MutableStateFlow(0L)
    val recordMs: StateFlow<Long> = _recordMs.asStateFlow()

    /**
     * 0.85 matches the preference default and the ACTION_SET_GAIN fallback.
     */
    private val _monitorGain = MutableStateFlow(0.85f)
    val monitorGain: StateFlow<Float> = _monitorGain.asStateFlow()

    /** Bumped whenever a recording finishes so the library list refreshes. */
    private val _libraryRevision = MutableStateFlow(0)
    val libraryRevision: StateFlow<Int> = _libraryRevision.asStateFlow()

    /** Microphone round-trip estimate in milliseconds; 120 until measured. */
    private val _roundTripEstimateMs = MutableStateFlow(120)
    val roundTripEstimateMs: StateFlow<Int> = _roundTripEstimateMs.asStateFlow()

    /**
     * The most recent thing that went wrong on the audio side, in words a person could act on,
     * or null.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * Turning the mic off also zeroes the level, so a meter never keeps showing the last reading.
     */
    fun setMicOn(on: Boolean) { _micOn.value = on; if (!on) _level.value = 0f }
    /**
     * Ending a recording resets the elapsed time to 0, so the next one starts counting from zero.
     */
    fun setRecording(on: Boolean) { _recording.value = on; if (!on) _recordMs.value = 0 }
    fun setEffect(id: String) { _effectId.value = id }
    fun setLevel(v: Float) { _level.value = v }
    fun setRecordMs(ms: Long) { _recordMs.value = ms }
    fun setMonitorGain(v: Float) { _monitorGain.value = v }
    fun setRoundTripEstimateMs(ms: Int) { _roundTripEstimateMs.value = ms }
    /**
     * Observers only react to the value changing; the count itself means nothing.
     */
    fun bumpLibrary() { _libraryRevision.value = _libraryRevision.value + 1 }
    fun postError(message: String) { _error.value = message }
    fun clearError() { _error.value = null }
}
