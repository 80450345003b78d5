// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIApplication {
    private final VgIEngine engine = new VgIEngine(this);
    private final VgIModuleManager moduleManager = new VgIModuleManager(this);

    VgIApplication() {}

    public VgIEngine editEngine() { return engine; }
    public VgIModuleManager editModuleManager() { return moduleManager; }
}
