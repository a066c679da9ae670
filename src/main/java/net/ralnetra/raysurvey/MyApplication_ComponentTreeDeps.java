/*
 * Empty final class with no fields or methods; holds no state.
 */
package net.ralnetra.raysurvey;

public final class MyApplication_ComponentTreeDeps {
}
