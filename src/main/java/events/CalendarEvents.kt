package events

/** The calendar that reminders are written to was changed in the settings (CalendarSelectListener). */
class CalendarChangedEvent
