/*
 * Base screen for subscription products. A fixed message, the product list, a summary and a
 * no-products notice are stacked in one RecyclerView. The premium view model is shared at activity
 * scope. Products are queried on every resume. Purchases are refreshed when the view is created,
 * on swipe-to-refresh and on the restore button. Subclasses decide what a product tap does and how
 * the product list fills the adapters.
 */
package app.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.filter.FilterListAdapter
import app.permission.ViewCreatedListener
import app.premium.BillingProduct
import app.premium.PremiumViewModel
import app.util.CoroutineRunner
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

abstract class SubscriptionFragment : Fragment(R.layout.fragment_premium),
    ViewCreatedListener {

    /**
     * These lateinit fields are assigned in onViewCreated and throw if read before it.
     */
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var adapter: FilterListAdapter
    lateinit var summaryAdapter: PremiumAdapter
    lateinit var noSubsAdapter: PremiumAdapter
    lateinit var manageSubsButton: Button
    lateinit var restorePurchasesButton: Button

    val viewModel: PremiumViewModel by activityViewModels()

    /** The names the premium screen and the purchase handler use for these views. */
    val manageButton: Button
        get() = manageSubsButton
    /**
     * Like manageButton, these getters read the lateinit fields, so they are valid only after
     * onViewCreated.
     */
    val restoreButton: Button
        get() = restorePurchasesButton
    val emptyAdapter: PremiumAdapter
        get() = noSubsAdapter

    override fun onResume() {
        super.onResume()
        // Querying on every resume re-fetches products after the user comes back from another
        // screen.
        viewModel.queryProducts()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CoroutineRunner.attach(this, view)

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        refreshLayout.setOnRefreshListener {
            viewModel.refreshPurchases()
            // The refresh spinner is switched off as soon as refreshPurchases returns, not when a
            // purchases result arrives.
            refreshLayout.isRefreshing = false
        }

        manageSubsButton = view.findViewById(R.id.manage_subs_button)
        manageSubsButton.setOnClickListener { viewModel.showManageSubscriptionsUi() }

        restorePurchasesButton = view.findViewById(R.id.restore_purchases_button)
        restorePurchasesButton.setOnClickListener { viewModel.refreshPurchases() }

        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        adapter = FilterListAdapter(PurchaseStateHandler(this, 0), PurchaseStateHandler(this, 1))
        // Only the message adapter is marked as having its row here, so the message shows before
        // any data arrives.
        val messageAdapter = PremiumAdapter(R.string.premium_message).apply { hasItem = true; notifyDataSetChanged() }
        summaryAdapter = PremiumAdapter()
        noSubsAdapter = PremiumAdapter(R.string.premium_no_subs_available)

        // The order of the adapters here is the order of the sections on screen, top to bottom.
        recyclerView.adapter = ConcatAdapter(
            messageAdapter,
            adapter,
            summaryAdapter,
            noSubsAdapter
        )
        recyclerView.addItemDecoration(
            DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        )

        // The coroutine is tied to the view's lifecycle and is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.refreshPurchases()
        }

        viewModel.subscriptions.observe(viewLifecycleOwner) {
            // Only the map's values are passed on, in the map's iteration order, each time the
            // subscriptions change.
            showSubscriptions(it.values.toList())
        }
        // The restore button shows the restore's progress and its result.
        viewModel.statusData.observe(viewLifecycleOwner) { PurchaseStateHandler(this, 2)(it) }
    }

    abstract fun onProductSelected(billingProduct: BillingProduct)

    /**
     * Called with the current products each time the subscriptions LiveData changes.
     */
    abstract fun showSubscriptions(billingProducts: List<BillingProduct>)
}
