/*
 * Holds the fixed list of EffectSpec entries, each with an id, a name, an emoji, a short
 * description string, two colour ints and a lambda that builds a new effect. Lookups by id fall
 * back to the first entry, Clean, while name lookups return null on a miss.
 */
package nl.renvotix.micup.audio

/**
 * The ordered effect pack. Each entry holds a factory so a fresh effect instance can
 * be built whenever one is needed.
 */
object EffectCatalog {
    /**
     * Order matters: the first entry is the default, and findByName returns the first name that
     * matches.
     */
    val all: List<EffectSpec> = listOf(
        EffectSpec("clean", "Clean", "🎙", "Your own voice", 0xFF4A4E69.toInt(), 0xFF22223B.toInt()) { Clean() },
        EffectSpec("chipmunk", "Chipmunk", "🐿", "Way up high", 0xFFFF9A3C.toInt(), 0xFFFF5E3A.toInt()) { Pitch(1.65f) },
        EffectSpec("helium", "Helium", "🎈", "Party balloon", 0xFFFF6FB5.toInt(), 0xFFC13BD6.toInt()) { Pitch(1.32f) },
        EffectSpec("deep", "Deep", "🐻", "Late night radio", 0xFF3A6EA5.toInt(), 0xFF1F3D64.toInt()) { Pitch(0.74f, 1.15f) },
        EffectSpec("monster", "Monster", "👹", "From the basement", 0xFFE03131.toInt(), 0xFF7A1010.toInt()) { Monster() },
        EffectSpec("robot", "Robot", "🤖", "Beep boop", 0xFF00C2A8.toInt(), 0xFF006C82.toInt()) { Robot() },
        EffectSpec("alien", "Alien", "👽", "Not from here", 0xFF5CE65C.toInt(), 0xFF117A2E.toInt()) { Alien() },
        EffectSpec("echo", "Echo", "🌀", "Again and again", 0xFF6C8EFF.toInt(), 0xFF3A3AA8.toInt()) { Echo() },
        EffectSpec("cave", "Cave", "🕳", "Deep and wide", 0xFF7B6CFF.toInt(), 0xFF2E1F6B.toInt()) { Cave() },
        EffectSpec("megaphone", "Megaphone", "📣", "Attention please", 0xFFFFC93C.toInt(), 0xFFD97706.toInt()) { Megaphone() },
        EffectSpec("telephone", "Telephone", "☎", "On the old line", 0xFF9AA5B1.toInt(), 0xFF4B5563.toInt()) { Telephone() },
        EffectSpec("drunk", "Drunk", "🥴", "Bit of a wobble", 0xFFE8A33D.toInt(), 0xFF9C5E12.toInt()) { Drunk() },
        EffectSpec("ghost", "Ghost", "👻", "Haunted hallway", 0xFF8ED6FF.toInt(), 0xFF2C5F82.toInt()) { Ghost() },
        EffectSpec("chorus", "Chorus", "🎶", "Wide and shimmery", 0xFFFF7AA2.toInt(), 0xFF8B2D5A.toInt()) { Chorus() },
        EffectSpec("choir", "Choir", "👥", "A crowd of you", 0xFFB388FF.toInt(), 0xFF4A2B8C.toInt()) { Choir() },
    )

    /**
     * Built once from all; if two entries shared an id, the later one would win.
     */
    private val byId = all.associateBy { it.id }

    val default: EffectSpec get() = all.first()

    /**
     * A null or unknown id returns default, so callers always get an effect; for example,
     * find("xyz") gives Clean.
     */
    fun find(id: String?): EffectSpec = byId[id] ?: default

    /**
     * Matches name ignoring case, so "ROBOT" finds Robot; unlike find, it returns null when
     * nothing matches.
     */
    fun findByName(name: String?): EffectSpec? =
        all.firstOrNull { it.name.equals(name, ignoreCase = true) }
}
