/*
 * Builds a dialog from an inflated layout whose views are all optional: create() fills each part
 * only if the layout has a view with the expected id. Builder gathers the title, image, texts, a
 * custom view, up to three buttons and flags. create() then inflates the layout, fills each part
 * and wires the clicks. Button slots 0, 1 and 2 map to button1..button3 and report positive,
 * negative and neutral. The close button cancels the dialog unless its own listener is set.
 */
package com.lannoria.platform.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.platform.R;

/**
 * 平台对话框：标题、消息、自定义内容、三个按钮和关闭按钮
 */
public class LannoRiaDialog extends Dialog {

	public LannoRiaDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		/**
		 * A replacement layout should reuse the ids looked up in create(), since any view it lacks
		 * is skipped.
		 */
		private int layoutResID = R.layout.dialog_game;
		private CharSequence title;
		/**
		 * 0 means no image; create() shows the image view only for a nonzero resource.
		 */
		private int titleImage;
		private CharSequence message;
		private CharSequence messageHint;
		private View contentView;
		/**
		 * Index 0 is positive, 1 negative, 2 neutral; a null text hides that button.
		 */
		private CharSequence[] buttonTexts = new CharSequence[3];
		private DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
		private boolean cancelable = true;
		/**
		 * Read when a button is clicked, not when create() runs, so changing it on this builder
		 * later also changes dialogs already created.
		 */
		private boolean dismissable = true;
		private boolean cancelButtonVisible = true;
		private View.OnClickListener cancelButtonListener;
		private DialogInterface.OnCancelListener onCancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setLayoutResID(int layoutResID) {
			this.layoutResID = layoutResID;
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitleImage(int titleImage) {
			this.titleImage = titleImage;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessageHint(CharSequence messageHint) {
			this.messageHint = messageHint;
			return this;
		}

		public Builder setView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(1, context.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		/**
		 * index must be 0, 1 or 2, or the array store throws.
		 */
		private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
			buttonTexts[index] = text;
			buttonListeners[index] = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * @param dismissable false时点击按钮不关闭对话框
		 */
		public Builder setDismissable(boolean dismissable) {
			this.dismissable = dismissable;
			return this;
		}

		public Builder setCancelButtonVisibility(boolean visible) {
			this.cancelButtonVisible = visible;
			return this;
		}

		public Builder setCancelButtonListener(View.OnClickListener listener) {
			this.cancelButtonListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.onCancelListener = listener;
			return this;
		}

		public LannoRiaDialog create() {
			final LannoRiaDialog dialog = new LannoRiaDialog(context);
			// Must come before setContentView, since window features cannot be requested once
			// content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent background, so only the layout's own drawing shows, without the
			// default window frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			View root = LayoutInflater.from(context).inflate(layoutResID, null);
			dialog.setContentView(root);
			dialog.setCancelable(cancelable);
			// Both the back key and the close button's default action reach this listener through
			// cancel.
			dialog.setOnCancelListener(onCancelListener);

			// Title, message and hint each hide their view when empty, e.g. a null title leaves
			// tv_title gone.
			setText(root, R.id.tv_title, title);
			ImageView ivTitle = (ImageView) root.findViewById(R.id.iv_title);
			// The image view is only ever made visible here, so with no image it keeps the
			// visibility set in the layout.
			if (ivTitle != null && titleImage != 0) {
				ivTitle.setImageResource(titleImage);
				ivTitle.setVisibility(View.VISIBLE);
			}
			setText(root, R.id.message, message);
			setText(root, R.id.message_hint, messageHint);
			ViewGroup content = (ViewGroup) root.findViewById(R.id.contentPanel);
			// A view that already has a parent makes addView throw, so calling create() twice with
			// the same view fails.
			if (content != null && contentView != null) {
				content.addView(contentView);
				content.setVisibility(View.VISIBLE);
			}

			int[] buttonIds = { R.id.button1, R.id.button2, R.id.button3 };
			// Matched by index with buttonIds and buttonTexts, so button1 reports BUTTON_POSITIVE
			// (-1), button2 BUTTON_NEGATIVE (-2) and button3 BUTTON_NEUTRAL (-3).
			final int[] whiches = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL };
			for (int i = 0; i < buttonIds.length; i++) {
				TextView button = (TextView) root.findViewById(buttonIds[i]);
				if (button == null) {
					continue;
				}
				// A slot with no text is hidden even if a listener was set for it.
				if (buttonTexts[i] == null) {
					button.setVisibility(View.GONE);
					continue;
				}
				button.setText(buttonTexts[i]);
				button.setVisibility(View.VISIBLE);
				// Copied into finals so each click handler keeps the listener and code of its own
				// pass through the loop.
				final DialogInterface.OnClickListener listener = buttonListeners[i];
				final int which = whiches[i];
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(dialog, which);
						}
						// The listener runs first; with dismissable false the dialog stays open
						// and the listener must close it.
						if (dismissable) {
							dialog.dismiss();
						}
					}
				});
			}

			// The click handler is set even when the button is hidden.
			View cancelButton = root.findViewById(R.id.btn_finish);
			if (cancelButton != null) {
				cancelButton.setVisibility(cancelButtonVisible ? View.VISIBLE : View.GONE);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A custom listener replaces cancel, so the dialog stays open and
						// onCancelListener is not called unless that listener cancels it.
						if (cancelButtonListener != null) {
							cancelButtonListener.onClick(v);
						} else {
							dialog.cancel();
						}
					}
				});
			}
			return dialog;
		}

		private void setText(View root, int id, CharSequence text) {
			TextView textView = (TextView) root.findViewById(id);
			if (textView != null) {
				textView.setText(text);
				// TextUtils.isEmpty treats null and "" alike, so both hide the view.
				textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
			}
		}
	}
}
