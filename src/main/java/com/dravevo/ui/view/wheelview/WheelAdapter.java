package com.dravevo.ui.view.wheelview;

/**
 * Text item source for the wheel; getItemsCount bounds the indexes passed to getItem.
 */
public interface WheelAdapter {
	
	/** 获得wheel项的数量. */
	public int getItemsCount();
	
	/** 获得wheel指定为索引的项.
	 *  @param index 目标项的索引
	 *  @return the item, or null
	 */
	public String getItem(int index);
	
	/** 获得项的最大长度.
	 *  当wheel view重新计算视图尺寸时调用
	 *  @return 最大长度，或-1不设置长度
	 */
	public int getMaximumLength();

}
