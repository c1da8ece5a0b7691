/*
 * Receives load-more requests; the caller must answer through loadMoreFinish on the container
 * passed in.
 */
package com.draravia.yhup.loadmore;

/**
 * 列表滚动到底部时的回调，调用方在这里请求下一页。
 */
public interface LoadMoreHandler {

	public void onLoadMore(LoadMoreContainer loadMoreContainer);
}
