package com.dallavel.interracial.model;

import java.util.List;

//消息类，包含结果集，总条数，未读数量
public class MessageInfo_1 {
    public List<MessageInfo> list;
    public int count;
    public int noReadNum;
}
