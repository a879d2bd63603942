/*
 * Drives a four-state header machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) from
 * touch events. onScroll supplies the first visible position, which decides whether a drag may
 * start, and changeHeaderViewByState turns each state into header padding, arrow and text. The
 * footer has its own guard, loadingMore, which loadMore sets and only onMoreRefreshComplete
 * clears, so taps and end-of-list stops send at most one onMore until that call. Neither gesture
 * does anything until a listener is set.
 */
package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with pull-to-refresh and load-more. Pulling the list down from its top past the
 * header's height and letting go calls OnRefreshListener.onRefresh; the screen calls
 * onRefreshComplete when the data is back. The footer, while shown (showFootView), calls
 * OnRefreshListener.onMore when it is tapped or when the list comes to rest scrolled to its end;
 * the screen calls onMoreRefreshComplete when that page is back, and hideFootView when there is
 * no more to load.
 */
public class MyPullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		/** The list was pulled down: reload from the first page. */
		void onRefresh();

		/** The footer asked for the next page. */
		void onMore();
	}

	/**
	 * State codes; only changeHeaderViewByState turns them into views, so state is always set
	 * before it is called.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** The header moves by a third of the finger's way. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height: its negative as top padding hides the header above the rows,
	 * and a pull distance reaching it switches to RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;

	private LinearLayout footContent;
	private ProgressBar footProgressBar;
	private TextView footTextView;
	/**
	 * Starts true, so the footer asks for pages until hideFootView is called.
	 */
	private boolean footShown = true;
	private boolean loadingMore;

	private int state = DONE;
	/**
	 * Whether startY holds the start of the current pull; it is set only while the first position
	 * is at the top and cleared on up or cancel.
	 */
	private boolean isRecored;
	private int startY;
	/**
	 * First visible position as reported by onScroll; position 0 is the header row, so 0 means the
	 * list is at its top.
	 */
	private int firstItemIndex;

	private OnRefreshListener refreshListener;

	public MyPullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public MyPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_list_head_item, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED specs before any layout so the height is known now; a 60 px
		// header then gets top padding -60 and takes no room.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header so it is never picked as a list item.
		addHeaderView(headView, null, false);

		// The footer's content sits in a wrapper, so hiding the content leaves a row of no height.
		LinearLayout footView = new LinearLayout(context);
		footContent = new LinearLayout(context);
		footContent.setGravity(Gravity.CENTER);
		// 12 dp in pixels; at density 2.0 that is 24 px above and below the footer content.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footContent.setPadding(0, padding, 0, padding);
		footProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footProgressBar.setVisibility(View.GONE);
		footTextView = new TextView(context);
		footTextView.setText("加载更多");
		footTextView.setPadding(padding, 0, 0, 0);
		footContent.addView(footProgressBar);
		footContent.addView(footTextView);
		// Taps go through loadMore, whose guards ignore them while the footer is hidden or a page
		// is loading.
		footContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footView.addView(footContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footView, null, false);

		setOnScrollListener(this);
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** The refresh is over: hides the header and notes the time. */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	/** The page that onMore asked for is back: the footer can ask again. */
	public void onMoreRefreshComplete() {
		loadingMore = false;
		footProgressBar.setVisibility(View.GONE);
		footTextView.setText("加载更多");
	}

	public void showFootView() {
		footShown = true;
		footContent.setVisibility(View.VISIBLE);
	}

	public void hideFootView() {
		footShown = false;
		footContent.setVisibility(View.GONE);
	}

	private void loadMore() {
		// Skips when there is no listener, the footer is hidden, or a page is already requested.
		if (refreshListener == null || !footShown || loadingMore) {
			return;
		}
		loadingMore = true;
		footProgressBar.setVisibility(View.VISIBLE);
		footTextView.setText("加载中...");
		refreshListener.onMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so the last index is the footer: with 10
		// data rows the count is 12, and this fires when position 11 is visible at rest. An empty
		// list has count 2 and fires as well.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that lands while the list is at its top records a starting point.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Letting go before the full header height drops the pull; letting go after it
				// starts a refresh. In REFRESHING or DONE nothing changes.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				isRecored = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag that began lower in the list only starts counting once it has scrolled
				// the list to its top, measured from where the finger is at that moment.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				// Moves are ignored while refreshing, so the header stays fully shown.
				if (state != REFRESHING && isRecored) {
					// With RATIO 3, a finger 150 px below startY gives distance 50. A 60 px header
					// then stays in PULL_TO_REFRESH with 10 px still hidden; 180 px gives 60 and
					// switches to release.
					int distance = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Pins the list to its top so the pull moves the header rather than the
						// rows.
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance < headContentHeight) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (distance > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// A padding of distance minus the height shows exactly distance pixels of
						// the header.
						headView.setPadding(0, distance - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The event always reaches ListView as well, so scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * DONE and REFRESHING reset the padding here, because moves only set it while pulling.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			// A half turn flips the arrow to signal that letting go will refresh.
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
