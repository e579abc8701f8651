package app.updates

/** Sent on the update channel after ProgramUpdater.updatePrograms has downloaded changed weeks. */
class ProgramsUpdated
