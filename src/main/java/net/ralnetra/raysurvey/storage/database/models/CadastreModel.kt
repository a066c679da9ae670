/*
 * Pairs an integer id with one cadastre record's raw string data.
 */
package net.ralnetra.raysurvey.storage.database.models

data class CadastreModel(val id: Int, val data: String)
