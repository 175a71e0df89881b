/*
 * Holds two image strings, o_image and z_image, each with its own getter and setter; both stay
 * null until set.
 */
package com.talvanix.models;

public class Home_Images {

    private String o_image;

    public String getO_image() {
        return o_image;
    }

    public void setO_image(String o_image) {
        this.o_image = o_image;
    }

    public String getZ_image() {
        return z_image;
    }

    public void setZ_image(String z_image) {
        this.z_image = z_image;
    }

    private String z_image;
}
