package nl.renvotix.micup.audio

/** Card data for the effect picker. */
data class EffectSpec(
    val id: String,
    val name: String,
    val emoji: String,
    val tagline: String,
    val colorStart: Int,
    val colorEnd: Int,
    val factory: () -> Processor,
)
