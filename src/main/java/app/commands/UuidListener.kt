package app.commands

/**
 * Sets the time shift of the user channel [uuid] (catalogue channel [id]) to [offsetHours]
 * (TimeshiftDialog's save, sent through MainViewModel.commandSender).
 */
class UuidListener(val id: String, val uuid: String, val offsetHours: Int)
