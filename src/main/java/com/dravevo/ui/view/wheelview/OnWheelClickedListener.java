package com.dravevo.ui.view.wheelview;

/**
 * Wheel item click listener interface.
 * <p>The onItemClicked() method is called whenever the user clicks on a wheel item.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when item has been clicked.
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
