/*
 * Callback given the tapped row view and its adapter position, or -1.
 */
package app.ui2;

import android.view.View;

/**
 * OnItemClickListener
 */
public interface OnItemClickListener {
	void onItemClick(View view, int position);
}
