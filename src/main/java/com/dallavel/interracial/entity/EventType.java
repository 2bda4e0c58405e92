package com.dallavel.interracial.entity;

public enum  EventType {
    createConversation,
    deleteConversation,
    draft,
    addFriend
}
