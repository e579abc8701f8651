/*
 * Dialog that edits one ARGB color preference with four sliders. onCreateDialog reads the key and
 * default from the arguments, seeds each slider from the stored color, and registers the fragment
 * as change listener so onValueChange repaints the preview. currentColor rebuilds the color from
 * the sliders, and Save stores it before calling applyWidgetBehavior. The sliders are lateinit, so
 * currentColor and selectedColor need onCreateDialog to have run first.
 */
package app.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.channels.MainViewModel
import app.dialog.AlertDialogBuilder
import app.permission.getIntPref
import app.permission.setIntPref
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.slider.Slider
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class ColorPickerDialogFragment : DialogFragment(), Slider.OnChangeListener {

    val viewModel: MainViewModel by activityViewModels()

    private lateinit var colorView: ShapeableImageView
    private lateinit var redSlider: Slider
    private lateinit var greenSlider: Slider
    private lateinit var blueSlider: Slider
    private lateinit var alphaSlider: Slider

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.fragment_color_picker, null)
        colorView = view.findViewById(R.id.color_view)

        // Throws if prefKey is missing; a missing defaultColor reads as 0.
        val prefKey = requireArguments().getString("prefKey")!!
        val defaultColor = requireArguments().getInt("defaultColor")
        val currentColor = requireContext().getIntPref(prefKey, defaultColor)

        with(view) {
            redSlider = findViewById(R.id.slider_red)
            greenSlider = findViewById(R.id.slider_green)
            blueSlider = findViewById(R.id.slider_blue)
            alphaSlider = findViewById(R.id.slider_alpha)
        }
        // Splits the color into 0–255 channels: 0x80FF0000 gives alpha 128, red 255, green 0 and
        // blue 0.
        with(currentColor) {
            redSlider.value = Color.red(this).toFloat()
            greenSlider.value = Color.green(this).toFloat()
            blueSlider.value = Color.blue(this).toFloat()
            alphaSlider.value = Color.alpha(this).toFloat()
        }
        // Listeners are added only after the values are seeded, so seeding does not call
        // onValueChange.
        with(redSlider) {
            addOnChangeListener(this@ColorPickerDialogFragment)
        }
        with(greenSlider) {
            addOnChangeListener(this@ColorPickerDialogFragment)
        }
        with(blueSlider) {
            addOnChangeListener(this@ColorPickerDialogFragment)
        }
        with(alphaSlider) {
            addOnChangeListener(this@ColorPickerDialogFragment)
        }

        colorView.setBackgroundColor(currentColor)

        return AlertDialogBuilder(requireContext()).apply {
            setView(view)
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.save) { _, _ ->
                lifecycleScope.launch {
                    // currentColor() here calls the method and reads the sliders at click time,
                    // not the stored value captured above; applyWidgetBehavior runs only after the
                    // write finishes.
                    requireContext().setIntPref(prefKey, currentColor())
                    viewModel.applyWidgetBehavior()
                }
            }
        }.create()
    }

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        val currentColor = currentColor()
        colorView.setBackgroundColor(currentColor)
    }

    /** The color the sliders show now. */
    fun selectedColor(): Int = currentColor()

    private fun currentColor(): Int {
        val alpha = alphaSlider.value.toInt()
        val red = redSlider.value.toInt()
        val green = greenSlider.value.toInt()
        val blue = blueSlider.value.toInt()
        // toInt truncates any fractional slider value, and Color.argb takes alpha first.
        return Color.argb(alpha, red, green, blue)
    }
}
