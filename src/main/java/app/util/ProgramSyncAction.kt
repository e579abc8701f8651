package app.util

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.view.ViewGroup
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.yandex.div.core.downloader.DivDownloader
import com.yandex.div.internal.parser.ValueValidator
import com.yandex.div.internal.widget.tabs.DynamicCardHeightCalculator
import com.yandex.div.internal.widget.tabs.HeightCalculatorFactory
import com.yandex.div.internal.widget.tabs.MaxCardHeightCalculator
import com.yandex.div.internal.widget.tabs.ViewPagerFixedSizeLayout
import com.yandex.div2.DivVisibilityActionTemplate
import com.yandex.div2.DivWrapContentSize
import com.yandex.div2.DivWrapContentSizeTemplate
import transport.TransportContext
import priority.PriorityMapper
import tabs.TabLabelBuilder
import tabs.TabLabelProvider
import persistence.ProgramSource
import futures.Completer
import futures.ForegroundInfoProvider
import obvirel.TVGuide.R

/** Shared implementation of several callbacks; [kind] selects the behaviour. */
class ProgramSyncAction(val kind : Int) : ValueValidator<Any>, PurchasesUpdatedListener, DivDownloader,
    ProgramSource<SQLiteDatabase, Any>, TabLabelProvider, ForegroundInfoProvider<Any>, HeightCalculatorFactory {
    override fun apply(db: SQLiteDatabase) : Any
    {
        // The join with DISTINCT returns each context that has at least one event exactly once;
        // there are no placeholders, so the argument array is empty.
        val cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf<String>())
        val arrayList = ArrayList<Any>()
        try
        {
            while (cursor.moveToNext())
            {
                val transportContextBuilder = TransportContext.builder()
                // Column indexes follow the SELECT list: 1 is backend_name, 2 is priority, 3 is
                // extras.
                transportContextBuilder.setBackendName(cursor.getString(1))
                transportContextBuilder.priority = PriorityMapper.fromValue(cursor.getInt(2))

                // Null extras stay null; flag 0 is Base64.DEFAULT, and malformed text throws
                // IllegalArgumentException.
                transportContextBuilder.extras = cursor.getString(3)?.let {
                    Base64.decode(
                        it,
                        0
                    )
                }
                arrayList.add(transportContextBuilder.build())
            }
        }
        finally
        {
            // Runs even when decoding or build throws, so the cursor is never left open.
            cursor.close()
        }
        return arrayList
    }
    override fun setTabLabel(builder: TabLabelBuilder, isPage1: Int)
    {
        when (kind) {
            // Kind 25 uses channel labels and every other kind uses my/all; isPage1 0 picks the
            // first label of the pair.
            25 -> builder.setLabel(if (isPage1 == 0) R.string.one_channel_tab else R.string.all_channels_tab)
            else -> {
                builder.setLabel(if (isPage1 == 0) R.string.my_tab else R.string.all_tab)
            }
        }
    }
    override fun getForegroundInfoAsync(completer: Completer<Any>) : Any
    {
        // The future always completes exceptionally, for every kind.
        completer.setException(IllegalStateException("Expedited WorkRequests require a ListenableWorker to provide an implementation for" + "`getForegroundInfoAsync()`"))
        return "default failing getForegroundInfoAsync"
    }

    override fun getCardHeightCalculator(tabContainer: ViewGroup,
        tabHeightResolver: HeightCalculatorFactory.MeasureTabHeightFn,
        superHeightCalculator: HeightCalculatorFactory.GetTabCountFn): ViewPagerFixedSizeLayout.HeightCalculator?{
        return  when(kind)
        {
            // Only kind 28 measures each card dynamically; all other kinds use the maximum card
            // height.
            28 -> DynamicCardHeightCalculator(tabContainer, tabHeightResolver, superHeightCalculator)
            else -> MaxCardHeightCalculator(tabContainer, tabHeightResolver,superHeightCalculator)
        };

    }

    override fun onPurchasesUpdated( billingResult: BillingResult,  purchases: MutableList<Purchase>?) = Unit
    override fun isValid(value: Any): Boolean
    {
        // Kinds 0..18 pick a validator, and any other kind, including negatives, falls to
        // UrlVariable.a; a value of the wrong type throws ClassCastException.
        return when (kind)
        {
            0 -> DivVisibilityActionTemplate.e(value as String)
            1 -> DivVisibilityActionTemplate.f(value as String)
            2 -> DivVisibilityActionTemplate.d(value as Long)
            3 -> DivVisibilityActionTemplate.g(value as Long)
            4 -> DivVisibilityActionTemplate.a(value as Long)
            5 -> DivVisibilityActionTemplate.c(value as Long)
            6 -> DivVisibilityActionTemplate.h(value as Long)
            7 -> DivVisibilityActionTemplate.b(value as Long)
            8 -> DivWrapContentSize.ConstraintSize.a(value as Long)
            9 -> DivWrapContentSize.ConstraintSize.b(value as Long)
            10 -> DivWrapContentSizeTemplate.ConstraintSizeTemplate.a(value as Long)
            11 -> DivWrapContentSizeTemplate.ConstraintSizeTemplate.b(value as Long)
            12 -> com.yandex.div2.IntegerVariable.b(value as String)
            13 -> com.yandex.div2.IntegerVariable.a(value as String)
            14 -> com.yandex.div2.NumberVariable.a(value as String)
            15 -> com.yandex.div2.NumberVariable.b(value as String)
            16 -> com.yandex.div2.StrVariable.a(value as String)
            17 -> com.yandex.div2.StrVariable.b(value as String)
            18 -> com.yandex.div2.UrlVariable.b(value as String)
            else -> com.yandex.div2.UrlVariable.a(value as String)
        }
    }
}
