/*
 * Mutable data holder for GameID, HasAdd and Name, exposed both as public fields and through
 * getters and setters, so either path reads and writes the same values.
 */
package com.talvanix.models;

public class GroupListModel  {
    public String GameID;
    public int HasAdd;
    public String Name;

    public String getGameID() {
        return GameID;
    }

    public void setGameID(String gameID) {
        GameID = gameID;
    }

    public int getHasAdd() {
        return HasAdd;
    }

    public void setHasAdd(int hasAdd) {
        HasAdd = hasAdd;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
