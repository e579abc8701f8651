/*
 * Handles an alarm broadcast by deleting reminders from ReminderStore on a background thread.
 * goAsync keeps the broadcast open until that work calls finish.
 */
package obvirel.TVGuide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import reminder.ReminderStore;

public final class ProgramRemindDeleteAlarmReceiver extends BroadcastReceiver {

    private static final void deleteReminders(Context context, BroadcastReceiver.PendingResult pendingResult) {
        try {
            ReminderStore store = ReminderStore.companion.getInstance(context);
            ReminderStore.delete$default(store, null, 1, null);
            store.close();
        } catch (Exception e) {
            // failures are ignored; the broadcast is finished in any case
        } finally {
            // Calling finish in finally closes the pending broadcast on success and on failure
            // alike, so the receiver is never left open.
            pendingResult.finish();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeHelper.Companion themeHelper = ThemeHelper.companion;
        Context applicationContext = context.getApplicationContext();
        themeHelper.applyTheme(applicationContext);
        // goAsync must be called inside onReceive, before it returns. The PendingResult it gives
        // lets the deletion run off the main thread.
        final PendingResult pendingResult = this.goAsync();
        (new Thread((Runnable) (new Runnable() {
            public final void run() {
                ProgramRemindDeleteAlarmReceiver.deleteReminders(context, pendingResult);
            }
        }))).start();
    }
}
