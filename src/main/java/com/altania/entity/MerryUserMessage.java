/*
 * Profile of a chat partner: a nickname and the file ID of the head picture.
 */
package com.altania.entity;

/**
 * 聊天对象的资料
 */
public class MerryUserMessage {

    private String nickName;//昵称
    /**
     * A file ID per its note, stored as a String.
     */
    private String headPic;//头像文件ID

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }
}
