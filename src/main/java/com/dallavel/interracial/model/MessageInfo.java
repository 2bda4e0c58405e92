package com.dallavel.interracial.model;

public class MessageInfo {
    public String userName;
    public int userId;
    public int id;
    public String userAvatar;
    public String created_at;
    public int noReadNum;
    public String fromUserName;
    public boolean show_time;
    public String fromUserAvatar;
    public int fromUserId;
    public String content;
    public int type;
    public boolean isVip;
}
