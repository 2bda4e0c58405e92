package com.dallavel.interracial.model;

import java.util.List;

public class UserInfo {
    public int id;
    public String name;
    public String email;
    public String password;

    public String birthday;
    public int gender; // 1 male 2 female 3 couple
    public int ethnicity;
    public int orientation; // 1 straight 2 gay 3 lesbian 4 bisexual
    public int locationId;
    public int locationType; // 1 country 2 state 3 city
    public String location;

    public List<String> images;

    public String declaration;
    public FilterInfo filter;
    public String ethnicityMatch;
    public int verify; // 0 无认证 1 审核中 2 已认证 3 认证失败

    public String avatar;

    public String token;
    public boolean is_vip;
    public String message;


    // temp
    public boolean isLike;
    public boolean isVip;

}
