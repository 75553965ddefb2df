/*
 * Turns the recording files in one app folder into Recording values and formats their numbers for
 * display. newFile names each file "<effect> <timestamp>.wav", so toRecording can take the first
 * word of the name as the effect and look it up in EffectCatalog for emoji and colours.
 * toRecording reads the duration from the file's own WAV header. list keeps only files longer than
 * the 44-byte header and sorts them newest first before mapping them.
 */
package nl.renvotix.micup.data

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.renvotix.micup.audio.EffectCatalog
import nl.renvotix.micup.audio.WavWriter

/** Reads, renames and deletes the user's recordings on disk. */
object RecordingsRepo {

    private const val EXT = ".wav"

    /** Resolve a recording file back to a fully-styled [Recording]. */
    fun toRecording(file: File): Recording {
        val stem = file.name.removeSuffix(EXT)
        // The effect is the text before the first space, and a name with no space is used whole;
        // an unmatched token gets the fallback emoji and colours.
        val firstToken = stem.substringBefore(' ')
        val spec = EffectCatalog.findByName(firstToken)
        return Recording(
            file = file,
            title = stem,
            durationMs = WavWriter.durationMsOf(file),
            sizeBytes = file.length(),
            modified = file.lastModified(),
            effectName = spec?.name,
            emoji = spec?.emoji ?: "🎤",
            colorStart = spec?.colorStart ?: 0xFF4A4E69.toInt(),
            colorEnd = spec?.colorEnd ?: 0xFF22223B.toInt(),
        )
    }

    /** `Music/Micup/<effect> <timestamp>.wav` — creates the folder on demand. */
    fun directory(context: Context): File {
        // App-specific external dir, falling back to internal storage.
        val base = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: context.filesDir
        return File(base, "Micup").apply { if (!exists()) mkdirs() }
    }

    fun newFile(context: Context, effectName: String): File {
        val ts = SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(Date())
        val dir = directory(context)
        // The timestamp only has second resolution, so the loop appends " (2)", " (3)" and so on
        // until the name is free.
        var target = File(dir, "$effectName $ts$EXT")
        var n = 2
        while (target.exists()) {
            target = File(dir, "$effectName $ts ($n)$EXT")
            n++
        }
        return target
    }

    /** All saved recordings, newest first. */
    fun list(context: Context): List<Recording> {
        val dir = directory(context)
        // listFiles gives null when the folder cannot be read, which falls through to an empty
        // list.
        return dir.listFiles { f -> f.isFile && f.name.endsWith(EXT, ignoreCase = true) }
            ?.filter { it.length() > WavWriter.HEADER_BYTES } // hide empty shells
            ?.sortedByDescending { it.lastModified() }
            ?.map(::toRecording)
            ?: emptyList()
    }

    /** Rename the data file. Returns the new file or null on failure. */
    fun rename(recording: Recording, rawName: String): File? {
        // Input made only of stripped characters, such as "///", becomes empty and is refused.
        val name = sanitise(rawName)
        if (name.isEmpty()) return null
        val target = File(recording.file.parentFile, "$name$EXT")
        // Renaming to the file's current name passes this check, while a different existing file
        // makes the rename fail instead of being overwritten.
        if (target.exists() && target != recording.file) return null
        return if (recording.file.renameTo(target)) target else null
    }

    fun delete(recording: Recording): Boolean = recording.file.delete()

    /** Strip characters that would make an unsafe or ugly filename. */
    fun sanitise(name: String): String = name
        .trim()
        .replace(Regex("[\\\\/:*?\"<>|]"), "")
        .replace(Regex("\\s+"), " ")
        .take(80)
        .trim()

    fun formatDuration(ms: Long): String {
        // Integer division truncates, so 125900 ms shows as "2:05".
        val total = ms / 1000
        val m = total / 60
        val s = total % 60
        return "%d:%02d".format(Locale.US, m, s)
    }

    /** mm:ss.t for the live timer. */
    fun formatClock(ms: Long): String {
        val total = ms / 1000
        val m = total / 60
        val s = total % 60
        // For example, 65432 ms gives "01:05.4".
        val tenth = (ms % 1000) / 100
        return "%02d:%02d.%d".format(Locale.US, m, s, tenth)
    }

    fun formatSize(bytes: Long): String {
        // 1536000 bytes is 1500 KB, or about 1.46 MB, so it shows "1.5 MB", while 512000 bytes
        // shows "500 KB".
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        return if (mb >= 1) "%.1f MB".format(Locale.US, mb) else "%.0f KB".format(Locale.US, kb)
    }

    fun formatDate(epochMs: Long): String =
        SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(Date(epochMs))
}
