package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import obvarex.p2pwificam.client.R;

/**
 * ListView that refreshes when pulled down from the top. It adds exactly one header view, the
 * refresh header, so the adapter's rows start at position 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener = null;
	private final TextView headerText;
	private final int threshold;
	private float lastY = -1;
	private boolean refreshing = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		// the container wraps the text, whose height is set by the pull
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	/** There is no load-more footer: the caller adds its own footer row. */
	public void stopLoadMore() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
				break;
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerText.getLayoutParams().height;
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// half the finger's way, so the pull feels resisted
				setHeaderHeight(height + (int) (dy / 2));
				setSelection(0);
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && headerText.getLayoutParams().height > 0) {
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& headerText.getLayoutParams().height >= threshold)
					startRefresh();
				else
					setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(threshold);
		if (listener != null)
			listener.onRefresh();
	}

	private void setHeaderHeight(int height) {
		height = Math.max(height, 0);
		headerText.getLayoutParams().height = height;
		headerText.setText(refreshing ? R.string.util_refreshing
				: height >= threshold ? R.string.util_release_refresh : R.string.util_pull_refresh);
		headerText.requestLayout();
	}
}
