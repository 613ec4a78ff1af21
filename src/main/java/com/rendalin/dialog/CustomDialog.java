/*
 * Builds dialogs in code instead of from a layout. The Builder collects a title, a message or
 * content view, button texts and listeners. create() assembles them into a vertical panel of plain
 * views and sets it as the dialog's whole content, with the system title removed. Each button is
 * wired through button(), which forwards the tap to its DialogInterface listener with the dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.rendalin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title bar, a message or a content view, and one or two buttons. The buttons do
 * not close the dialog: every listener calls dismiss() itself, and some keep it open (a min above
 * the max, a password to check first).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Every setter returns the builder so calls chain; nothing is built until create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		/**
		 * Passed to setCancelable; while true, Back closes the dialog.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Builds the panel: title, then the message (or the content view when there is no
		 * message), then the buttons, positive first.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, because window features have to be requested before
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 12 dp for the title and message; the button row uses half of it.
			int pad = dp(12);

			LinearLayout panel = new LinearLayout(context);
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.setBackgroundColor(Color.WHITE);

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setTextColor(Color.WHITE);
			titleView.setBackgroundColor(Color.rgb(0x2b, 0x4c, 0x7e));
			titleView.setPadding(pad, pad, pad, pad);
			panel.addView(titleView);

			// When both a message and a content view are set, the content view is left out.
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextSize(16);
				messageView.setTextColor(Color.DKGRAY);
				messageView.setPadding(pad, pad, pad, pad);
				panel.addView(messageView);
			} else if (contentView != null) {
				panel.addView(contentView);
			}

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setGravity(Gravity.CENTER);
			buttons.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
			// Each button needs its listener, because button() calls the listener without a null
			// check.
			if (positiveText != null)
				buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
			if (negativeText != null)
				buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
			// With no button text set, the button row is left out.
			if (buttons.getChildCount() > 0)
				panel.addView(buttons);

			dialog.setContentView(panel);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		private Button button(final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button b = new Button(context);
			b.setText(text);
			// Width 0 with weight 1 gives two buttons equal halves of the row.
			b.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
			return b;
		}

		private int dp(int value) {
			// Adding 0.5 before truncating rounds to the nearest pixel: 12 dp at density 2.625 is
			// 31.5, which gives 32.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
