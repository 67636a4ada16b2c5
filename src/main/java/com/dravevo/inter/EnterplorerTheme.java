package com.dravevo.inter;

/**
 * function description: 用来适配换肤
 *                       在子类中做具体的实现
 */
public interface EnterplorerTheme {

    /**
     * function description: 根据用户配置进行皮肤的适配
     *
     * @param color 父类中设置的默认的值
     */
    void initGlobalStyle(int color);

}
