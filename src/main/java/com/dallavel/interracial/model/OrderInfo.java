package com.dallavel.interracial.model;

public class OrderInfo {
    public String orderId;
}
