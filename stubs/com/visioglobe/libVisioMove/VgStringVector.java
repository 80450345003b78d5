// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgStringVector {
    private final java.util.ArrayList<String> items = new java.util.ArrayList<String>();

    public int size() { return items.size(); }
    public String get(int i) { return items.get(i); }
    public void add(String s) { items.add(s); }
    public void clear() { items.clear(); }
}
