/*
 * Response entity for a user lookup by userId. Gson maps the JSON keys "status" and "message" onto
 * the two fields.
 */
package io.rong.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 1、通过userId获取该用户的信息生成的UserAll对象
 *  <hr>
 *  ＩＭ通信
 *  功能描述：融云聊天功能中获取通过userId获取用户信息返回的实体类
 */
public class UserAll implements Serializable {

    private static final long serialVersionUID = -426770562059216488L;
    /** 状态码 */
    @SerializedName("status")
    private int status;
    /** 用户信息数据*/
    @SerializedName("message")
    private UserData message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserData getMessage() {
        return message;
    }

    public void setMessage(UserData message) {
        this.message = message;
    }

    @Override
    public String toString() {

        // message must be non-null here, since its toString is called. The parts are joined
        // without a separator, e.g. status 200 prints as status=200UserData=....
        return "status=" + status + "UserData=" + message.toString();
    }

}
