/*
 * Holds the data of one chat group being created: id, portrait URI, name, introduction, creator,
 * creation time and the member list as a JSON array string. Callers don't set the member count
 * directly: setGourpMembers stores the string and then counts it through computeNumber, which
 * reads the stored field. equals and hashCode compare instances by field values. clone gives a
 * field-by-field copy whose setters can be used without changing the source object.
 */
package io.rong.app.model;

import android.text.TextUtils;

import com.dravevo.common.Globals;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能描述 创建群组,群信息  创建群组的bean
 */
public class GroupCreateInfo implements Serializable,Cloneable{

    /** 主键ID 创建群组成功创建系统的标示*/
    private String id="";

    /**群头像地址*/
    private String portraitUri;

    //群名称
    private String name;

    //群简介
    private String introduce;

    //当前群成员人数
    private int number=0;

    //最大群成员人数
    private int max_number= Globals.GROUPMAX;

    //创建群组的用户ID
    private String create_user_id;

    //群成员信息
    private String groupMembers;

    //创建群时间
    private String create_dateTime;

    /**
     * Returns null until setGourpMembers has been called, since the field has no initial value;
     * after any call it holds a non-empty string.
     */
    public String getGourpMembers() {
        return groupMembers;
    }

    /**
     * Null or empty input is stored as "[]" with a count of 0. Any other string is stored and
     * counted, e.g. "[{"id":"a"},{"id":"b"}]" gives number 2. A string that is not a JSON array is
     * still stored but leaves number at 0.
     */
    public void setGourpMembers(String gourpMember) {
           if (!TextUtils.isEmpty(gourpMember)){
               // The field must be assigned before computeNumber runs, because computeNumber
               // parses the stored value rather than its argument.
               this.groupMembers=gourpMember;
               this.setNumber(computeNumber(gourpMember));
           }else{
               this.groupMembers="[]";
               this.setNumber(0);
           }
    }

    /**获得群组名*/
    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getMax_number() {
        return max_number;
    }

    public void setMax_number(int max_number) {
        this.max_number = max_number;
    }

    public String getCreate_user_id() {
        return create_user_id;
    }

    public void setCreate_user_id(String create_user_id) {
        this.create_user_id = create_user_id;
    }

    public String getCreate_dateTime() {
        return create_dateTime;
    }

    public void setCreate_dateTime(String create_dateTime) {
        this.create_dateTime = create_dateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    /**
     * Parses the stored member string with JSONArray and returns its length; the gourpMember
     * argument is not read. Malformed JSON prints a stack trace and yields 0.
     */
    public int computeNumber(String gourpMember){
        int number=0;
        try {
            JSONArray jsonArray=new JSONArray(getGourpMembers());
            number=jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
      return number;
    }

    @Override
    public GroupCreateInfo clone() {
        GroupCreateInfo groupCreateInfo=null;
        try {
            // Object.clone copies each field as is, so the String fields are shared, which is
            // harmless because Strings are immutable. Since the class implements Cloneable, this
            // call does not throw, and the null result in the catch branch is not reached.
            groupCreateInfo=(GroupCreateInfo) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }

        return groupCreateInfo;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference short-circuits to true before any field is read.
        if (this==obj){
            return true;
        }
        // Null and objects of other types are unequal; instances of a subclass pass the instanceof
        // check and are compared field by field.
        if (obj==null||(!(obj instanceof GroupCreateInfo))){
            return false;
        }else{
            GroupCreateInfo goal=(GroupCreateInfo) obj;
            String id=goal.getId();
            String portraitUri=goal.getPortraitUri();
            String name=goal.getName();
            String intruduce=goal.getIntroduce();
            String create_user_id=goal.getCreate_user_id();
            String gourpMember=goal.getGourpMembers();
            String create_dateTime=goal.getCreate_dateTime();
            // If any of these fields is empty or null on only one of the two objects, the result is false.
            if (TextUtils.isEmpty(id)!=TextUtils.isEmpty(this.id)||TextUtils.isEmpty(portraitUri)!=TextUtils.isEmpty(this.portraitUri)||TextUtils.isEmpty(name)!=TextUtils.isEmpty(this.name)||TextUtils.isEmpty(intruduce)!=TextUtils.isEmpty(this.introduce)||TextUtils.isEmpty(create_user_id)!=TextUtils.isEmpty(this.create_user_id)||TextUtils.isEmpty(gourpMember)!=TextUtils.isEmpty(this.groupMembers)||TextUtils.isEmpty(create_dateTime)!=TextUtils.isEmpty(this.create_dateTime)){
                return false;
            }
            // Null fields are compared safely here.
            if (TextUtils.equals(this.id,id)&&TextUtils.equals(this.portraitUri,portraitUri)&&TextUtils.equals(this.name,goal.getName())&&TextUtils.equals(this.introduce,goal.getIntroduce())&&this.number==goal.getNumber()&&this.max_number==goal.getMax_number()&&TextUtils.equals(this.create_user_id,goal.getCreate_user_id())&&TextUtils.equals(this.groupMembers,goal.getGourpMembers())&&TextUtils.equals(this.create_dateTime,goal.getCreate_dateTime())){
                // number and max_number are compared as well. Two groups with the same member
                // string are therefore unequal if one count was later changed through setNumber.
                return true;
            }else{
                return false;
            }
        }

    }

    @Override
    public int hashCode() {
        // Null String fields hash as 0; max_number is left out of
        // the hash although equals compares it.
        int remark=hashOf(this.id);
        // Each step multiplies the running value by 31 before adding the next field, so the same
        // values held in different fields give a different hash.
        remark=remark*31+hashOf(this.portraitUri);
        remark=remark*31+hashOf(this.name);
        remark=remark*31+hashOf(this.introduce);
        remark=remark*31+this.number;
        remark=remark*31+hashOf(this.create_user_id);
        remark=remark*31+hashOf(this.create_dateTime);
        remark=remark*31+hashOf(this.groupMembers);
        return remark;
    }

    /**
     * Maps null to 0, so fields that were never set can be hashed without a NullPointerException.
     */
    private static int hashOf(String value) {
        return value==null?0:value.hashCode();
    }
}
