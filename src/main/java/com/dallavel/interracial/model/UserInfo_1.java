package com.dallavel.interracial.model;

import java.util.List;

public class UserInfo_1 {
    public List<UserInfo> list;
    public int count;
    public UserInfo userInfo1;
    public UserInfo userInfo2;
    public UserInfo userInfo3;
}
