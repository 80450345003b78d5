/*
 * Copies the name, order, key string and icon of one menu entry for the backup JSON.
 */
package com.renvotia.palexpo.backup2.io.models.input;

import com.renvotia.palexpo.models.app.MenuDesc;

public class ParameterMenu {
    private String keystring;
    private String name;
    private int order;
    private String icon;

    public ParameterMenu(MenuDesc p){
        // With null input the strings stay null and Gson omits them, so the entry is written as
        // {"order":0}.
        if(p!=null) {
            this.name = p.get_name();
            this.order = p.get_order();
            this.keystring = p.get_keyString();
            this.icon = p.get_icon();
        }
    }
}
