/*
 * Builds a tinted, fixed-size icon for a quick code. loadIcon resolves the style as a drawable
 * name through getIconResourceId, falls back to ic_point_quick_code, then tints the result and
 * renders it into a BitmapDrawable.
 */
package net.ralnetra.raysurvey.quickcode

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode

object QuickCodeUtil {
    fun loadIcon(quickCode: ModelQuickCode, context: Context): Drawable? {
        var drawable: Drawable? = null

        if (quickCode.style.isNotEmpty()) {
            // getIdentifier returns 0 for an unknown name, which sends control to the fallback
            // branch.
            val icon: Int = getIconResourceId(context, quickCode.style)
            if (icon > 0) {
                drawable = AppCompatResources.getDrawable(context, icon)
                if (drawable == null) {
                    drawable = AppCompatResources.getDrawable(
                        context, R.drawable.ic_point_quick_code)
                }
            } else {
                drawable = AppCompatResources.getDrawable(
                    context, R.drawable.ic_point_quick_code)
            }
        } else {
            drawable = AppCompatResources.getDrawable(
                context, R.drawable.ic_point_quick_code)
        }
        if (drawable != null) {
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            // Color.parseColor throws IllegalArgumentException when color is not a parseable
            // colour string such as "#FF0000".
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(quickCode.color))
            // The size is used for both width and height, so 48 gives a 48x48 bitmap, while zero
            // or a negative value gives 2x2.
            val bitmap = if (quickCode.size <= 0) {
                wrappedDrawable.toBitmap(2, 2)
            } else {
                wrappedDrawable.toBitmap(quickCode.size, quickCode.size)
            }
            drawable = BitmapDrawable(context.resources, bitmap)
        }
        // The result is null only if even the fallback drawable cannot be loaded.
        return drawable
    }

    private fun getIconResourceId(context: Context, iconName: String): Int {
        return context.resources.getIdentifier(
            iconName,
            "drawable",
            context.packageName
        )
    }
}
