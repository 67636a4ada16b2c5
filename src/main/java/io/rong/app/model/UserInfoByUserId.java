/*
 * Caches UserInfo objects by user id in one static HashMap, reached through a lazily created
 * singleton. getInstance builds the instance on its first call, and the constructor creates the
 * map at that point. insertUserInfo and findById therefore work only after getInstance has run.
 */
package io.rong.app.model;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：通过userId获取用户信息存储对象
 */

public class UserInfoByUserId {
    private static UserInfoByUserId userInfoByUserId;
    /** 使用hashmap存储到这里*/
    private static HashMap<String,UserInfo> map;
    /**  用户实体类 */
    private UserInfo userInfoTemporary;

    private UserInfoByUserId(){
        if(map==null){
            map=new HashMap<String,UserInfo>();
        }
    }

    public static UserInfoByUserId getInstance(){
        if (userInfoByUserId==null){
            userInfoByUserId=new UserInfoByUserId();
            return userInfoByUserId;
        }else{
            return userInfoByUserId;
        }
    }

    /** 往这里存入用户信息*/
    public void insertUserInfo(Map<String,UserInfo> m){
        // Ids that are already present have their UserInfo replaced by the new value.
        map.putAll(m);
    }

    /**
     * 功能描述：通过userid查找到该用户信息
     */
    public UserInfo findById(String userid){

        if (userid!=""){
            // Yields null for an id that was never inserted. The result is also kept in
            // userInfoTemporary, which each lookup overwrites.
            userInfoTemporary=map.get(userid);
            return userInfoTemporary;
        }else{
            return null;
        }

    }

    public int mapSize(){
        return map.size();
    }
}
