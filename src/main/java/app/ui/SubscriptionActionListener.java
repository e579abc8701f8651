/*
 * Click handler for two SubscriptionFragment buttons. Kind 0 opens the Play Store subscriptions
 * page in a view intent. Any other kind sets the view model's status to 1, then launches a
 * TaskLambda on the view model's main scope.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.channels.TaskLambda;
import app.premium.BasePremiumViewModel;
import app.permission.AppUtils;

public final class SubscriptionActionListener implements View.OnClickListener
{

    public final int kind;
    public final SubscriptionFragment host;

    public SubscriptionActionListener(SubscriptionFragment host, int kind)
    {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onClick(View v)
    {
        switch (this.kind)
        {
            case 0:
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions"));
                intent.setFlags(268435456);
                Context context = this.host.getContext();
                // If the fragment is not attached to a context, the click is ignored.
                if (context != null)
                {
                    AppUtils.startActivitySafely(context, intent);
                    return;
                }
                return;
            default:
                BasePremiumViewModel firstSubject = this.host.getViewModel();
                // The status is set synchronously, before the task is launched with the empty
                // context and default start.
                firstSubject.getStatus().setValue(1);
                kotlinx.coroutines.BuildersKt.launch(firstSubject.getMainScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new TaskLambda(firstSubject, null, 6));
        }
    }
}
