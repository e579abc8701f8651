/*
 * Suspend lambda with three behaviours chosen by mode, each updating a preference held by a
 * SettingsFragment from the value it receives. Mode 0 sets todayButton's summary and mode 1 sets
 * programArchiveButton's summary from a String; any other mode takes a PermissionState and shows
 * or hides the notifications error and the exact alarm warning. create binds the value to a fresh
 * copy with the same fragment, invoke runs that copy at once and returns Unit, and invokeSuspend
 * does the update.
 */
package app.settings;

import androidx.preference.Preference;

import com.zalnotix.tvguide.bookmarks.main.SettingsFragment;

public final class SettingsUpdateLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Holds the String or PermissionState bound by create; null until then.
     */
    public Object value;
    /**
     * Selects the behaviour; only 0 and 1 are tested, so every other value acts as 2.
     */
    public final int mode;
    public final SettingsFragment fragment;

    public SettingsUpdateLambda(final SettingsFragment fragment, final kotlin.coroutines.Continuation continuation, final int n) {
        super(2, continuation);
        this.mode = n;
        this.fragment = fragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object value, final kotlin.coroutines.Continuation continuation) {
        // The copy keeps this mode, except that any mode other than 0 or 1 is stored as 2.
        switch (this.mode) {
            case 0:
                final SettingsUpdateLambda settingsUpdateLambda = new SettingsUpdateLambda(this.fragment, continuation, 0);
                settingsUpdateLambda.value = value;
                return settingsUpdateLambda;
            case 1:
                final SettingsUpdateLambda settingsUpdateLambda2 = new SettingsUpdateLambda(this.fragment, continuation, 1);
                settingsUpdateLambda2.value = value;
                return settingsUpdateLambda2;
            default:
                final SettingsUpdateLambda settingsUpdateLambda3 = new SettingsUpdateLambda(this.fragment, continuation, 2);
                settingsUpdateLambda3.value = value;
                return settingsUpdateLambda3;
        }
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // These casts fix each mode's argument type: a wrong type fails with ClassCastException
        // before the body runs.
        switch (this.mode) {
            case 0:
                final SettingsUpdateLambda settingsUpdateLambda = (SettingsUpdateLambda) this.create((String) o, (kotlin.coroutines.Continuation) o2);
                final kotlin.Unit instance = kotlin.Unit.INSTANCE;
                settingsUpdateLambda.invokeSuspend(instance);
                return instance;
            case 1:
                final SettingsUpdateLambda settingsUpdateLambda2 = (SettingsUpdateLambda) this.create((String) o, (kotlin.coroutines.Continuation) o2);
                final kotlin.Unit instance2 = kotlin.Unit.INSTANCE;
                settingsUpdateLambda2.invokeSuspend(instance2);
                return instance2;
            default:
                final SettingsUpdateLambda settingsUpdateLambda3 = (SettingsUpdateLambda) this.create((PermissionState) o, (kotlin.coroutines.Continuation) o2);
                final kotlin.Unit instance3 = kotlin.Unit.INSTANCE;
                settingsUpdateLambda3.invokeSuspend(instance3);
                return instance3;
        }
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final int mode = this.mode;
        final kotlin.Unit instance = kotlin.Unit.INSTANCE;
        final SettingsFragment settingsFragment = this.fragment;
        switch (mode) {
            case 0:
                final String s = (String) this.value;
                // throwOnFailure rethrows only when resumed with a failed Result; invoke passes
                // Unit, so it lets the update proceed.
                kotlin.ResultKt.throwOnFailure(o);
                final Preference todayButton = settingsFragment.todayButton;
                // The preference may be null; then the summary update is skipped.
                if (todayButton != null) {
                    todayButton.setSummary(s);
                    break;
                }
                break;
            case 1:
                final String s2 = (String) this.value;
                kotlin.ResultKt.throwOnFailure(o);
                // Same null guard for the archive preference.
                final Preference archiveButton = settingsFragment.programArchiveButton;
                if (archiveButton != null) {
                    archiveButton.setSummary(s2);
                    break;
                }
                break;
            default:
                final PermissionState permissionState = (PermissionState) this.value;
                kotlin.ResultKt.throwOnFailure(o);
                // Ordinal 2 is POST_DENIED and 3 is EXACT_DENIED in PermissionState's declaration
                // order, so reordering that enum changes this mapping; a null state throws
                // NullPointerException here.
                switch (permissionState.ordinal()) {
                    case 2: {
                        // POST_DENIED: show the notifications error and hide the exact alarm
                        // warning.
                        final Preference notificationsError = settingsFragment.errorAllowNotifications;
                        if (notificationsError != null) {
                            notificationsError.setVisible(true);
                        }
                        final Preference exactAlarmWarning = settingsFragment.warningExactAlarm;
                        if (exactAlarmWarning != null) {
                            exactAlarmWarning.setVisible(false);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        // EXACT_DENIED: the reverse, hiding the error and showing the warning.
                        final Preference notificationsError = settingsFragment.errorAllowNotifications;
                        if (notificationsError != null) {
                            notificationsError.setVisible(false);
                        }
                        final Preference exactAlarmWarning = settingsFragment.warningExactAlarm;
                        if (exactAlarmWarning != null) {
                            exactAlarmWarning.setVisible(true);
                            break;
                        }
                        break;
                    }
                    default: {
                        // SELF, NOT_SELF, CALENDAR_DENIED and CALENDAR_NOT_SELECTED hide both, so
                        // each state leaves at most one of the two visible.
                        final Preference notificationsError = settingsFragment.errorAllowNotifications;
                        if (notificationsError != null) {
                            notificationsError.setVisible(false);
                        }
                        final Preference exactAlarmWarning = settingsFragment.warningExactAlarm;
                        if (exactAlarmWarning != null) {
                            exactAlarmWarning.setVisible(false);
                        }
                        break;
                    }
                }
                break;
        }
        // Every mode returns Unit; no path suspends.
        return instance;
    }
}
