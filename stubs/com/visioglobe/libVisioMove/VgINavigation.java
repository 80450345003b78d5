// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;

// updateCurrentPosition tells the listeners the position, then the new instruction when the nearest one changes.
public class VgINavigation {
    final ArrayList<VgINavigationInstruction> instructions = new ArrayList<VgINavigationInstruction>();
    private final ArrayList<VgINavigationListenerRefPtr> listeners = new ArrayList<VgINavigationListenerRefPtr>();
    private final VgPositionToolbox toolbox;
    private long current = -1;

    VgINavigation(VgPositionToolbox toolbox) { this.toolbox = toolbox; }

    void addListener(VgINavigationListenerRefPtr l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
    void removeListener(VgINavigationListenerRefPtr l) { listeners.remove(l); }

    void updateCurrentPosition(VgPosition position, double time) {
        long nearest = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < instructions.size(); i++) {
            double d = toolbox.computeDistance(position, instructions.get(i).position);
            if (d < best) { best = d; nearest = i; }
        }
        VgINavigationConstRefPtr self = new VgINavigationConstRefPtr(this);
        for (VgINavigationListenerRefPtr l : new ArrayList<VgINavigationListenerRefPtr>(listeners)) {
            if (l.isValid()) l.notifyPositionUpdated(self, new VgPosition(position), time);
        }
        if (nearest != current) {
            current = nearest;
            for (VgINavigationListenerRefPtr l : new ArrayList<VgINavigationListenerRefPtr>(listeners)) {
                if (l.isValid()) l.notifyNewInstruction(self, nearest);
            }
        }
    }
}
