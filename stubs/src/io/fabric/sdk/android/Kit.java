// Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting service that cannot run here: a kit Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
