/*
 * A FrameLayout button made of two TextViews from one layout: text and text size go to the
 * background view, while clicks are taken by the top view. Outside edit mode the constructors
 * inflate the layout and look up both views; in edit mode the fields stay null.
 */
package com.dravevo.common.wedigt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravevo.enterplorer.R;

public class YspButton extends FrameLayout {

	private TextView mBgView;
	private TextView mTopView;

	public YspButton(Context context) {
		this(context, null);
	}

	public YspButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YspButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		if (!isInEditMode()) {
			inflate(context, R.layout.btn_item_click_bg, this);
			mBgView = (TextView) findViewById(R.id.tv_bg_view);
			mTopView = (TextView) findViewById(R.id.tv_top_view);
		}
	}

	public void setBtnText(String s) {
		mBgView.setText(s);
	}

	public void setTextSize(int size) {
		mBgView.setTextSize(size);
	}

	/**
	 * The listener goes on mTopView, not on mBgView, which carries the text.
	 */
	public void setTopTvClickListener(View.OnClickListener onClickListener) {
		mTopView.setOnClickListener(onClickListener);
	}
}
