package com.dallavel.interracial.model;

public class VIPInfo {
    public String productId;
    public String date;
}
