// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIntVector {
    private final java.util.ArrayList<Integer> items = new java.util.ArrayList<Integer>();

    public int size() { return items.size(); }
    public int get(int i) { return items.get(i); }
    public void add(int v) { items.add(v); }
}
