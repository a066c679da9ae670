/*
 * Function object that always answers false when invoked, holding no state.
 */
package net.ralnetra.raysurvey.ui.main

internal object AppBarDefaultFalse : () -> Boolean {
    override fun invoke(): Boolean = false
}
