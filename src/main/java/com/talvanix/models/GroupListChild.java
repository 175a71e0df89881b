/*
 * Plain data holder with public fields CGroupID and CTitle, and no behavior.
 */
package com.talvanix.models;

import java.util.List;
import java.util.Map;

public class GroupListChild {
    public int CGroupID;
    public String CTitle;

    private List<Map<String, String>> maps = null;
}
