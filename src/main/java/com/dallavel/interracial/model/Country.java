package com.dallavel.interracial.model;

import java.io.Serializable;

public class Country implements Serializable {
    public int id;
    public int is_hot;
    public int is_tag;
    public String iso;
    public String name;
    public String initial;
}
