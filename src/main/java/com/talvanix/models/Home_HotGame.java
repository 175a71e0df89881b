package com.talvanix.models;

/**
 * One hot game of Home_HotGameTop/Bottom (the lists are only declared; no member is read yet).
 */
public class Home_HotGame {
}
