/*
 * Shows nine child items inside one row, each in its own frame. On every bind, onBind first makes
 * sure each child has a cached ViewHolder, creating it through viewCreator only the first time. It
 * then moves that holder's view into the matching frame of the row being bound, and finally lets
 * each child bind its own holder. The cached holders live as long as this item does, so whichever
 * row binds this item reuses the same child views instead of inflating new ones. Creation and
 * attachment must finish before the child onBind calls, which rely on all nine holders being set.
 */
package net.obnevik.ui.items

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.databinding.ItemCalibrationBinding

/*
 * Item with 9 positions; every position holds its own child item,
 * shown in its own frame
 */
class ItemCalibration(private val item0: BaseHolder,
                      private val item1: BaseHolder,
                      private val item2: BaseHolder,
                      private val item3: BaseHolder,
                      private val item4: BaseHolder,
                      private val item5: BaseHolder,
                      private val item6: BaseHolder,
                      private val item7: BaseHolder,
                      private val item8: BaseHolder) : BaseHolder(12) {

    /**
     * Starts at 0, and nothing in this class changes it.
     */
    override var id: Long = 0


    /**
     * Each cache is null until the first onBind fills it, and this class never clears it, so a
     * child keeps one ViewHolder for the life of this item.
     */
    private var holder0: RecyclerView.ViewHolder? = null
    private var holder1: RecyclerView.ViewHolder? = null
    private var holder2: RecyclerView.ViewHolder? = null
    private var holder3: RecyclerView.ViewHolder? = null
    private var holder4: RecyclerView.ViewHolder? = null
    private var holder5: RecyclerView.ViewHolder? = null
    private var holder6: RecyclerView.ViewHolder? = null
    private var holder7: RecyclerView.ViewHolder? = null
    private var holder8: RecyclerView.ViewHolder? = null

    /**
     * Child holders are created only on the first bind of this item; later binds reuse them and
     * move their views into the bound row's frames, replacing what those frames held.
     */
    override fun onBind(holder: RecyclerView.ViewHolder) {

        (holder as CustomViewHolder).run {

            // On the first bind the holder is created with frame0 as the parent argument and
            // item0's type; later binds skip creation.
            if (this@ItemCalibration.holder0 == null) {
                this@ItemCalibration.holder0 = viewCreator(binding.frame0, item0.itemType)
            }
            // This runs on every bind, not just the first, because a later bind may hand in a
            // different row whose frame does not yet hold this view; attach moves it over.
            attach(binding.frame0, this@ItemCalibration.holder0!!.itemView)
            if (this@ItemCalibration.holder1 == null) {
                this@ItemCalibration.holder1 = viewCreator(binding.frame1, item1.itemType)
            }
            attach(binding.frame1, this@ItemCalibration.holder1!!.itemView)
            if (this@ItemCalibration.holder2 == null) {
                this@ItemCalibration.holder2 = viewCreator(binding.frame2, item2.itemType)
            }
            attach(binding.frame2, this@ItemCalibration.holder2!!.itemView)
            if (this@ItemCalibration.holder3 == null) {
                this@ItemCalibration.holder3 = viewCreator(binding.frame3, item3.itemType)
            }
            attach(binding.frame3, this@ItemCalibration.holder3!!.itemView)
            if (this@ItemCalibration.holder4 == null) {
                this@ItemCalibration.holder4 = viewCreator(binding.frame4, item4.itemType)
            }
            attach(binding.frame4, this@ItemCalibration.holder4!!.itemView)
            if (this@ItemCalibration.holder5 == null) {
                this@ItemCalibration.holder5 = viewCreator(binding.frame5, item5.itemType)
            }
            attach(binding.frame5, this@ItemCalibration.holder5!!.itemView)
            if (this@ItemCalibration.holder6 == null) {
                this@ItemCalibration.holder6 = viewCreator(binding.frame6, item6.itemType)
            }
            attach(binding.frame6, this@ItemCalibration.holder6!!.itemView)
            if (this@ItemCalibration.holder7 == null) {
                this@ItemCalibration.holder7 = viewCreator(binding.frame7, item7.itemType)
            }
            attach(binding.frame7, this@ItemCalibration.holder7!!.itemView)
            if (this@ItemCalibration.holder8 == null) {
                this@ItemCalibration.holder8 = viewCreator(binding.frame8, item8.itemType)
            }
            attach(binding.frame8, this@ItemCalibration.holder8!!.itemView)
        }

        // The cast above throws for any holder that is not a CustomViewHolder, so these calls are
        // reached only after all nine caches are set, and the !! cannot fail here.
        item0.onBind(holder0!!)
        item1.onBind(holder1!!)
        item2.onBind(holder2!!)
        item3.onBind(holder3!!)
        item4.onBind(holder4!!)
        item5.onBind(holder5!!)
        item6.onBind(holder6!!)
        item7.onBind(holder7!!)
        item8.onBind(holder8!!)

    }

    /**
     * When the child already sits in this frame, nothing changes. Otherwise it is detached from
     * its old parent, the frame is emptied and the child is added. The detach must come first,
     * since Android's addView throws when the view still has a parent.
     */
    private fun attach(frame: ViewGroup, child: View) {
        if (child.parent === frame) return
        (child.parent as? ViewGroup)?.removeView(child)
        frame.removeAllViews()
        frame.addView(child)
    }

    /**
     * bind looks up frame0 to frame8 in the given view, so the view must have the layout that
     * ItemCalibrationBinding was generated from.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemCalibrationBinding = ItemCalibrationBinding.bind(view)
    }
}
