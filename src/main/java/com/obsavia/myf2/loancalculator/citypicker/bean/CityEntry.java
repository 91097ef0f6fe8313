package com.obsavia.myf2.loancalculator.citypicker.bean;

/**
 * Only a getter exists; nothing in this class assigns name.
 */
public class CityEntry {
    private String name;

    public String getName() {
        return name;
    }
}
