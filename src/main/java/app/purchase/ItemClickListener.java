/*
 * Click handler for one purchase list row. It forwards the clicked view and the row's position to
 * the adapter's item listener, and does nothing when no listener is set. The position comes from
 * the holder's adapter position. It is kept only when the RecyclerView holding the row is bound to
 * this same adapter; otherwise -1 is passed.
 */
package app.purchase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 各アイテムをタップしたときの挙動.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final PurchaseBottomSheetFragment.PurchaseAdapter purchaseAdapter;
    public final PurchaseBottomSheetFragment.PurchaseViewHolder viewHolder;

    public ItemClickListener(PurchaseBottomSheetFragment.PurchaseAdapter purchaseAdapter, PurchaseBottomSheetFragment.PurchaseViewHolder purchaseViewHolder) {
        this.purchaseAdapter = purchaseAdapter;
        this.viewHolder = purchaseViewHolder;
    }

    @Override
    public final void onClick(View view) {
        PurchaseBottomSheetFragment.PurchaseAdapter adapter = this.purchaseAdapter;
        RecyclerView.ViewHolder holder = this.viewHolder;
        PurchaseBottomSheetFragment.PurchaseAdapter.OnItemClickListener onItemClickListener = adapter.listener;
        if (onItemClickListener != null) {
            // バインド中アダプタ内での位置 (取得できなければ -1)
            RecyclerView.Adapter<?> bindingAdapter = adapter;
            // Stays -1 unless the row sits in a RecyclerView that has an adapter, the holder has an
            // adapter position, and this adapter is that same adapter.
            int position = -1;
            if (bindingAdapter != null) {
                // The row view's direct parent is taken as its list; a row detached from a
                // RecyclerView yields null here.
                RecyclerView owner = holder.itemView.getParent() instanceof RecyclerView ? (RecyclerView) holder.itemView.getParent() : null;
                if (owner != null) {
                    RecyclerView.Adapter<?> ownerAdapter = owner.getAdapter();
                    if (ownerAdapter != null) {
                        int adapterPosition = holder.getAdapterPosition();
                        // The holder's adapter position is -1 when the holder has no valid
                        // position. The reference comparison rejects a row whose list is bound to
                        // a different adapter.
                        if (adapterPosition != -1 && bindingAdapter == ownerAdapter) {
                            position = adapterPosition;
                        }
                    }
                }
            }
            onItemClickListener.onItemClick(view, position);
        }
    }
}
