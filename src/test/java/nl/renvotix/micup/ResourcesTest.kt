/*
 * Inflates every view binding under the app theme, so a layout that cannot inflate fails here. It
 * then walks each nested class of the generated R and checks that each int field resolves to a
 * resource whose full name is the app package, that class's name and the field's name.
 */
package nl.renvotix.micup

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import nl.renvotix.micup.databinding.ActivityMainBinding
import nl.renvotix.micup.databinding.DialogRenameBinding
import nl.renvotix.micup.databinding.DialogTrackSettingsBinding
import nl.renvotix.micup.databinding.FragmentEffectsBinding
import nl.renvotix.micup.databinding.FragmentLibraryBinding
import nl.renvotix.micup.databinding.ItemEffectBinding
import nl.renvotix.micup.databinding.ItemFxBinding
import nl.renvotix.micup.databinding.ItemRecordingBinding
import nl.renvotix.micup.databinding.ViewControlsBinding
import nl.renvotix.micup.databinding.ViewTrackBarBinding
import org.junit.Assert.assertEquals
import org.junit.Test

class ResourcesTest : Host() {

    @Test fun `every layout binds, and the committed R names its own resources`() {
        // The theme wrapper lets theme attributes in the layouts resolve. Three bindings inflate
        // alone; the rest inflate against a parent without being attached to it.
        val themed = ContextThemeWrapper(app, R.style.Theme_Micup)
        val inflater = LayoutInflater.from(themed)
        val parent = FrameLayout(themed)
        ActivityMainBinding.inflate(inflater)
        DialogRenameBinding.inflate(inflater)
        DialogTrackSettingsBinding.inflate(inflater)
        FragmentEffectsBinding.inflate(inflater, parent, false)
        FragmentLibraryBinding.inflate(inflater, parent, false)
        ItemEffectBinding.inflate(inflater, parent, false)
        ItemFxBinding.inflate(inflater, parent, false)
        ItemRecordingBinding.inflate(inflater, parent, false)
        ViewControlsBinding.inflate(inflater, parent, false)
        ViewTrackBarBinding.inflate(inflater, parent, false)

        for (type in R::class.java.classes) for (field in type.fields) {
            // R writes the dots of style names as underscores, so Theme_Micup is looked up as
            // Theme.Micup.
            val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
            assertEquals("nl.renvotix.micup:${type.simpleName}/$name", app.resources.getResourceName(field.getInt(null)))
        }
    }
}
