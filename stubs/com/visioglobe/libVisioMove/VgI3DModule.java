// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgI3DModule extends VgIModule {
    VgI3DModule(VgIApplication application) { super(application); }
}
