/*
 * Dialog fragment whose title, message, custom content and up to three buttons come from a Builder
 * filled in by the caller. The Builder only stores text and listeners. onCreateView reads it to
 * inflate either the base or the vertical layout, fills each part and hides any part left empty.
 * Button clicks are forwarded to the Builder's DialogInterface listeners with the matching BUTTON_
 * constant. A cancel goes to the negative listener when a negative button with a listener is set.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.view.BaseFragmentActivity;

public class CustomDialogFragment extends DialogFragment {

	/**
	 * Collects dialog settings with chained setters; the int overloads resolve string resource ids
	 * through the stored context at once, so that context must be usable when they are called.
	 */
	public static class Builder {
		private Context context;
		private View contentView;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(int neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context
					.getText(neutralButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

	}

	Builder builder;
	/**
	 * Set from the builder on every path that sets builder; it stays null with the no-argument
	 * constructor until setBuilder runs.
	 */
	private Context context;
	//2 为纵向样式，其余使用默认样式
	int dialogType;
	
	/**
	 * Leaves builder null. setBuilder must be called before onCreateView, onCancel, show or
	 * getPositiveButton. The system re-creates a shown dialog (rotation, a restored process)
	 * through this constructor; without its builder it is then removed unshown.
	 */
	public CustomDialogFragment() {
		
	}
	
	/**
	 * The Builder's context is kept as well, because show casts it to BaseFragmentActivity.
	 */
	public CustomDialogFragment(Builder mBuilder) {
		builder = mBuilder;
		context = builder.context;
	}
	
	public CustomDialogFragment(Builder mBuilder, int type) {
		builder = mBuilder;
		dialogType = type;
		context = builder.context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);
		if (builder == null) {
			// Turning off showsDialog before dismiss keeps the fragment from creating a dialog
			// window for itself.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view when there is no builder, matching the dismissal done in onCreate.
		if (builder == null) {
			return null;
		}
		// Below, the title and each button are hidden when their text is empty. The message is
		// hidden when null, and the content panel only when both message and contentView are null.
		// The getRbtWapPageDialog tag centres the message vertically.
		View layout = null;
		if(dialogType == 0){
			layout = inflater.inflate(R.layout.base_dialog, null);
		}else if(dialogType == 2){
			layout = inflater.inflate(R.layout.vertical_dialog, null);
		}else{
			layout = inflater.inflate(R.layout.base_dialog, null);
		}
		
		// set the dialog title
		if (!TextUtils.isEmpty(builder.title)) {
			((TextView) layout.findViewById(R.id.dialog_title))
					.setText(builder.title);
		} else {
			((TextView) layout.findViewById(R.id.dialog_title))
					.setVisibility(View.GONE);
		}

		// set the confirm button
		if (!TextUtils.isEmpty(builder.positiveButtonText)) {
			((Button) layout.findViewById(R.id.positiveButton))
					.setText(builder.positiveButtonText);
			// When text is set but no listener is given, the button is shown and no click handler
			// is attached to it here.
			if (builder.positiveButtonClickListener != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The click is only forwarded; nothing here dismisses the dialog,
								// so the listener must do that if the dialog should close.
								builder.positiveButtonClickListener.onClick(
										getDialog(),
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
		} else {
			// if no confirm button just set the visibility to GONE
			layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
		}
		// set the cancel button
		if (!TextUtils.isEmpty(builder.negativeButtonText)) {
			((Button) layout.findViewById(R.id.negativeButton))
					.setText(builder.negativeButtonText);
			if (builder.negativeButtonClickListener != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								builder.negativeButtonClickListener.onClick(
										getDialog(),
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
		} else {
			// if no cancel button just set the visibility to GONE
			layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
		}
		// set the neutral button
		if (!TextUtils.isEmpty(builder.neutralButtonText)) {
			((Button) layout.findViewById(R.id.neutralButton))
					.setText(builder.neutralButtonText);
			if (builder.neutralButtonClickListener != null) {
				((Button) layout.findViewById(R.id.neutralButton))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The neutral button follows the same pattern, reporting
								// BUTTON_NEUTRAL so one shared listener can tell the three buttons
								// apart.
								builder.neutralButtonClickListener.onClick(
										getDialog(),
										DialogInterface.BUTTON_NEUTRAL);
							}
						});
			}
		} else {
			// if no neutral button just set the visibility to GONE
			layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
		}
		// set the content message
		if (builder.message != null) {
			((TextView) layout.findViewById(R.id.dialog_message))
					.setText(builder.message);
			//获取铃音的dialog垂直居中显示
			if(getTag()!=null&&getTag().equals("getRbtWapPageDialog")){
				((TextView) layout.findViewById(R.id.dialog_message))
				.setGravity(Gravity.CENTER_VERTICAL);
			}
		} else {
			((TextView) layout.findViewById(R.id.dialog_message))
					.setVisibility(View.GONE);
		}

		// set the content view
		if (builder.contentView != null) {
			((LinearLayout) layout.findViewById(R.id.dialog_content))
					.addView(builder.contentView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (builder.message == null) {
			// set the dialog content panel GONE when message and contentView is
			// both null
			layout.findViewById(R.id.dialog_content).setVisibility(View.GONE);
		}

		return layout;
	}

	/**
	 * Runs when the dialog is cancelled, e.g. by the back key. With both a negative button text
	 * and listener, the cancel is treated as a negative click; otherwise the dialog is only
	 * dismissed. Like onCreateView, this needs a builder.
	 */
	public void onCancel(DialogInterface dialog) {
		if (!TextUtils.isEmpty(builder.negativeButtonText)
				&& builder.negativeButtonClickListener != null) {
			builder.negativeButtonClickListener.onClick(dialog,
					DialogInterface.BUTTON_NEGATIVE);
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Supplies the builder after the no-argument constructor; it also sets context, which show
	 * needs.
	 */
	public void setBuilder(Builder mbuilder) {
		builder = mbuilder;
		context = builder.context;
	}
	
	/**
	 * context must be a BaseFragmentActivity, or this cast throws before super.show runs.
	 */
	public void show(FragmentManager manager, String tag) {
		((BaseFragmentActivity)context).getPostResume();
		super.show(manager, tag);
	};

	
	/**
	 * Returns the positive button only when its text is set, else null; getView must be non-null,
	 * so call this after the view has been created.
	 */
	public Button getPositiveButton(){
		return !TextUtils.isEmpty(builder.positiveButtonText)?(Button) getView().findViewById(R.id.positiveButton):null;
	}
}
