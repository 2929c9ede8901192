package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when the user has scrolled to its last row. It adds no
 * header, so a click position is an index into the adapter.
 */
public class XPageListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXPageListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXPageListViewListener listener = null;
	private boolean loading = false;

	public XPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/** pullRefresh is accepted for the callers; this list has no pull-to-refresh header. */
	public void setXPageListViewListener(IXPageListViewListener listener, boolean pullRefresh) {
		this.listener = listener;
	}

	public void stopRefresh() {
	}

	/** The next page may be asked for again. */
	public void stopLoadMore() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && listener != null && !loading
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
