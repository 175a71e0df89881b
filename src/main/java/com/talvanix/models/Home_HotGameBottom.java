/*
 * Holds a list of Home_HotGame items labelled with an i_type and a name. Its fields match
 * Home_HotGameTop one for one; only the type differs, which lets Home_Container keep the two
 * sections apart.
 */
package com.talvanix.models;

import java.util.ArrayList;

public class Home_HotGameBottom {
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
