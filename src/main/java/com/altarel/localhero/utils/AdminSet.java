/*
 * Holds one alert row's title, description and date-time text, set once in the constructor and
 * read through getters; AppreciationFragment puts its own "date" value into the dattime slot.
 */
package com.altarel.localhero.utils;

public class AdminSet {

    String title, description, dattime;

    public AdminSet(String title, String description, String dattime) {
        this.title = title;
        this.description = description;
        this.dattime = dattime;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDattime() {
        return dattime;
    }
}
