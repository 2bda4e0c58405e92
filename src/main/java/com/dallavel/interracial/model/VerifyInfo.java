package com.dallavel.interracial.model;

public class VerifyInfo {
    public int verify; // 0 申请认证 1 审核中 2 已认证 3 认证失败
    public String certificationImage;
}
