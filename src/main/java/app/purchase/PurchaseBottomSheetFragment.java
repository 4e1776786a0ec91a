/*
 * Shows the coin products in a bottom sheet and starts the store purchase of the one tapped.
 * onCreateView fills a PurchaseAdapter with a snapshot of DraneviaApplication.purchaseHistory. A
 * row tap reaches startPurchase through the adapter's listener, which launches the billing flow
 * with that row's SkuDetails and then closes the sheet. The outcome of the purchase is not handled
 * in this class. onStart puts a DismissListener on the dialog each time the sheet starts.
 */
package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsManager;
import app.ui.TouchListener;

import b1.d_2;

import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;
import java.util.List;

import jp.dranevia.android.DraneviaApplication;
import jp.dranevia.android.production.R;

/**
 * コイン購入シート. Lists the products of purchaseHistory; a tap starts the store's purchase flow,
 * the close button logs the cancel and closes (TouchListener).
 */
public final class PurchaseBottomSheetFragment extends BaseSheetDialog {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Created in onAttach, so it stays null until the fragment is attached, and a new instance is
     * made on every attach.
     */
    public AnalyticsManager analyticsManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        analyticsManager = new AnalyticsManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purchase_bottom_sheet, container, false);
        RecyclerView list = view.findViewById(R.id.purchase_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter gets its own copy, so entries that SkuDetailsListener later adds to
        // purchaseHistory, or re-sorts there, do not shift rows already shown.
        PurchaseAdapter adapter = new PurchaseAdapter(new ArrayList<>(DraneviaApplication.purchaseHistory));
        // Passes adapter.items rather than purchaseHistory, so the tapped position is looked up in
        // the same list the rows were bound from.
        adapter.listener = (itemView, position) -> startPurchase(adapter.items, position);
        list.setAdapter(adapter);
        view.findViewById(R.id.purchase_close_button).setOnTouchListener(new TouchListener(this));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after the fragment's own listener, which b() calls on.
        if (getDialog() != null) {
            getDialog().setOnDismissListener(new DismissListener(this));
        }
    }

    /** Starts the store's purchase of the tapped product; its outcome comes through purchases-updated. */
    private void startPurchase(List<DraneviaApplication.PurchaseResult> items, int position) {
        Activity activity = getActivity();
        // A negative position, or a fragment no longer attached to an activity, starts nothing and
        // leaves the sheet open.
        if (position < 0 || activity == null) {
            return;
        }
        DraneviaApplication.PurchaseResult item = items.get(position);
        Log.d("PurchaseBottomSheet", "launchBillingFlow() : " + item.purchaseToken);
        // SkuDetailsListener sets skuDetails on an entry before adding it to purchaseHistory, so a
        // listed entry carries the store details the flow is built from.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(item.skuDetails).build();
        d_2 result = DraneviaApplication.getBillingClient().launchBillingFlow(activity, params);
        Log.d("PurchaseBottomSheet", "launchBillingFlow() : " + result.a + " " + result.b);
        // The sheet closes as soon as the launch call returns, whatever result was logged.
        dismiss();
    }

    /** Rows of the products: coins, bonus coins and the store's price. */
    public static final class PurchaseAdapter extends RecyclerView.Adapter<PurchaseViewHolder> {
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public OnItemClickListener listener;
        public final List<DraneviaApplication.PurchaseResult> items;

        public PurchaseAdapter(List<DraneviaApplication.PurchaseResult> items) {
            this.items = items;
        }

        @Override
        public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_item, parent, false);
            PurchaseViewHolder holder = new PurchaseViewHolder(view);
            view.setOnClickListener(new ItemClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(PurchaseViewHolder holder, int position) {
            DraneviaApplication.PurchaseResult item = items.get(position);
            // quantity holds the product's coins (billingPoint), state its bonus coins (bonusPoint)
            holder.coinText.setText(item.quantity + "コイン");
            holder.bonusText.setText("+" + item.state + "ボーナス");
            // The bonus row shows only for a positive state: a state of 50 shows "+50ボーナス", while
            // 0 hides the row even though its text was still set.
            holder.bonusText.setVisibility(item.state > 0 ? View.VISIBLE : View.GONE);
            // An entry without store details shows an empty price instead of failing.
            holder.priceText.setText(item.skuDetails != null ? item.skuDetails.getPrice() : "");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Looks up its three text views once per created row, so a reused row only has its text set in
     * onBindViewHolder.
     */
    public static final class PurchaseViewHolder extends RecyclerView.ViewHolder {
        public final TextView coinText;
        public final TextView bonusText;
        public final TextView priceText;

        public PurchaseViewHolder(View itemView) {
            super(itemView);
            coinText = itemView.findViewById(R.id.purchase_item_coin);
            bonusText = itemView.findViewById(R.id.purchase_item_bonus);
            priceText = itemView.findViewById(R.id.purchase_item_price);
        }
    }
}
