// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgINavigationConstRefPtr {
    final VgINavigation navigation;

    public VgINavigationConstRefPtr(VgINavigation navigation) { this.navigation = navigation; }

    public VgINavigation get() { return navigation; }
    public boolean isValid() { return navigation != null; }
    public long getNumInstructions() { return navigation.instructions.size(); }

    // null outside 0 .. getNumInstructions() - 1
    public VgINavigationInstructionConstRefPtr getInstruction(long index) {
        return index < 0 || index >= navigation.instructions.size() ? null
                : new VgINavigationInstructionConstRefPtr(navigation.instructions.get((int) index));
    }
}
