/*
 * Immutable value pairing a week string with two integer versions, compared field by field.
 */
package app.channels

data class ServerVersion(val week: String, val version: Int, val ownVersion: Int)
