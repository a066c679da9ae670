/*
 * Builds and shows styled Toasts by inflating a custom layout. The layout gets a frame drawable,
 * optionally tinted with a color, and an optional icon tinted to the text color. The show
 * overloads turn a Type into an icon, a frame color and a text color. The public custom overloads
 * resolve string, drawable and color resources, then meet in one private builder that does all the
 * view work. Object-wide settings for text size, icon tinting and queueing are read on every
 * build, and lastToast carries the previous toast between builds.
 */
package net.obnevik.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

/**
 * Styled toasts built on the default Toast: a tinted frame, an optional icon and colored text.
 * Supported types: `NORMAL`, `SUCCESS`, `ERROR`, `INFO` and `WARNING`.
 */
object Toasty {
    /**
     * These equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so they pass straight into
     * Toast.makeText.
     */
    const val LENGTH_SHORT = 0
    const val LENGTH_LONG = 1

    /**
     * Each entry pairs a frame color resource, an optional icon resource and a text color
     * resource. A null icon makes show hide the icon view.
     */
    enum class Type(private val colorRes: Int, @DrawableRes val iconResId: Int?, @ColorRes val standardTextColor: Int) {
        NORMAL(R.color.normalColor, null, R.color.default_text_color),
        SUCCESS(R.color.success_color, R.drawable.ic_check, R.color.default_text_color),
        ERROR(R.color.error_color, R.drawable.ic_clear, R.color.default_text_color),
        INFO(R.color.info_color, R.drawable.ic_info_outline, R.color.default_text_color),
        WARNING(R.color.warning_color, R.drawable.ic_error_outline, R.color.black_text_color);

        /**
         * Still a resource id, so callers resolve it with getColor before use.
         */
        @get:ColorRes
        val color: Int
            get() = colorRes
    }

    //region variables
    private var textSize: Int = 16
    /**
     * When true, icons are filled with the text color instead of keeping their own colors.
     */
    private var tintIcon = true
    private var allowQueue = true
    /**
     * Only written while allowQueue is false.
     */
    private var lastToast: Toast? = null
    //endregion
    //region show method
    fun show(context: Context, @StringRes message: Int, type: Type, duration: Int = LENGTH_SHORT): Unit {
        // Resolves the string, then calls the CharSequence overload, whose parameter order puts
        // duration before type.
        val messageToShow = context.getString(message)
        show(context, messageToShow, duration, type)
    }

    fun show(context: Context, message: String, type: Type, duration: Int = LENGTH_SHORT): Unit {
        show(context, message, duration, type)
    }

    /**
     * The frame is always tinted with the type color here. withIcon follows the type, so NORMAL,
     * whose icon is null, shows text only.
     */
    fun show(context: Context, message: CharSequence, duration: Int, type: Type): Unit = custom(
        context, message, type.iconResId?.let { getDrawable(context, it) }, type.color.getColor(context),
        type.standardTextColor.getColor(context),
        duration, withIcon = type.iconResId != null, shouldTint = true).show()
    //endregion
    //region custom methods
    fun custom(context: Context, @StringRes message: Int, icon: Drawable?, duration: Int,
               withIcon: Boolean): Toast = custom(
        context, context.getString(message), icon, -1,
        R.color.default_text_color.getColor(context), duration, withIcon, shouldTint = false)

    /**
     * The -1 tint color is never used, because shouldTint is false and the plain frame is loaded
     * instead.
     */
    fun custom(context: Context, message: CharSequence, icon: Drawable?, duration: Int,
               withIcon: Boolean): Toast = custom(
        context, message, icon, -1,
        R.color.default_text_color.getColor(context), duration, withIcon, shouldTint = false)

    /**
     * Message, icon and tint color come from resource ids, and the text color is fixed to
     * default_text_color.
     */
    fun custom(context: Context, @StringRes message: Int, @DrawableRes iconRes: Int, @ColorRes tintColorRes: Int,
               duration: Int, withIcon: Boolean, shouldTint: Boolean): Toast = custom(
        context, context.getString(message), getDrawable(context, iconRes), tintColorRes.getColor(context),
        R.color.default_text_color.getColor(context), duration, withIcon,
        shouldTint)

    fun custom(context: Context, message: CharSequence, @DrawableRes iconRes: Int, @ColorRes tintColorRes: Int,
               duration: Int, withIcon: Boolean, shouldTint: Boolean): Toast = custom(
        context, message, getDrawable(context, iconRes),
        tintColorRes.getColor(context), R.color.default_text_color.getColor(context), duration, withIcon, shouldTint)

    fun custom(context: Context, @StringRes message: Int, icon: Drawable?, @ColorRes tintColorRes: Int,
               duration: Int, withIcon: Boolean, shouldTint: Boolean): Toast = custom(
        context, context.getString(message), icon,
        tintColorRes.getColor(context), R.color.default_text_color.getColor(context), duration, withIcon,
        shouldTint)

    /**
     * This is the only public overload that lets the caller choose the text color.
     */
    fun custom(context: Context, @StringRes message: Int, icon: Drawable?, @ColorRes tintColorRes: Int,
               @ColorRes textColorRes: Int, duration: Int, withIcon: Boolean,
               shouldTint: Boolean): Toast = custom(
        context, context.getString(message), icon,
        tintColorRes.getColor(context), textColorRes.getColor(context), duration, withIcon,
        shouldTint)

    /**
     * makeText with empty text only supplies a Toast with the requested duration. Its default view
     * is replaced by the inflated layout below.
     */
    private fun custom(context: Context, message: CharSequence, icon: Drawable?, @ColorInt tintColor: Int,
                       @ColorInt textColor: Int, duration: Int, withIcon: Boolean,
                       shouldTint: Boolean): Toast = Toast.makeText(context, "", duration).apply {
        // Inflated with no parent, so the root layout params from the XML are not applied.
        val currentLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.toast_layout, null)
        // A layout without these ids throws here, at build time.
        val toastIconView = currentLayout.findViewById<ImageView>(R.id.toast_icon)!!
        val toastTextView = currentLayout.findViewById<TextView>(R.id.toast_text)!!

        // For example, show passes shouldTint true, giving a frame tinted with the type color. The
        // custom overloads that take no tint color pass false and get the untinted frame.
        val drawableFrame = if (shouldTint) {
            tint9PatchDrawableFrame(context, tintColor)
        } else {
            getDrawable(context, R.drawable.toast_frame)
        }
        setBackground(currentLayout, drawableFrame)

        if (withIcon) {
            // withIcon true requires a non-null icon; otherwise the build fails with
            // IllegalArgumentException.
            if (icon == null) {
                throw IllegalArgumentException("Avoid passing 'icon' as null if 'withIcon' is set to true")
            }
            // The icon is set as the ImageView background. For example, WARNING fills its icon
            // with black_text_color.
            setBackground(toastIconView, if (tintIcon) tintIcon(icon, textColor) else icon)
        } else {
            // GONE removes the icon from layout, so the text takes its space.
            toastIconView.visibility = View.GONE
        }

        toastTextView.text = message
        toastTextView.setTextColor(textColor)
        // Sizes in SP follow the user's font scale, with 16sp by default.
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

        view = currentLayout
        // When queueing is off, a new toast replaces the previous one
        if (!allowQueue) {
            // The cancel happens when the toast is built, so a Toast returned by custom replaces
            // the previous one even before show is called.
            lastToast?.cancel()
            lastToast = this
        }
    }

    /**
     * Applies the filter to the given drawable itself and returns that same object. SRC_IN keeps
     * the drawable's shape and fills it with tintColor.
     */
    private fun tintIcon(drawable: Drawable, @ColorInt tintColor: Int): Drawable {
        val wrapper = drawable
        wrapper.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        return wrapper
    }

    private fun tint9PatchDrawableFrame(context: Context, @ColorInt tintColor: Int): Drawable {
        // toast_frame must be a nine-patch, or this cast throws ClassCastException.
        val nineToastPatchIconDrawable = getDrawable(context, R.drawable.toast_frame) as NinePatchDrawable
        return tintIcon(nineToastPatchIconDrawable, tintColor)
    }

    private fun setBackground(view: View, drawable: Drawable?) {
        view.background = drawable
    }

    /**
     * AppCompatResources also inflates vector drawables on older API levels, and the result is
     * nullable.
     */
    private fun getDrawable(context: Context, @DrawableRes id: Int) = AppCompatResources.getDrawable(context, id);

    /**
     * Reads the Int as a color resource id and returns the resolved ARGB value.
     */
    private fun Int.getColor(context: Context) = ContextCompat.getColor(context, this);
    //endregion
}
