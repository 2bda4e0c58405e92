package com.dallavel.interracial.model;

import java.util.List;

public class UserInfo {
    public int id;
    public String name;
    public String email;
    public String password;

    public String birthday;
    public int gender; // 1 male 0 female
    public int ethnicity;
    public int orientation; // 0 straight 1 gay 2 lesbian 3 bisexual
    public int locationId;
    public int locationType; // 1 country 2 city 3 longitude/latitude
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
