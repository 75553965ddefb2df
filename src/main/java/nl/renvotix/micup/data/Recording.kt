package nl.renvotix.micup.data

import java.io.File

/**
 * A saved recording resolved against the current [EffectCatalog]. [effectName]
 * comes from the leading token of the filename.
 * Colours fall back to a neutral accent when the effect is missing or unknown.
 */
data class Recording(
    val file: File,
    val title: String,
    val durationMs: Long,
    val sizeBytes: Long,
    val modified: Long,
    val effectName: String?,
    val emoji: String,
    val colorStart: Int,
    val colorEnd: Int,
)
