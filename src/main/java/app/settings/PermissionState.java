/*
 * Declaration order matters: SettingsUpdateLambda switches on ordinals 2 and 3.
 */
package app.settings;

public enum PermissionState {
    SELF,
    NOT_SELF,
    POST_DENIED,
    EXACT_DENIED,
    CALENDAR_DENIED,
    CALENDAR_NOT_SELECTED,
    ;
}
