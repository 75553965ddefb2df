package nl.renvotix.micup.audio

/** One slider on the voice panel. */
data class FxSpec(val id: String, val name: String, val hint: String)
