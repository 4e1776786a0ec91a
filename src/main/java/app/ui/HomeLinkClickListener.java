/*
 * Opens an external URL when a home-screen list item is tapped. The tapped position indexes the
 * activity's menuItems list, and the ordinal of that item's selected value picks one of four
 * string resources. That resource is parsed into a URI and sent as an ACTION_VIEW intent through
 * the activity.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import app.ui2.OnItemClickListener;

import jp.dranevia.android.HomeActivity;
import jp.dranevia.android.production.R;

/** ホーム画面リスト項目選択時処理 */
public final class HomeLinkClickListener implements OnItemClickListener {
    public final HomeActivity activity;

    @Override
    public void onItemClick(final View view, final int position) {
        final Intent intent;
        final Resources resources;
        final int urlResId;
        // 項目の種類に応じたURLを開く
        switch(this.activity.menuItems.get(position).selected.ordinal()) {
            case 4: {
                intent = new Intent(Intent.ACTION_VIEW);
                resources = this.activity.getResources();
                urlResId = R.string.extra_url;
                break;
            }
            case 3: {
                intent = new Intent(Intent.ACTION_VIEW);
                resources = this.activity.getResources();
                urlResId = R.string.terms_url;
                break;
            }
            case 2: {
                intent = new Intent(Intent.ACTION_VIEW);
                resources = this.activity.getResources();
                urlResId = R.string.contact_url;
                break;
            }
            case 1: {
                intent = new Intent(Intent.ACTION_VIEW);
                resources = this.activity.getResources();
                urlResId = R.string.dranevia_web_url;
                break;
            }
            // Ordinal 0, and any ordinal above 4, returns here without launching anything, so
            // those items ignore taps.
            default:
                return;
        }
        // Only the four cases above reach this point, and each of them assigns intent, resources
        // and urlResId. Example: ordinal 3 opens the terms_url string.
        intent.setData(Uri.parse(resources.getString(urlResId)));
        this.activity.startActivity(intent);
    }

    public HomeLinkClickListener(final HomeActivity activity) {
        this.activity = activity;
    }

}
