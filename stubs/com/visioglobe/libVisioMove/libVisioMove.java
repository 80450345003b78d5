// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class libVisioMove {
    public static VgIMapModule castToIMapModule(VgIModule m) { return m instanceof VgIMapModule ? (VgIMapModule) m : null; }
    public static VgI3DModule castToI3DModule(VgIModule m) { return m instanceof VgI3DModule ? (VgI3DModule) m : null; }
    public static VgIRoutingModule castToIRoutingModule(VgIModule m) { return m instanceof VgIRoutingModule ? (VgIRoutingModule) m : null; }
    public static VgINavigationModule castToINavigationModule(VgIModule m) { return m instanceof VgINavigationModule ? (VgINavigationModule) m : null; }
}
