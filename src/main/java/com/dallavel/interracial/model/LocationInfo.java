package com.dallavel.interracial.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public Country country;
    public State state;
    public City city;
}
