/*
 * A title bar that inflates its layout, paints the container with the global color and wires a
 * default back button. Pressing back hides the soft keyboard, then looks at the direct children of
 * the activity's content root for XWalkView or WebView instances and steps each one back a page if
 * it has history; the activity is finished only when none could go back. setTitle and
 * setExtrasTitle hide their TextView on empty text, and setBackClickListener replaces the default
 * back handling.
 */
package com.dravevo.common.wedigt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class EnterplorerTitleBar extends FrameLayout {
	private TextView mTitleView;
	private TextView mExtrasTitleView;
	private ImageView mGoBackView;

	public EnterplorerTitleBar(Context context) {
		this(context, null);
	}

	public EnterplorerTitleBar(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * init is skipped in edit mode, so in a layout preview the view fields stay null and the
	 * setters must not be called there.
	 */
	private void init(final Context context) {
		inflate(context, R.layout.normal_titlebar_lib, this);
		int color = EnterConfig.getInstance().getGlobalColor();
		findViewById(R.id.title_bar_container).setBackgroundColor(color);
		mGoBackView = (ImageView) findViewById(R.id.go_back_icon);
		mGoBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The click handler needs the view to be created with an Activity context; any
				// other context makes this cast throw.
				Activity activity = (Activity) context;
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when the input method is active and some view has
				// focus with a window token.
				if (imm.isActive() && activity.getCurrentFocus() != null) {
					if (activity.getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				// rootView is the first child of android.R.id.content, the root of the layout set
				// by setContentView; only its direct children are searched, so a web view nested
				// deeper is not found.
				ViewGroup rootView = (ViewGroup) ((FrameLayout) ((ViewGroup) activity.getWindow().getDecorView()).findViewById(android.R.id.content)).getChildAt(0);
				boolean canGoBack = false;
				// Every matching child is stepped back, not only the first: with two web views
				// that both have history, both go back one page.
				for (int i = 0; i < rootView.getChildCount(); i++) {
					if (rootView.getChildAt(i) instanceof XWalkView || rootView.getChildAt(i) instanceof WebView) {
						if (rootView.getChildAt(i) instanceof XWalkView) {
							XWalkView webView = (XWalkView) rootView.getChildAt(i);
							if (webView.getNavigationHistory().canGoBack()) {
								canGoBack = true;
								webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
							}
						}
						if (rootView.getChildAt(i) instanceof WebView) {
							WebView webView = (WebView) rootView.getChildAt(i);
							if (webView.canGoBack()) {
								canGoBack = true;
								webView.goBack();
							}
						}
					}
				}
				// No web view had history, so back leaves the screen.
				if (!canGoBack) {
					activity.finish();
				}
			}
		});
		// The title id comes from com.dravevo.core.R, unlike the other ids, which use this
		// module's R.
		mTitleView = (TextView) findViewById(com.dravevo.core.R.id.title);
		mExtrasTitleView = (TextView) findViewById(R.id.extras_title);
	}

	/**
	 * The two shorter constructors delegate here with a null AttributeSet and a zero style.
	 */
	public EnterplorerTitleBar(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!isInEditMode()) {
			init(context);
		}
	}

	/**
	 * Null or empty text hides the title view instead of showing a blank one.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
	}

	public void setExtrasTitle(String extrasTitle) {
		if (!TextUtils.isEmpty(extrasTitle)) {
			mExtrasTitleView.setVisibility(View.VISIBLE);
			mExtrasTitleView.setText(extrasTitle);
		} else {
			mExtrasTitleView.setVisibility(View.GONE);
		}
	}

	public void setGoBackVisible(int visible) {
		mGoBackView.setVisibility(visible);
	}

	public void setExtraClickListener(OnClickListener listener) {
		mExtrasTitleView.setOnClickListener(listener);
	}

	/**
	 * Replaces the listener set in init, so the keyboard hiding, web view back steps and finish no
	 * longer run.
	 */
	public void setBackClickListener(OnClickListener listener) {
		mGoBackView.setOnClickListener(listener);
	}
}
