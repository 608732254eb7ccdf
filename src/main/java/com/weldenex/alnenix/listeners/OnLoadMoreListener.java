/*
 * Callback with a single no-argument method asking for more items to load.
 */
package com.weldenex.alnenix.listeners;

public interface OnLoadMoreListener {

	void onLoadMore();
}
