package app.bookmarks.ui

import java.util.Date

/**
 * One page of the Today pager: a day ([date]), or the "now" page ([isToday]: the page the pager
 * opens on, programs on air now), and whether the page shows programs that already ended ([isOld]).
 */
class DayItem(val date: Date, val isToday: Boolean, val isOld: Boolean)
