/*
 * On API 31 and later, when exact alarms may be scheduled, queues an alarm reschedule with
 * isRestore false, so delay 0; on older versions it does nothing.
 */
package obvirel.TVGuide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import utils.AppUtils;

public final class ExactReminderStateChangedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Build.VERSION.SDK_INT >= 31 && AppUtils.getAlarmManager(context).canScheduleExactAlarms())
		{
			DeviceBootJobService.Companion.enqueueRestore(context, false);
		}
	}
}
