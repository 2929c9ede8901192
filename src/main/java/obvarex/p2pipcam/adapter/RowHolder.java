/*
 * Inflates util_list_row once per row view and stores its child views in the row's tag, so every
 * adapter in the package can reuse a recycled row without looking its views up again.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import obvarex.p2pwificam.client.R;

/** The views of a util_list_row, kept in the row's tag. */
class RowHolder {
	final View row;
	final CheckBox check;
	final ImageView image;
	final TextView title;
	final TextView detail;

	private RowHolder(View row) {
		this.row = row;
		check = (CheckBox) row.findViewById(R.id.util_row_check);
		image = (ImageView) row.findViewById(R.id.util_row_image);
		title = (TextView) row.findViewById(R.id.util_row_title);
		detail = (TextView) row.findViewById(R.id.util_row_detail);
		row.setTag(this);
	}

	static RowHolder of(Context context, View convertView, ViewGroup parent) {
		// A convertView whose tag is not a RowHolder is not reused; a new row is inflated instead.
		if (convertView != null && convertView.getTag() instanceof RowHolder)
			return (RowHolder) convertView.getTag();
		// parent is passed for layout parameters but the row is not attached, since the adapter
		// returns the row to the list itself.
		return new RowHolder(LayoutInflater.from(context).inflate(R.layout.util_list_row,
				parent, false));
	}

	/** Sets the texts; an empty detail line is hidden. */
	void setText(String titleText, String detailText) {
		title.setText(titleText);
		detail.setText(detailText);
		detail.setVisibility(detailText == null || detailText.length() == 0 ? View.GONE
				: View.VISIBLE);
	}
}
