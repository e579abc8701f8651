package app.main

/**
 * An action on the user's channel lists that MainViewModel.launchAction runs in its scope.
 * Kind 1: make [payload] (an app.program.ChannelRef, a tapped set on the channels page) the
 * current channel set.
 */
class ChannelActions(val kind: Int, val payload: Any?)
