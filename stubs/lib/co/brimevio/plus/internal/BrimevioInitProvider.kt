// Stand-in for the co.brimevio.plus push core: not the real SDK; the start-up provider the SDK's manifest declares, which
// starts the core with the app: registers the core component, then runs the initializer of each module the app carries.
package co.brimevio.plus.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import co.brimevio.plus.dagger.CoreComponent

class BrimevioInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val context = context!!
        BrimevioInternals.registerComponent("core", CoreComponent::class.java, CoreComponent(context))
        val modules = MODULES.mapNotNull { runCatching { Class.forName(it).getDeclaredConstructor().newInstance() as BrimevioComponentInitializer }.getOrNull() }
        modules.forEach { it.preInitialize(context) }
        modules.forEach { it.postInitialize(context).subscribe() }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    private companion object {
        // The modules' initializers, found by name (the core does not know which modules the app has).
        val MODULES = listOf("co.brimevio.plus.hms.HmsInitializer")
    }
}
