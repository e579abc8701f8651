/*
 * When the autodownload preference is on, loads the order id through OrderIdLoader and, once it
 * arrives, asks GcmWorkerService to register the device's token under it.
 */
package obvirel.TVGuide;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void a() {
        super.a();

        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        if (sP.getBoolean(getString(R.string.sync_autodownload_key),
                getResources().getBoolean(
                        R.bool.preference_sync_autodownload_default_value))) {
            final OrderIdLoader accountsData = new OrderIdLoader(getApplicationContext(), null);
            accountsData.start();
            accountsData.requestOrderId(new OrderIdListener() {
                @Override
                public void onOrderId(String orderNumber) {
                    GcmWorkerService.registerToken(getApplicationContext(), orderNumber);
                    // registerToken only queues an intent, so the loader can be released right
                    // away; it is released only after an order id arrives.
                    accountsData.release();
                }
            });
        }
    }


}
