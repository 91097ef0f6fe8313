package com.obsavia.myf2.loancalculator.citypicker.bean;

/**
 * One row of the picker's search results: the name of a matching city.
 */
public class CityEntry {
    private String name;

    public CityEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
