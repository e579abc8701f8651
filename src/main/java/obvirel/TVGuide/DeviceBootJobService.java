/*
 * Reschedules stored reminder alarms in a background job that Companion.enqueueRestore queues.
 */
package obvirel.TVGuide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import reminders.ReminderStore;

public final class DeviceBootJobService extends androidx.core.app.JobIntentService
{
	/**
	 * A static holder for the enqueue helper, called as DeviceBootJobService.Companion.
	 */
	public static final Companion Companion = new Companion();

	@Override
	protected void onHandleWork(Intent intent)
	{
		if ("com.example.tvguide.restore_alarms_action".equals(intent.getAction()))
		{
			var reminderStore = ReminderStore.Companion.getInstance(this);
			// A missing extra counts as a restore. A restore uses delay 5 and any other run uses
			// delay 0.
			reminderStore.setDelay(intent.getBooleanExtra("is_restore", true) ? 5 : 0);
			ReminderStore.rescheduleAlarms(reminderStore, null, 1, null);
			reminderStore.close();
		}
	}

	/**
	 * Companion object for the DeviceBootJobService class, providing a utility method for enqueuing alarm restoration jobs.
	 */
	public static final class Companion
	{
		private Companion(){}
		public void enqueueRestore(Context context, boolean isRestore)
		{
			var intent = new Intent("com.example.tvguide.restore_alarms_action");
			intent.putExtra("is_restore", isRestore);
			// Every enqueue uses job id 1000, the id that JobIntentService ties to this service.
			androidx.core.app.JobIntentService.enqueueWork(context, new ComponentName(context, DeviceBootJobService.class), 1000, intent);
		}
	}
}
