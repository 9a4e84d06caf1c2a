/*
 * Fills the activity with a StarFieldView and animates it only between onResume and onPause.
 */
package bindu.collectiveconsciousnesscalculator

import android.app.Activity
import android.os.Bundle

/** The app's start: the star field as its whole content, twinkling while resumed. */
class MainActivity : Activity() {

    private lateinit var starField: StarFieldView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        starField = StarFieldView(this)
        setContentView(starField)
    }

    override fun onResume() {
        super.onResume()
        starField.startAnimating()
    }

    override fun onPause() {
        // Frames stop first, so the paused activity requests no redraw on the next frame, which
        // the launcher test checks.
        starField.stopAnimating()
        super.onPause()
    }
}
