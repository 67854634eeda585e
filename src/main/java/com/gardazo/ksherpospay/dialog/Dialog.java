/*
 * Defines a dialog whose parts are configured first and built later. Callers store a title,
 * message, button texts, custom views and a click listener, and onCreate then inflates
 * dialog_layout and builds the title, content and buttons from those stored fields, in that order.
 * A section with no text and no custom view is hidden. Button clicks pass through one wrapper that
 * turns the clicked view id into BUTTON_POSITIVE or BUTTON_NEGATIVE for mOnClickListener; the
 * wrapper never dismisses the dialog. After creation, only setTitle, setTitleColor and
 * setButtonEnabled still change views that are on screen.
 */
package com.gardazo.ksherpospay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardazo.ksherpospay.log.Logger;
import com.ksher.ksherboss.pro.R;

public class Dialog extends android.app.Dialog {
	protected CharSequence mTitleText;
	protected CharSequence mMessageText;
	protected CharSequence mPositiveButtonText;
	protected CharSequence mNegativeButtonText;
	
	protected boolean mPositiveButtonEnabled = true;
	protected boolean mNegativeButtonEnabled = true;

	protected View mCustomTitle;
	protected View mView;
	protected DialogInterface.OnClickListener mOnClickListener;
	protected DialogInterface.OnCancelListener mCancelListener;

	protected FrameLayout mTitleContainer;
	protected TextView mTitleView;
	/**
	 * Applied in onCreateTitleView and pushed straight to mTitleView by setTitleColor once that
	 * view exists.
	 */
	private int mTitleColor = 0xff333333;
	protected FrameLayout mContentContainer;
	protected TextView mMessageView;
	protected LinearLayout mButtonContainer;
	protected View mButtonDivider;
	protected Button mPositiveButton;
	protected Button mNegativeButton;
	
	/**
	 * Used only when mView is set; when it is null, addView falls back to its default layout
	 * params.
	 */
	protected ViewGroup.LayoutParams mParams;

	public Dialog(Context context) {
		super(context, R.style.Theme_Dialog);
	}

	public Dialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The listener gets this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and must dismiss the
	 * dialog itself if needed.
	 */
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		// Kept in a field as well so Dialogs' back-key handler can call the listener directly.
		mCancelListener = listener;
		super.setOnCancelListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The three builders below look up ids inside dialog_layout, so setContentView must run
		// first.
		setContentView(R.layout.dialog_layout);

		onCreateTitleView();
		onCreateContentView();
		onCreateButtons();
	}

	/**
	 * 标题部分
	 */
	protected void onCreateTitleView() {
		mTitleContainer = (FrameLayout) findViewById(R.id.title_container);
		// A custom title takes precedence over mTitleText. With neither, the whole title container
		// is hidden, and a later setTitle cannot make it visible again.
		if (mCustomTitle == null) {
			if (TextUtils.isEmpty(mTitleText)) {
				mTitleContainer.setVisibility(View.GONE);
			} else {
				mTitleView = (TextView) mTitleContainer.findViewById(R.id.title);
				if (mTitleView != null && !TextUtils.isEmpty(mTitleText)) {
					mTitleView.setText(mTitleText);
					mTitleView.setTextColor(mTitleColor);
				}
			}

		} else {
			// Clearing the container drops the default title TextView, so mTitleView is not
			// assigned and setTitle then changes nothing on screen.
			mTitleContainer.removeAllViews();
			ViewGroup.LayoutParams params = mCustomTitle.getLayoutParams();
			if (params == null) {
				// When the custom view carries no params, it fills the width and takes the
				// dialog_title_height dimension as its height.
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(
						R.dimen.dialog_title_height));
			}
			mTitleContainer.addView(mCustomTitle, params);
		}
	}

	/**
	 * 内容部分
	 */
	protected void onCreateContentView() {
		mContentContainer = (FrameLayout) findViewById(R.id.content_container);
		// A custom view takes precedence over mMessageText. When neither is set, the content
		// container is hidden.
		if (mView == null) {
			if (TextUtils.isEmpty(mMessageText)) {
				mContentContainer.setVisibility(View.GONE);
			} else {
				mMessageView = (TextView) mContentContainer.findViewById(R.id.message);
				mMessageView.setText(mMessageText);
				// CENTER_VERTICAL is the default and means keep the layout's own gravity; any
				// other value, for example Gravity.LEFT from setMsgGravity, overrides it.
				if (nMsgGravity != Gravity.CENTER_VERTICAL)
					mMessageView.setGravity(nMsgGravity);

			}

		} else {
			// Removing all children also drops the default message TextView, so getMessageView
			// returns null when a custom view is used.
			mContentContainer.removeAllViews();
			if (mParams != null) {
				mContentContainer.addView(mView, mParams);
			} else {
				mContentContainer.addView(mView);
			}
		}
	}

	public TextView getMessageView() {
		// Valid only after onCreate, because mContentContainer is assigned there.
		return (TextView) mContentContainer.findViewById(R.id.message);
	}

	/**
	 * 按钮部分
	 */
	protected void onCreateButtons() {
		mButtonContainer = (LinearLayout) findViewById(R.id.button_container);
		mButtonDivider = findViewById(R.id.button_divider);
		// button1 is positive and button2 negative, the same mapping the click wrapper uses.
		mPositiveButton = (Button) mButtonContainer.findViewById(android.R.id.button1);
		// bBtn records that at least one button is shown; mbSingleBtn that at least one is hidden.
		boolean bBtn = false;
		if (!TextUtils.isEmpty(mPositiveButtonText)) {
			mPositiveButton.setText(mPositiveButtonText);
			mPositiveButton.setOnClickListener(mOnClickListenerWrapper);
			mPositiveButton.setEnabled(mPositiveButtonEnabled);
			bBtn = true;
		} else {
			mPositiveButton.setVisibility(View.GONE);
			mbSingleBtn = true;
		}

		// The custom color is applied even when this button ends up hidden.
		if(mbSetBtnColor_p){
			mPositiveButton.setTextColor(mclrbtn_p);
		}

		mNegativeButton = (Button) mButtonContainer.findViewById(android.R.id.button2);

		if(mbSetBtnColor_n){
			mNegativeButton.setTextColor(mclrbtn_n);
		}

		if (!TextUtils.isEmpty(mNegativeButtonText)) {
			mNegativeButton.setText(mNegativeButtonText);
			mNegativeButton.setOnClickListener(mOnClickListenerWrapper);
			mNegativeButton.setEnabled(mNegativeButtonEnabled);
			bBtn = true;
		} else {
			mNegativeButton.setVisibility(View.GONE);
			if (mbSingleBtn == false) {
				mbSingleBtn = true;
			}
		}

		// With no button shown, the button row and its divider are hidden and the top divider
		// shown instead.
		if (bBtn == false) {
			mButtonContainer.setVisibility(View.GONE);
			mButtonDivider.setVisibility(View.GONE);
			findViewById(R.id.button_divider_top).setVisibility(View.VISIBLE);
		} else {
			// Exactly one button is shown here, so the divider that splits the two buttons is
			// hidden.
			if (mbSingleBtn) {
				mButtonDivider.setVisibility(View.VISIBLE);
				findViewById(R.id.button_divider_split).setVisibility(View.GONE);
			}
		}
	}

	public void setButton(int whichButton, int resId) {
		setButton(whichButton, getContext().getString(resId));
	}

	/**
	 * Only stores the text, which is read in onCreateButtons, so it must be called before the
	 * dialog is first shown. Any id other than positive or negative throws.
	 */
	public void setButton(int whichButton, CharSequence text) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			mPositiveButtonText = text;
		} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
			mNegativeButtonText = text;
		} else {
			throw new IllegalArgumentException("invalid which parameter");
		}
	}

	/**
	 * Before onCreate the state is stored and applied when the buttons are built; afterwards the
	 * live button is changed directly. Other ids are ignored here rather than thrown.
	 */
	public void setButtonEnabled(int whichButton, boolean enabled) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			if (mPositiveButton != null) {
				mPositiveButton.setEnabled(enabled);
			} else {
				mPositiveButtonEnabled = enabled;
			}
		} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
			if (mNegativeButton != null) {
				mNegativeButton.setEnabled(enabled);
			} else {
				mNegativeButtonEnabled = enabled;
			}
		}
	}

	@Override
	public void setTitle(int resId) {
		setTitle(getContext().getString(resId));
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleText = title;
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}
	
	public void setTitleColor(int color){
		mTitleColor = color;
		if (mTitleView != null) {
			mTitleView.setTextColor(color);
		}
	}
	
	/**
	 * Null before onCreate, when the title was empty at creation, or when a custom title is used.
	 */
	public TextView getTitleView(){
		return mTitleView;
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessage(CharSequence message) {
		// Read only in onCreateContentView, so it has no effect on a dialog that is already
		// created.
		mMessageText = message;
	}

	public void setCustomTitle(int layoutResId) {
		// Inflated without a parent, so onCreateTitleView supplies params when the root has none.
		setCustomTitle(LayoutInflater.from(getContext()).inflate(layoutResId, null, false));
	}

	public void setCustomTitle(View customTitleView) {
		mCustomTitle = customTitleView;
	}

	public void setView(int layoutResId) {
		setView(LayoutInflater.from(getContext()).inflate(layoutResId, null, false));
	}

	/**
	 * The params are used only for this custom view, and only if it is set before onCreate.
	 */
	public void setView(View view, ViewGroup.LayoutParams layoutParams) {
		mView = view;
		mParams = layoutParams;
	}
	
	public void setView(View view) {
		mView = view;
	}
	public View getView() {
		return mView;
	}

	private View.OnClickListener mOnClickListenerWrapper = new View.OnClickListener() {
		public void onClick(View v) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(Dialog.this, v.getId() == android.R.id.button1 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
			}
		}
	};

	public void show() {
		// Any exception from super.show() is logged and swallowed, so callers get no error when
		// the window cannot be shown.
		try {
			super.show();
		} catch (Exception e) {
			Logger.d("dialog.show", e.toString());
		}
	}
	
	public int getMsgGravity() {
		return nMsgGravity;
	}
	
	public void setMsgGravity(int gravity) {
		nMsgGravity = gravity;
	}
	
	/**
	 * CENTER_VERTICAL works as the leave-unchanged value checked in onCreateContentView.
	 */
	protected int nMsgGravity = Gravity.CENTER_VERTICAL;
	
	/**
	 * Set in onCreateButtons when either button has no text.
	 */
	protected boolean mbSingleBtn = false;
	protected int mclrbtn_p =0;
	protected int mclrbtn_n =0;
	protected boolean mbSetBtnColor_p =false;
	protected boolean mbSetBtnColor_n =false;

	/**
	 * Only records the color. It is applied in onCreateButtons, so it must be called before the
	 * dialog is created; ids other than positive or negative are ignored.
	 */
	public void SetBtnColor(int whichButton,int color){
		if(whichButton == DialogInterface.BUTTON_POSITIVE){
			mclrbtn_p = color;
			mbSetBtnColor_p = true;
		}else if (whichButton == DialogInterface.BUTTON_NEGATIVE){
			mclrbtn_n = color;
			mbSetBtnColor_n = true;
		}
	}
}
