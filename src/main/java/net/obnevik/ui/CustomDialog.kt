/*
 * Shows a list of BaseHolder items through one DataAdapter, either as a vertical list or as a
 * grid, under a title whose background colour follows a DialogMode. Constructor values are stored,
 * and onCreate applies them: it inflates the binding, finds the list and help button, picks a
 * layout manager, sets the window's position and dimming by theme, and colours the title. Before
 * onCreate, mList and btnHelp are null, so calls that go through them do nothing silently. Item
 * calls pass through to the adapter, and key and start/stop events go to optional listeners.
 */
package net.obnevik.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.databinding.CustomDialogBinding

/**
 * Custom dialog
 */
class CustomDialog(
  private val mContext: Context,
  titleResId: Int = 0,
  private val themeResId: Int = R.style.DialogTheme,
  titleText: String? = null,
  stackFromEnd: Boolean = false,
  private val isGrid: Boolean = false,
  private val spanCount: Int = 0,
  private val layoutDirection: Int? = null,
  dialogMode: DialogMode? = null,
  private val isRecyclable: Boolean = true,
  private val onHelpRequest: (() -> Unit)? = null,
  mode: DialogMode? = null
) : Dialog(mContext, themeResId) {

  /**
   * dialogMode wins over mode, which wins over NORMAL; for example dialogMode null with mode ALERT
   * gives ALERT.
   */
  private val dialogMode: DialogMode = dialogMode ?: mode ?: DialogMode.NORMAL

  enum class DialogMode {
    NORMAL,
    WARNING,
    ALERT,
    SUCCESS
  }

  interface KeyManager {
    fun onKeyDown(keyCode: Int, event: KeyEvent)
    fun onKeyUp(keyCode: Int, event: KeyEvent)
  }

  interface DialogListener {
    fun onStartDialog()
    fun onStopDialog()
  }

  lateinit var binding: CustomDialogBinding

  private var keyManager: KeyManager? = null
  private var dialogListener: DialogListener? = null

  /**
   * Read once at construction; onCreate sets or clears FLAG_KEEP_SCREEN_ON from it.
   */
  private val displayAlwaysOn = mContext.getSharedPreferences("RaySurvey", Context.MODE_PRIVATE)
    .getBoolean("KEY_DISPLAY_ALWAYS_ON", false)

  val adapter = DataAdapter(isRecyclable = isRecyclable)
  /**
   * Set in onCreate and reset to null by dismiss, after which clearFocus does nothing.
   */
  private var mList: RecyclerView? = null
  /**
   * Mirrors setCancelable for onBackPressed; starts true.
   */
  private var mCancelable = true
  private var stackFromEnd: Boolean = stackFromEnd

  /**
   * Null until onCreate, so setOnRequestHelp before that has no effect.
   */
  private var btnHelp: ImageButton? = null

  /**
   * titleText wins when non-null. Otherwise a non-zero titleResId is resolved here, at
   * construction, so it must name a string resource.
   */
  private var title: String? = titleText ?: if (titleResId != 0) mContext.getString(titleResId) else null

  init {
    this.setCanceledOnTouchOutside(false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (displayAlwaysOn) {
      window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    binding = CustomDialogBinding.inflate(layoutInflater)
    setContentView(binding.root)

    layoutDirection?.let { window?.decorView?.layoutDirection = it }

    mList = findViewById(R.id.listView)
    btnHelp = findViewById(R.id.btn_help)

    // Without onHelpRequest the button keeps the visibility from the layout.
    if (onHelpRequest != null) {
      btnHelp?.visibility = View.VISIBLE
      btnHelp?.setOnClickListener { onHelpRequest.invoke() }
    }

    mList?.setHasFixedSize(true)
    mList?.adapter = adapter
    if (isGrid) {
      // GridLayoutManager rejects a span count below 1, so isGrid needs spanCount of at least 1.
      // The default of 0 only suits the linear list.
      // GridLayoutManager does not support stackFromEnd, so the flag applies to the linear list only.
      mList?.layoutManager = GridLayoutManager(mContext, spanCount)
    } else {
      mList?.layoutManager = LinearLayoutManager(mContext).also {
        it.stackFromEnd = stackFromEnd
      }
    }

    // The title reaches the view only here, so setTitle after onCreate does not change what is
    // shown.
    title?.let { findViewById<TextView>(R.id.title)?.text = it }

    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)

    // Runs for every theme except ResponsiveDialogTheme, including the default DialogTheme.
    if (themeResId != R.style.ResponsiveDialogTheme) {
      // centre the dialog and drop the dimmed background
      val wl = window?.attributes
      wl?.gravity = Gravity.CENTER
      wl?.let { it.flags = it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv() }
      // The edited attributes are assigned back to the window so the new gravity and flags take
      // effect.
      window?.attributes = wl
    }

    // NORMAL falls to else and keeps the layout's title background.
    when (dialogMode) {
      DialogMode.WARNING -> binding.title.setBackgroundColor(
        ResourcesCompat.getColor(
          context.resources,
          R.color.warning_color,
          null
        )
      )

      DialogMode.ALERT -> binding.title.setBackgroundColor(
        ResourcesCompat.getColor(
          context.resources,
          R.color.error_color,
          null
        )
      )

      DialogMode.SUCCESS -> binding.title.setBackgroundColor(
        ResourcesCompat.getColor(
          context.resources,
          R.color.success_color,
          null
        )
      )

      else -> {}
    }
  }

  /**
   * When not cancelable, back does nothing.
   */
  override fun onBackPressed() {
    if (mCancelable) {
      dismiss()
    }
  }

  override fun setCancelable(flag: Boolean) {
    super.setCancelable(flag)
    mCancelable = flag
  }

  /**
   * A failing super.show is logged instead of thrown, and the dialog does not appear.
   */
  override fun show() {
    try {
      super.show()
    } catch (e: Exception) {
      Log.e("custom-dialog", e.message.toString())
    }
  }

  fun setTitle(title: String?) {
    this.title = title
  }

  fun setOnRequestHelp(onHelpRequest: () -> Unit) {
    btnHelp?.visibility = View.VISIBLE
    btnHelp?.setOnClickListener { onHelpRequest.invoke() }
  }

  override fun setTitle(titleId: Int) {
    this.title = "${mContext.getText(titleId)}"
  }

  /**
   * Returns the adapter's result, or -1 for a null item without touching the adapter.
   */
  fun addItem(item: BaseHolder?): Int {
    return if (item != null) {
      adapter.addItem(item)
    } else {
      -1
    }
  }

  fun addItem(item: BaseHolder?, pos: Int): Int {
    return if (item != null) {
      adapter.addItem(item, pos)
    } else {
      -1
    }
  }

  /**
   * Focus is cleared before the adapter drops the row.
   */
  fun removeItem(index: Int) {
    clearFocus()
    adapter.removeItem(index)
  }

  fun getItem(position: Int) = adapter.getItem(position)

  fun notifyDataSetChanged() {
    adapter.notifyDataSetChanged()
  }

  /**
   * Redraws one row after its holder has changed, without rebinding the whole list.
   */
  fun notifyItemChanged(position: Int) {
    adapter.notifyItemChanged(position)
  }

  fun getItemCount(): Int {
    return adapter.itemCount
  }

  val itemCount: Int @JvmName("itemCount") get() = adapter.itemCount

  /**
   * Reads binding, so dismissing before onCreate throws UninitializedPropertyAccessException.
   */
  override fun dismiss() {
    adapter.clear()
    mList = null
    hideKeyboard(this.context, binding.root)
    super.dismiss()
  }

  private fun clearFocus() {
    mList?.clearFocus()
  }

  fun removeItemById(id: Long) {
    // A negative position means no match, and nothing is removed.
    val position = adapter.getItemPositionById(id)
    if (position >= 0) {
      adapter.removeItem(position)
    }
  }

  override fun onStop() {
    super.onStop()
    dialogListener?.onStopDialog()
  }

  override fun onStart() {
    super.onStart()
    dialogListener?.onStartDialog()
  }

  fun addKeyListener(keyManager: KeyManager?) {
    this.keyManager = keyManager
  }

  /**
   * With a key manager set, every key event is consumed, so Dialog's own handling, including
   * back-key dismissal, is skipped.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    keyManager?.let {
      it.onKeyDown(keyCode, event)
      return true
    }
    return super.onKeyDown(keyCode, event)
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
    keyManager?.let {
      it.onKeyUp(keyCode, event)
      return true
    }
    return super.onKeyUp(keyCode, event)
  }

  /**
   * Called back from onStart and onStop after the Dialog's own handling.
   */
  fun setDialogListener(listener: DialogListener?) {
    this.dialogListener = listener
  }
}
