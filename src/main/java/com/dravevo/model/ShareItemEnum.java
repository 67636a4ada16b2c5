/*
 * Four share item kinds, each carrying an int code equal to its declaration position, 0 to 3, read
 * through getPrice.
 */
package com.dravevo.model;

public enum  ShareItemEnum {
    /**
     * 转发类型
     */
    //定义枚举类的对象，注意，对象的定义要写在最上方
    SMALLTITLE(0),
    CONTACT(1),
    GROUP(2),
    CONVERSATION(3);

    private int price;

    //注意，构造器也要写在枚举类对象的下方
    ShareItemEnum(int value)
    {
        price = value;
    }

    public int getPrice()
    {
        return price;
    }

}
