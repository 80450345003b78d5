// Stand-in for Fabric's Kit, written from this project's calls.
package io.fabric.sdk.android;

/** A service that Fabric.with starts. */
public abstract class Kit {
}
