package com.elralix.android.tracker.view.recycler;

import android.view.View;

/**
 * Click on a RecyclerView row, given with the row's adapter position.
 */
public interface OnItemClickListener {
	void onItemClick(View view, int position);
}
