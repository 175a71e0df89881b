package com.talvanix.models;

/**
 * Common base of the home list containers (Home_Contaienr).
 */
public class Common_Container {
}
