// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// Answers queries on field "class" with value "Vg3DModule::VgPoint" (the points placed on a layer); other queries find nothing.
public class VgQuery {
    public enum Operator { eEquals }

    final java.util.ArrayList<String[]> conditions = new java.util.ArrayList<String[]>();

    public VgQuery where(String field, Operator operator, String value) {
        conditions.add(new String[] { field, value });
        return this;
    }

    boolean matches(VgPoint p) {
        for (String[] c : conditions) {
            if (!"class".equals(c[0]) || !"Vg3DModule::VgPoint".equals(c[1])) return false;
        }
        return p.getLayer().isValid();
    }
}
