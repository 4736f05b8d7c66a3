/*
 * Dialog whose look comes from base_dialog: Builder collects a title, a message, an optional
 * content view and two buttons, and create inflates the layout, fills or hides each part and sets
 * it as the dialog's content. The neutral button is always hidden, and clicks reach the listeners
 * with the dialog and the matching BUTTON_ constant.
 */
package cn.a8.android.mz.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.a8.android.mz.R;

/**
 * The Dialog counterpart of CustomDialogFragment, for callers without a FragmentActivity (a
 * service, or an activity's managed dialogs): the same base_dialog layout filled from a Builder.
 */
public class CustomDialog extends Dialog {

	/**
	 * create passes R.style.CustomDialog as the theme.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Takes a string resource id and resolves it at once with the builder's context; a later
		 * call replaces the title.
		 */
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		/**
		 * A later call replaces both the text and the listener.
		 */
		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(text);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(text);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A title, message or button without text is hidden; the listeners get the dialog.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			// Inflated without a parent; it becomes the dialog's content only at setContentView
			// below.
			View layout = LayoutInflater.from(context).inflate(R.layout.base_dialog, null);
			setText(layout, R.id.dialog_title, title);
			setText(layout, R.id.dialog_message, message);
			setButton(dialog, layout, R.id.positiveButton, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout, R.id.negativeButton, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
			// A content view goes into dialog_content; that area is hidden only when there is
			// neither a content view nor a message.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.dialog_content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (message == null) {
				layout.findViewById(R.id.dialog_content).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		private void setText(View layout, int id, String text) {
			TextView view = (TextView) layout.findViewById(id);
			// null hides the view; an empty string still shows it, blank.
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private void setButton(final CustomDialog dialog, View layout, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) layout.findViewById(id);
			// A button is shown only when text was set; with text but no listener it is shown and
			// a click does nothing.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			if (listener != null) {
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The click does not dismiss the dialog; the listener must call dismiss
						// itself.
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
