/*
 * Pairs a category name with an int id. With no setters, both keep their defaults, null and 0,
 * unless something fills them.
 */
package com.garretix.waicproject.bean;

/** One home-page category: its name and the id of its drawable. */
public class HomePageClassificationsBean {
    private String name;
    private int id;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
