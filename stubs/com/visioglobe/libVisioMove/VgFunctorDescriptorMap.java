// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgFunctorDescriptorMap {
    final java.util.HashMap<String, VgFunctorDescriptorRefPtr> items = new java.util.HashMap<String, VgFunctorDescriptorRefPtr>();

    public void set(String channel, VgFunctorDescriptorRefPtr functor) { items.put(channel, functor); }
    public VgFunctorDescriptorRefPtr get(String channel) { return items.get(channel); }
}
