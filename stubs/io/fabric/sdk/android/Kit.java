// Stand-in for Fabric's Kit (a Fabric service module; the services are not rebuilt here).
package io.fabric.sdk.android;

public abstract class Kit {
}
