/*
 * Declares an empty class with no members.
 */
package net.ralnetra

class Connectivity
