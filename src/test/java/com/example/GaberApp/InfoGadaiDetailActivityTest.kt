/*
 * Checks under Robolectric that the detail screen shows the title and text extras and closes from
 * the toolbar's navigation button.
 */
package com.example.GaberApp

import android.content.Intent
import android.view.ViewGroup
import com.example.GaberApp.databinding.ActivityInfoGadaiDetailBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InfoGadaiDetailActivityTest {
    @Test
    fun showsTheExtrasAndClosesOnNavigation() {
        val intent = Intent(RuntimeEnvironment.getApplication(), InfoGadaiDetailActivity::class.java)
            .putExtra("judul", "Syarat gadai").putExtra("isi", "Bawa KTP.")
        // setup() runs onCreate through onResume, so the views are filled before the checks.
        val activity = Robolectric.buildActivity(InfoGadaiDetailActivity::class.java, intent).setup().get()
        // Binds to the root that setContentView placed as the first child of android.R.id.content.
        val binding = ActivityInfoGadaiDetailBinding.bind(
            activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals("Syarat gadai", binding.judulInformasi.text.toString())
        assertEquals("Bawa KTP.", binding.isiInformasi.text.toString())

        binding.toolbar.getChildAt(0).performClick() // the navigation button, its only child
        // The navigation listener calls finish(), which marks the activity as finishing.
        assertTrue(activity.isFinishing)
    }
}
