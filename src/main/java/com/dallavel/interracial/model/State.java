package com.dallavel.interracial.model;

import java.io.Serializable;

public class State implements Serializable {
    public int id;
    public int country_id;
    public int is_tag;
    public String name;
    public String initial;
}
