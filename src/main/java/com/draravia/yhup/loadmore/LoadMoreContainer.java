package com.draravia.yhup.loadmore;

/**
 * 上拉加载更多的容器，作为 LoadMoreHandler.onLoadMore 的参数传给调用方。
 */
public interface LoadMoreContainer {

	/**
	 * 一次加载结束
	 * 
	 * @param emptyResult>这一页没有数据
	 * @param hasMore>还有下一页
	 */
	public void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
