// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// eClosest: the solver visits the nearest remaining destination first; without it the destinations are visited in the order given.
public enum VgIRouteDestinationsOrder { eClosest }
