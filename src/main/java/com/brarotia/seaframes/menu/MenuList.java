/*
 * Holds the title of one menu row; the no-argument constructor leaves the title null.
 */
package com.brarotia.seaframes.menu;

public class MenuList {
    public String title;
    
    public MenuList() {
        super();
    }
    
    public MenuList(String title) {
        super();
        this.title  = title;
    }
}
