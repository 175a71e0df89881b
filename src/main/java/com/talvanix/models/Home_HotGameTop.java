/*
 * Top-section counterpart of Home_HotGameBottom, with the same i_type, name and rstArray fields;
 * setRstArray keeps the given list reference and getRstArray returns that same list, or null until
 * set.
 */
package com.talvanix.models;

import java.util.ArrayList;

public class Home_HotGameTop {

    private String i_type;
    private String name;
    private ArrayList<Home_HotGame> rstArray;

    public String getI_type() {
        return i_type;
    }

    public void setI_type(String i_type) {
        this.i_type = i_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Home_HotGame> getRstArray() {
        return rstArray;
    }

    public void setRstArray(ArrayList<Home_HotGame> rstArray) {
        this.rstArray = rstArray;
    }
}
