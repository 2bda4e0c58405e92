package com.dallavel.interracial.model;

public class PhotoInfo {
    public String path;
    public String id;
    public String url;
    public int degree;
    public int type;// 1 file path 2 URL
}
