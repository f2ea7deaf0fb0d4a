/*
 * Adds pull-to-refresh and load-more to a ListView through its own touch handling and scroll
 * listener. While the list is at the top, a zero-height header grows by half the drag distance.
 * The state moves between idle, pull and release; lifting in release fires OnRefresh and holds the
 * header open until onRefreshComplete. A footer starts a load when scrolling stops on it or when
 * it is tapped. isLoadingMore and canLoadMore block repeat loads until onLoadMoreComplete, and no
 * load-more starts while a refresh is running.
 */
package com.beltevan.yikouguo_m.definewidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.tools.SystemUtil;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 顶部下拉超过头部高度后松手回调 OnRefresh；滚动停在最后一项时回调 OnLoadMore。
 * 头部和底部都在代码里创建。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新回调 */
	public interface IOnRefreshListener {
		void OnRefresh();
	}

	/** 加载更多回调 */
	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;// 下拉中，未到松手刷新的距离
	private static final int STATE_RELEASE = 2;// 松手即刷新
	private static final int STATE_REFRESHING = 3;

	/** 手指移动距离与头部显示高度之比 */
	private static final int RATIO = 2;

	private TextView headerText;
	private TextView footerText;
	/**
	 * The pull distance at which release is reached. It is also the header height while refreshing
	 * and the footer's minimum height.
	 */
	private int headerHeight;

	private int state = STATE_IDLE;
	/**
	 * Set once a gesture reaches the top of the list; only then do moves resize the header.
	 */
	private boolean isRecording = false;
	private float startY;

	private boolean canLoadMore = true;
	private boolean isLoadingMore = false;

	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerHeight = SystemUtil.dip2px(context, 50);

		// 头部：外层容器包住文字，文字高度为0时整个头部不占空间
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(Color.GRAY);
		headerText.setText(R.string.refresh_pull_down);
		headerLayout.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so item clicks never report it; it takes adapter position 0 ahead of the
		// data rows.
		addHeaderView(headerLayout, null, false);

		// 底部：加载更多
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		footerText.setMinHeight(headerHeight);
		footerText.setText(R.string.refresh_load_more);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 列表不足一屏无法滚动时，点击底部也可加载
				startLoadMore();
			}
		});
		// Not selectable either; its own click listener handles taps.
		addFooterView(footerText, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	/** 选中第position条数据（位置不含下拉刷新的头部） */
	@Override
	public void setSelection(int position) {
		// Offsets by the header count, so setSelection(0) selects the first data row rather than
		// the header.
		super.setSelection(position + getHeaderViewsCount());
	}

	/** 刷新结束：隐藏头部 */
	public void onRefreshComplete() {
		state = STATE_IDLE;
		// Height 0 collapses the whole header, because the outer layout wraps the text.
		setHeaderHeight(0);
		headerText.setText(R.string.refresh_pull_down);
	}

	/**
	 * 加载更多结束
	 * @param noMore true 表示没有更多数据，此后不再加载
	 */
	public void onLoadMoreComplete(boolean noMore) {
		isLoadingMore = false;
		// Passing true stops both scroll and tap loads until a later call passes false.
		canLoadMore = !noMore;
		footerText.setText(noMore ? R.string.refresh_no_more : R.string.refresh_load_more);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// Skipping an unchanged height avoids a layout pass on every move event.
		if (lp.height != height) {
			lp.height = height;
			headerText.setLayoutParams(lp);
		}
	}

	/** 列表是否已在顶部 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		// The first child's top must not sit above the list padding; an empty list counts as being
		// at the top.
		return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or while refreshing, events go straight to ListView.
		if (refreshListener != null && state != STATE_REFRESHING) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (isAtTop()) {
					isRecording = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 按下时不在顶部（或按下被子控件拿走）则在移动到顶部时开始记录
				if (!isRecording && isAtTop()) {
					isRecording = true;
					startY = ev.getY();
				}
				if (isRecording) {
					// The header shows half the finger distance. With headerHeight 150, a 240px
					// drag gives 120 (still pull), and a 300px drag reaches release.
					int pull = (int) ((ev.getY() - startY) / RATIO);
					if (pull > 0) {
						setHeaderHeight(pull);
						if (pull >= headerHeight) {
							if (state != STATE_RELEASE) {
								state = STATE_RELEASE;
								headerText.setText(R.string.refresh_release);
							}
						} else if (state != STATE_PULL) {
							state = STATE_PULL;
							headerText.setText(R.string.refresh_pull_down);
						}
						// The base setSelection pins the list to the header, so the drag does not
						// scroll the rows.
						super.setSelection(0);
					} else if (state != STATE_IDLE) {
						state = STATE_IDLE;
						setHeaderHeight(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL is treated like UP, so a parent taking the gesture can still trigger a
				// refresh from release.
				isRecording = false;
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					// Stays open at the release height until onRefreshComplete.
					setHeaderHeight(headerHeight);
					headerText.setText(R.string.refresh_loading);
					refreshListener.OnRefresh();
				} else if (state == STATE_PULL) {
					state = STATE_IDLE;
					setHeaderHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止且最后一项（底部）可见时加载更多
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		if (loadMoreListener != null && canLoadMore && !isLoadingMore
				&& state != STATE_REFRESHING) {
			isLoadingMore = true;
			footerText.setText(R.string.refresh_loading_more);
			loadMoreListener.OnLoadMore();
		}
	}
}
