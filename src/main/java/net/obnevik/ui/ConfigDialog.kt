/*
 * Shows a titled list of BaseHolder items in a vertical RecyclerView backed by one DataAdapter,
 * with a back button, a save button, an optional help button and a bottom app bar menu.
 * Constructor arguments and setters only store values, and onCreate, which Dialog runs on first
 * show, inflates the binding and copies them into the views. Members that read binding (addMenu,
 * setOnRequestHelp, dismiss) therefore need onCreate to have run first. Item calls pass through to
 * the adapter, and key and start/stop events go to optional listeners.
 */
package net.obnevik.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import net.obnevik.ui.databinding.ConfigDialogBinding

/**
 * Custom dialog
 */
class ConfigDialog(
  private val mContext: Context,
  titleResId: Int = 0,
  titleText: String? = null,
  stackFromEnd: Boolean = false,
  private val layoutDirection: Int? = null,
  private val onHelpRequest: (() -> Unit)? = null,
  @set:JvmName("onSave") var onSave: (() -> Unit)? = null,
  private val isRecyclable: Boolean = true,
  @set:JvmName("onDissMissing") var onDissMissing: (() -> Unit)? = null
) : Dialog(mContext, R.style.ResponsiveDialogTheme), Toolbar.OnMenuItemClickListener {

  fun setOnSave(onSave: (() -> Unit)?) { this.onSave = onSave }

  fun setOnDissMissing(onDissMissing: (() -> Unit)?) { this.onDissMissing = onDissMissing }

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

  /**
   * Assigned in onCreate; any read before that throws UninitializedPropertyAccessException.
   */
  lateinit var binding: ConfigDialogBinding

  private var keyManager: KeyManager? = null
  private var dialogListener: DialogListener? = null

  /**
   * Menu item id to click handler, filled by addMenu and read by onMenuItemClick.
   */
  private val menuItemEvent = HashMap<Int, (() -> Unit)>()

  /**
   * Read once at construction, so a preference change does not reach a dialog that already exists.
   */
  private val displayAlwaysOn = context.getSharedPreferences("RaySurvey", Context.MODE_PRIVATE)
    .getBoolean("KEY_DISPLAY_ALWAYS_ON", false)

  val adapter = DataAdapter(isRecyclable = isRecyclable)
  /**
   * Mirrors the flag given to setCancelable so onBackPressed can consult it; starts true.
   */
  private var mCancelable = true
  private var stackFromEnd: Boolean = stackFromEnd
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

    binding = ConfigDialogBinding.inflate(layoutInflater)

    if (displayAlwaysOn) {
      window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    setContentView(binding.root)

    // A null direction leaves the one the window already has.
    layoutDirection?.let { window?.decorView?.layoutDirection = it }

    if (onHelpRequest != null) {
      binding.btnHelp.visibility = View.VISIBLE
      binding.btnHelp.setOnClickListener { onHelpRequest.invoke() }
    }

    binding.recyclerView.setHasFixedSize(true)
    binding.recyclerView.adapter = adapter
    binding.recyclerView.layoutManager = LinearLayoutManager(mContext).also {
      // With stackFromEnd true the list fills from the bottom of the view.
      it.stackFromEnd = this.stackFromEnd
    }
    // The stored title reaches the view only here; a null title keeps the layout's text.
    title?.let { binding.title.text = it }

    binding.buttonBack.setOnClickListener {
      dismiss()
    }

    // With no onSave set the button does nothing, and it never dismisses.
    binding.fabSave.setOnClickListener {
      onSave?.invoke()
    }

    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)

    binding.bottomAppBar.setOnMenuItemClickListener(this)
  }

  /**
   * Reads binding, so call after onCreate. Ids come from menuItemEvent.size: the first item gets
   * 0, the second 1, so ids stay distinct because entries are only added.
   */
  fun addMenu(titleResId: Int, showAlways: Boolean, onClick: () -> Unit) {
    // the item id is the index in menuItemEvent, used to look up the click handler
    val item = binding.bottomAppBar.menu.add(0, menuItemEvent.size, 0, titleResId)
    if (showAlways) {
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
    menuItemEvent[item.itemId] = onClick
  }

  /**
   * When not cancelable, back does nothing; otherwise it goes through dismiss, so onDissMissing
   * runs.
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

  override fun show() {
    // A failing super.show is logged instead of thrown, and the dialog does not appear.
    try {
      super.show()
    } catch (e: Exception) {
      Log.e("custom-dialog", e.message.toString())
    }
  }

  fun setTitle(title: String?) {
    this.title = title
  }

  /**
   * Reads binding, so it needs onCreate to have run.
   */
  fun setOnRequestHelp(onHelpRequest: () -> Unit) {
    binding.btnHelp.visibility = View.VISIBLE
    binding.btnHelp.setOnClickListener { onHelpRequest.invoke() }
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

  fun removeItem(index: Int) {
    // Focus is cleared before the adapter drops the row.
    clearFocus()
    adapter.removeItem(index)
  }

  fun getItem(position: Int) = adapter.getItem(position)

  fun notifyDataSetChanged() {
    adapter.notifyDataSetChanged()
  }

  fun getItemCount(): Int {
    return adapter.itemCount
  }

  val itemCount: Int @JvmName("itemCount") get() = adapter.itemCount

  /**
   * Index 0 to itemCount - 1; mapNotNull drops positions where getItem gives null.
   */
  val items: List<BaseHolder> get() = (0 until adapter.itemCount).mapNotNull { adapter.getItem(it) }

  /**
   * The adapter is emptied and onDissMissing runs before super.dismiss, while the dialog is still
   * showing.
   */
  override fun dismiss() {
    adapter.clear()
    binding.recyclerView.removeAllViews()
    hideKeyboard(this.context, binding.root)
    onDissMissing?.invoke()
    super.dismiss()
  }

  private fun clearFocus() {
    binding.recyclerView.clearFocus()
  }

  fun removeItemById(id: Long) {
    // A negative position means no match, and nothing is removed; unlike removeItem this does not
    // clear focus.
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

  fun setDialogListener(listener: DialogListener?) {
    this.dialogListener = listener
  }

  override fun onMenuItemClick(item: MenuItem): Boolean {
    // An id with no handler does nothing but is still reported as handled.
    menuItemEvent[item.itemId]?.invoke()
    return true
  }
}
