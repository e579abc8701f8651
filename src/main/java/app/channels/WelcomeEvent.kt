package app.channels

/** Sent to MainViewModel.uiState when the user leaves the welcome screen (first launch done). */
class WelcomeEvent
