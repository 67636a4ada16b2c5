/*
 * Describes one share target: an item kind from ShareItemEnum, an untyped content object, and a
 * name, avatar, target id and count. The no-argument constructor leaves every field null or zero.
 * The two-argument one sets only the kind and the content.
 */
package com.dravevo.model;

public class ShareModel {

    public ShareModel(){

    }
    //0 简约名片 1 个人 2 群组 3 会话
    private ShareItemEnum itemType;

    private String  name;
    private  String avator;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getNember() {
        return nember;
    }

    public void setNember(int nember) {
        this.nember = nember;
    }

    private String targetId;
    private int nember;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public ShareItemEnum getItemType() {
        return itemType;
    }

    public void setItemType(ShareItemEnum itemType) {
        this.itemType = itemType;
    }

    /**
     * Typed as Object, so any value fits; nothing here ties its class to itemType.
     */
    public Object getItemContent() {
        return itemContent;
    }

    public void setItemContent(Object itemContent) {
        this.itemContent = itemContent;
    }
    public ShareModel(ShareItemEnum itemType, Object itemContent) {
        this.itemType = itemType;
        this.itemContent = itemContent;
    }

    private Object itemContent;


    public static void main(String args[]){
        // 12 is autoboxed to an Integer as the content; the next line prints 1, the code of
        // CONTACT.
        ShareModel shareModel = new ShareModel(ShareItemEnum.CONTACT,12);
        System.out.println(shareModel.getItemType().getPrice());

    }
}
