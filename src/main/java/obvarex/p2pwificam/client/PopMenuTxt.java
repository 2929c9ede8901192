/*
 * A focusable PopupWindow whose content is a vertical LinearLayout of three TextViews, all built
 * in the constructor. addItems sets which slots show and their text, and the three setters attach
 * click handlers by slot. Items past the third are ignored.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Drop-down menu of up to three text entries. */
public class PopMenuTxt extends PopupWindow {

	private final TextView[] txts = new TextView[3];

	public PopMenuTxt(Context context) {
		// The last argument makes the window focusable, so it takes input while shown.
		super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout layout = (LinearLayout) getContentView();
		layout.setOrientation(LinearLayout.VERTICAL);
		// Converts 10 dp to pixels: at density 2.0 each entry gets 20 px top and bottom padding
		// and 40 px at the sides.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < txts.length; i++) {
			TextView txt = new TextView(context);
			txt.setTextColor(Color.BLACK);
			txt.setTextSize(16);
			txt.setPadding(pad * 2, pad, pad * 2, pad);
			txt.setVisibility(View.GONE);
			layout.addView(txt);
			txts[i] = txt;
		}
		// A PopupWindow without a background is not dismissed by outside touches on older Android
		// versions.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
	}

	/** Replaces the entries; unused slots are hidden. */
	public void addItems(String[] items) {
		for (int i = 0; i < txts.length; i++) {
			// With two items, slots 0 and 1 show and slot 2 is hidden; null hides all three, and
			// hidden slots keep their listeners.
			boolean used = items != null && i < items.length;
			txts[i].setText(used ? items[i] : "");
			txts[i].setVisibility(used ? View.VISIBLE : View.GONE);
		}
	}

	public void setTxt1OnClickListener(View.OnClickListener l) {
		txts[0].setOnClickListener(l);
	}

	public void setTxt2OnClickListener(View.OnClickListener l) {
		txts[1].setOnClickListener(l);
	}

	public void setTxt3OnClickListener(View.OnClickListener l) {
		txts[2].setOnClickListener(l);
	}
}
