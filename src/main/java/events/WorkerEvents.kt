package events

/** BootWorker's request to the app actor: re-arm the reminder alarms, then call [callback]. */
class BootEvent(val callback: () -> Unit)

/** CheckRemindersWorker's request to the app actor: check the stored reminders, then call [callback]. */
class CheckRemindersEvent(val callback: () -> Unit)

/** A screen's "clear" menu item (CallbackDispatcher 18), sent to the view model's event channel. */
class ClearEvent

/** The tags page's select all / deselect all (CallbackDispatcher 19): every tag's active flag becomes [select]. */
class SelectAllEvent(val select: Boolean)
