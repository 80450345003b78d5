// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIRoutingModule extends VgIModule {
    private final VgIRoutingSolver solver;

    VgIRoutingModule(VgIApplication application) {
        super(application);
        solver = new VgIRoutingSolver(application);
    }

    public VgIRoutingSolver getRoutingSolver() { return solver; }
}
