package com.talvanix.models;

/**
 * Common base of the home list containers (Home_Container).
 */
public class Common_Container {
}
