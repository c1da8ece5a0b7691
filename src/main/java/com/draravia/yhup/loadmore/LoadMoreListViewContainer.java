/*
 * Turns scrolling of the first child ListView onto its last row into a load-more request. The
 * scroll listener spots the moment the list reaches its end and calls onReachEnd. That method sets
 * isLoading, shows the loading text if a footer was added, and hands this container to the
 * LoadMoreHandler. The caller then reports back through loadMoreFinish, which clears isLoading,
 * stores hasMore and picks the footer text. useDefaultFooter needs onFinishInflate to have run
 * first, because it adds the footer to listView.
 */
package com.draravia.yhup.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draravia.yhup.R;

/**
 * 上拉加载更多的 ListView 容器。第一个子控件是 ListView；列表滚动到最后一行时调用 LoadMoreHandler，
 * 调用方加载完后用 loadMoreFinish 告知结果。底部提示条显示“加载中”或“没有更多了”。
 * 在第一次 loadMoreFinish(false, true) 之前不会加载更多（第一页由调用方自己加载）。
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {
	private ListView listView;
	private View footerView;
	private TextView tvFooter;
	private LoadMoreHandler loadMoreHandler;
	private boolean autoLoadMore = true;
	/** 正在加载 */
	private boolean isLoading = false;
	/** 还有下一页 */
	private boolean hasMore = false;
	/** 最后一行已显示 */
	private boolean endShown = false;

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must put the ListView first; any other kind of first child fails this cast.
		listView = (ListView) getChildAt(0);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 列表超出一屏且最后一行（含底部提示条）已显示；一屏放得下的列表不自动加载（未滚动过，
				// 否则第一页的回复还没到齐就会去要下一页）
				// 只在滚到底的那一刻加载：停在底部时每次重新布局也会回调这里，加载失败后不会接连重试
				boolean atEnd = totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (atEnd && !endShown) {
					onReachEnd();
				}
				endShown = atEnd;
			}
		});
	}

	/**
	 * 在列表底部加上默认提示条
	 */
	public void useDefaultFooter() {
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.cube_views_load_more_default_footer,
				listView, false);
		tvFooter = (TextView) footerView.findViewById(R.id.cube_views_load_more_default_footer_text_view);
		tvFooter.setVisibility(View.GONE);
		// 提示条不可点击，点击列表项的位置不受影响
		listView.addFooterView(footerView, null, false);
	}

	/**
	 * 滚动到底部时是否自动加载
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
		this.loadMoreHandler = loadMoreHandler;
	}

	/**
	 * 列表到底：有下一页且没在加载时开始加载
	 */
	private void onReachEnd() {
		// hasMore starts false, so nothing loads until the caller reports hasMore as true; an
		// early return here leaves isLoading and the footer unchanged.
		if (!autoLoadMore || isLoading || !hasMore || loadMoreHandler == null) {
			return;
		}
		isLoading = true;
		if (tvFooter != null) {
			tvFooter.setVisibility(View.VISIBLE);
			tvFooter.setText(R.string.cube_views_load_more_loading);
		}
		loadMoreHandler.onLoadMore(this);
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		isLoading = false;
		this.hasMore = hasMore;
		if (tvFooter == null) {
			return;
		}
		// 列表里除提示条外没有数据时不显示提示条
		int dataCount = listView.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
		// With hasMore the footer is hidden until the next onReachEnd shows the loading text; an
		// empty result on an empty list also hides it, while an empty later page shows the no-more
		// text.
		if (hasMore || (emptyResult && dataCount == 0)) {
			tvFooter.setVisibility(View.GONE);
		} else {
			tvFooter.setVisibility(View.VISIBLE);
			tvFooter.setText(R.string.cube_views_load_more_loaded_no_more);
		}
	}
}
