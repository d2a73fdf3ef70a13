/*
 * Mutable node of the side menu tree: a title, an icon resource id, a position that can be set but
 * not read back here, and a list of child nodes.
 */
package com.elderex.hasantravels.model.menu;

import java.util.ArrayList;

/**
 * An entry of the side menu, with its sub-entries.
 */
public class NavMenuItem {
    private String title;
    private int position;
    private int iconRes;
    /**
     * Starts empty, and the getter returns this live list, so children are added through it.
     */
    private ArrayList<NavMenuItem> children = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public ArrayList<NavMenuItem> getChildren() {
        return children;
    }
}
