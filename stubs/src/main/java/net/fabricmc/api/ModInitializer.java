// Stand-in for Fabric Loader: the main entrypoint, run when the server starts.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
