package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (crash reporting, not served): a part that Fabric starts.
 */
public abstract class Kit {
}
