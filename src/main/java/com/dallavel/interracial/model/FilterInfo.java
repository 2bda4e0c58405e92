package com.dallavel.interracial.model;

public class FilterInfo {
    public int male;
    public int female;
    public int couple;
    public int straight;
    public int lesbian;
    public int gay;
    public int bisexual;
    public int white;
    public int black;
    public int asian;
    public int middleEastern;
    public int hispanicLatin;
    public int nativeAmerican;
    public int pacificIslander;
    public int india;
    public int capoid;
    public int australoid;
    public int other;
    public int locationId;
    public int locationType;
    public String location;
    public int minAge;
    public int maxAge;
}
