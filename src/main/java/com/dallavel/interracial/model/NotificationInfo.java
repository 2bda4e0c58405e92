package com.dallavel.interracial.model;

public class NotificationInfo {
    public int push;
    public int email;
}
