/*
 * Shows the photo attached to a survey point or multipoint and lets the user rotate it, draw on
 * it, save it to the project or delete it. onCreate loads one of two images into imageBitmap: a
 * photo just taken, read from PhotoUtil.currentPhotoPath, or the picture path stored on the record
 * found by imageId. Rotating and merging a drawing each replace imageBitmap and redraw the image
 * view. Strokes stay in a separate paint layer until they are accepted or saved. The isMultiPoint
 * flag picks the multipoint or the point accessor in every storage call.
 */
package net.ralnetra.raysurvey.photo

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import java.io.File
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogPhotoBinding
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastShort

/**
 * imageId names a multipoint when isMultiPoint is true and a point otherwise. onNew gets that pair
 * when the user asks for a new photo, and the dialog then closes.
 */
class PhotoDialog(
    val mContext: Context,
    var isTaken: Boolean = false,
    val imageId: Long,
    val isMultiPoint: Boolean,
    val storage: StorageManager,
    val onNew: (Long, Boolean) -> Unit
) : Dialog(mContext, R.style.ResponsiveDialogTheme), Toolbar.OnMenuItemClickListener {

    private lateinit var binding: DialogPhotoBinding
    /**
     * Holds the image as currently edited, including rotations and merged strokes. Null means
     * there is no photo, which the draw, save and delete actions check.
     */
    private var imageBitmap: Bitmap? = null
    /**
     * Only set from the project record, so it stays null when isTaken. Deleting then removes no
     * file.
     */
    private var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPhotoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setName()

        // isTaken means a photo was just captured; otherwise the picture already stored for the
        // point is shown.
        if (isTaken)
            setPic()
        else {
            if (isMultiPoint)
                imagePath = storage.project.getMultipointById(imageId)?.pictureURI
            else
                imagePath = storage.project.getPointById(imageId)?.pictureURI

            // When the record has no picture, the image view stays empty and imageBitmap stays
            // null.
            if (imagePath != null)
                loadImageFromPath()
        }

        binding.buttonBack.setOnClickListener { dismiss() }
        binding.bottomAppBar.setOnMenuItemClickListener(this)

        binding.fabAddNew.setOnClickListener {
            onNew(imageId, isMultiPoint)
            dismiss()
        }
        // Hides the drawing layer and drops its strokes; imageBitmap is untouched.
        binding.btnDiscard.setOnClickListener {
            binding.drawView.visibility = View.GONE
            binding.paint.clear()
        }
        binding.btnUndo.setOnClickListener {
            binding.paint.undo()
        }
        binding.btnAccept.setOnClickListener {
            mergePhotoWithPainting()
        }

        binding.btnColor.setOnClickListener {
            showColorDialog(binding.paint.getColor()) { selectedColor ->
                binding.paint.setColor(selectedColor)
                binding.btnColor.backgroundTintList = ColorStateList.valueOf(selectedColor)
            }
        }

        binding.btnRotate.setOnClickListener {
            // Each press turns the image another 90 degrees, so four presses restore the start
            // orientation. Without a bitmap nothing changes.
            imageBitmap = imageBitmap?.let { with(PhotoUtil) { it.rotate(90.0f) } };
            binding.image.setImageBitmap(imageBitmap)
        }

        binding.btnHelp.setOnClickListener {
            startHelpActivity(context, "help-photo")
        }
    }

    /**
     * Merges only when strokes exist and a photo is loaded; otherwise the drawing layer is left as
     * it is.
     */
    private fun mergePhotoWithPainting() {
        if (binding.paint.hasPainting() && imageBitmap != null) {
            val drawnBitmap = binding.paint.getBitmap()
            // The overlaid result replaces imageBitmap, so later rotations and saves include the
            // strokes.
            imageBitmap = PhotoUtil.overlay(imageBitmap!!, drawnBitmap)
            binding.image.setImageBitmap(imageBitmap)
            binding.drawView.visibility = View.GONE
            binding.paint.clear()
        }
    }

    private fun setName() {
        if (isMultiPoint) {
            binding.name.text = storage.project.getMultipointById(imageId)?.name
        } else
            binding.name.text = storage.project.getPointById(imageId)?.name
    }

    private fun loadImageFromPath() {
        if (imagePath != null) {
            val imgFile = File(imagePath!!)
            val bmOptions = BitmapFactory.Options()

            val bitmap: Bitmap?

            bitmap = BitmapFactory.decodeFile(imgFile.absolutePath, bmOptions)
            // decodeFile returns null for an unreadable file, which clears both imageBitmap and
            // the view.
            imageBitmap = bitmap
            binding.image.setImageBitmap(bitmap)
        }
    }

    /**
     * Clears the picture reference on the record before removing the file, then resets both
     * fields. It is reached only through the confirmation in delete.
     */
    private fun deleteImage() {
        binding.image.setImageBitmap(null)
        if (isMultiPoint)
            storage.project.updateMultiPointPicture(imageId, null)
        else
            storage.project.updatePointPicture(imageId, null)

        if (imagePath != null) {
            val imgFile = File(imagePath!!)
            imgFile.delete()
        }
        imageBitmap = null
        imagePath = null

        showToast(mContext, R.string.deleted_success, Toasty.Type.SUCCESS)
    }

    private fun setPic() {

        val bmOptions = BitmapFactory.Options()
        // Decodes at half width and height, e.g. 4000x3000 becomes 2000x1500, a quarter of the
        // pixels.
        bmOptions.inSampleSize = 2

        val bitmap: Bitmap?
        bitmap = BitmapFactory.decodeFile(PhotoUtil.currentPhotoPath, bmOptions)

        // A failed decode leaves any earlier bitmap in place.
        if (bitmap != null) {
            imageBitmap = bitmap
            binding.image.setImageBitmap(bitmap)
        }

        // Runs whether or not decoding succeeded.
        PhotoUtil.resetFolder()
    }

    /**
     * selected runs only for the positive button; cancel just closes the picker.
     */
    private fun showColorDialog(color: Int, selected: (Int) -> Unit) {
        ColorPickerDialogBuilder
            .with(context)
            .setTitle(R.string.choose_color)
            .initialColor(color)
            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
            .density(12)
            .setPositiveButton(R.string.ok) { d, newColor, allColors ->
                selected(newColor)
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
            }
            .build().show()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.menu_delete -> delete()
            R.id.menu_draw ->
                if (imageBitmap == null)
                    toastShort(mContext, R.string.not_exist_photo_for_edit, Toasty.Type.INFO)
                else
                    binding.drawView.visibility = View.VISIBLE
            R.id.menu_save -> save()
        }
        // Every item counts as handled, including ids not listed above.
        return true
    }

    private fun save() {
        mergePhotoWithPainting()
        // The empty string marks "nothing saved", both when there is no photo and when saveImage
        // yields no path.
        val resultPath = if (imageBitmap != null) {
            PhotoUtil.saveImage(imageBitmap!!, storage.project, imageId, isMultiPoint)
        } else
            ""

        // The record only takes a non-empty path, and the dialog closes only after a successful
        // save.
        if (resultPath.isNotEmpty()) {
            if (this.isMultiPoint)
                storage.project.updateMultiPointPicture(imageId, resultPath)
            else
                storage.project.updatePointPicture(imageId, resultPath)

            toastShort(mContext, R.string.picture_saved_successfully, Toasty.Type.SUCCESS)
            dismiss()
        } else
            toastShort(mContext, R.string.not_exist_photo_for_save, Toasty.Type.INFO)
    }

    /**
     * Asks for confirmation first; only the first button deletes, and either button closes the
     * confirmation.
     */
    private fun delete() {
        if (imageBitmap != null) {
            val customDialog = CustomDialog(mContext, R.string.confirm, mode = CustomDialog.DialogMode.ALERT)
            customDialog.addItem(
                ItemTextView(
                    mContext.getString(R.string.do_you_want_delete)
                )
            )
            customDialog.addItem(
                ItemButtons(
                    mContext.getString(R.string.yes),
                    mContext.getString(R.string.no),
                    onClickListener = View.OnClickListener {
                        if (it.id == R.id.item_btn1) {
                            deleteImage()
                            // Also drops pending strokes so no drawing remains over the removed
                            // photo.
                            binding.paint.clear()
                            binding.drawView.visibility = View.GONE
                        }
                        customDialog.dismiss()
                    }
                )
            )
            customDialog.show()

        } else
            toastShort(mContext, R.string.not_exist_photo_for_delete, Toasty.Type.INFO)
    }
}
