// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgINavigationInstructionConstRefPtr {
    private final VgINavigationInstruction instruction;

    VgINavigationInstructionConstRefPtr(VgINavigationInstruction instruction) { this.instruction = instruction; }

    public boolean isValid() { return instruction != null; }
    public VgPosition getPosition() { return new VgPosition(instruction.position); }
    public String getLayer() { return instruction.layer; }
    // the layer of the next node (null for the arrival) and the distance to it in metres (0 for the arrival)
    public String getNextLayer() { return instruction.nextLayer; }
    public double getDistance() { return instruction.distance; }
}
