/*
 * Bundles a database read and three callbacks in one class. apply turns every transport context
 * that has events into a TransportContext. onConfigureTab titles tabs, with kind choosing the
 * label pair. attachCompleter fails its completer on every call, and purchase updates are ignored.
 */
package app.util

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.view.ViewGroup
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.util.PriorityMapping
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import obvirel.TVGuide.R

/** Shared implementation of several callbacks; [kind] selects the behaviour. */
class ProgramSyncAction(val kind : Int) : PurchasesUpdatedListener,
    TabLayoutMediator.TabConfigurationStrategy, Resolver<Any> {
    fun apply(db: SQLiteDatabase) : Any
    {
        // The join with DISTINCT returns each context that has at least one event row once, and
        // the empty argument array matches the query's lack of placeholders; column 0 (_id) is not
        // read.
        val cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf<String>())
        val arrayList = ArrayList<Any>()
        try
        {
            while (cursor.moveToNext())
            {
                val transportContextBuilder = TransportContext.builder()
                transportContextBuilder.setBackendName(cursor.getString(1))
                transportContextBuilder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)))

                // A NULL extras column stays null; otherwise the text is Base64-decoded with flags
                // 0, the default alphabet.
                transportContextBuilder.setExtras(cursor.getString(3)?.let {
                    Base64.decode(
                        it,
                        0
                    )
                })
                arrayList.add(transportContextBuilder.build())
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when a row conversion throws partway
            // through.
            cursor.close()
        }
        return arrayList
    }
    override fun onConfigureTab(builder: TabLayout.Tab, isPage1: Int)
    {
        when (kind) {
            // With kind 25, position 0 gets the one-channel label and any other position gets the
            // all-channels label; every other kind uses the my/all pair the same way.
            25 -> builder.setText(if (isPage1 == 0) R.string.one_channel_tab else R.string.all_channels_tab)
            else -> {
                builder.setText(if (isPage1 == 0) R.string.my_tab else R.string.all_tab)
            }
        }
    }
    override fun attachCompleter(completer: Completer<Any>) : Any
    {
        completer.setException(IllegalStateException("Expedited WorkRequests require a ListenableWorker to provide an implementation for" + "`getForegroundInfoAsync()`"))
        // CallbackToFutureAdapter uses the returned object's text as the future's debug
        // description.
        return "default failing getForegroundInfoAsync"
    }

    override fun onPurchasesUpdated( billingResult: BillingResult,  purchases: MutableList<Purchase>?) = Unit
}
