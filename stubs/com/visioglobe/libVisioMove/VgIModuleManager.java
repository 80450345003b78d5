// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.HashMap;

public class VgIModuleManager {
    private final HashMap<String, VgIModule> modules = new HashMap<String, VgIModule>();

    VgIModuleManager(VgIApplication application) {
        modules.put("Map", new VgIMapModule(application));
        modules.put("3D", new VgI3DModule(application));
        modules.put("Routing", new VgIRoutingModule(application));
        modules.put("Navigation", new VgINavigationModule(application));
    }

    public VgIModule queryModule(String name) { return modules.get(name); }
}
