/*
 * Pairs a new and a legacy date; either may be null.
 */
package app.ui

import java.util.Date

data class FileDates(val newDate: Date?, val legacyDate: Date?)
