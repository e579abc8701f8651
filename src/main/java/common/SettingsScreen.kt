package common

/** Marks a settings sub-screen fragment (InterfaceWidgetSettings); it declares no members. */
interface SettingsScreen
