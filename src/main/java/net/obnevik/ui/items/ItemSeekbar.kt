package net.obnevik.ui.items

import android.view.View
import android.widget.SeekBar

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemSeekbarBinding

/**
 * A class to manage seekbars
 *
 * @param title to be displayed above the seekbar
 * @param progress the current seekbar progress
 * @param max the maximum possible value of the progress bar
 * @param listener a [SeekBar.OnSeekBarChangeListener] with the desired actions to perform.
 * When null, a default listener keeps the progress and its label up to date.
 */
class ItemSeekbar(
  var title: String, var progress: Int, var max: Int,
  var listener: SeekBar.OnSeekBarChangeListener? = null
) :
  BaseHolder(16) {

  override var id: Long = 0

  /**
   * set a new progress value for the seekbar
   */
  fun setProgress(progress: Int): ItemSeekbar {
    this.progress = progress
    return this
  }

  /**
   * set a new onChangeListener for this seekbar
   */
  fun setListener(listener: SeekBar.OnSeekBarChangeListener?): ItemSeekbar {
    this.listener = listener
    return this
  }

  /**
   * set a new text title
   */
  fun setTitle(title: String): ItemSeekbar {
    this.title = title
    return this
  }

  override fun onBind(holder: RecyclerView.ViewHolder) {
    holder as CustomViewHolder
    holder.binding.itemTitle.text = title
    // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, e.g. progress 12 gives
    // "12 Px".
    holder.binding.textProgress.text = String.format(Locale.ENGLISH, "%d Px", progress)
    holder.binding.itemSeekbar.setOnSeekBarChangeListener(null)
    holder.binding.itemSeekbar.max = max
    holder.binding.itemSeekbar.progress = progress
    // The listener is set on every bind because a recycled SeekBar may still hold another item's
    // listener.
    if (listener != null) {
      // A caller-supplied listener replaces the default one, so this class no longer updates
      // progress or the label.
      holder.binding.itemSeekbar.setOnSeekBarChangeListener(listener)
    } else {
      // The default listener writes the value back into this item, so a later rebind shows the
      // dragged position. It updates the label through the captured holder.
      holder.binding.itemSeekbar.setOnSeekBarChangeListener(object :
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
          setProgress(progress)
          holder.binding.textProgress.text = String.format(Locale.ENGLISH, "%d Px", progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
      })
    }
  }

  class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val binding = ItemSeekbarBinding.bind(view)
  }
}
