// Stand-in for Fabric Loader: finds the mods on the class path and runs their entrypoints.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

public final class FabricLoader {
    private static FabricLoader instance;

    private final List<ModContainer> mods = new ArrayList<>();
    private final Set<String> invokedEntrypoints = new HashSet<>();

    private FabricLoader() {
        try {
            Enumeration<URL> found = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                mods.add(new ModContainer(found.nextElement()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getId().equals(id)).findFirst();
    }

    /**
     * Each call creates new instances through the no-argument constructor, so two calls give
     * different objects; Fabric Loader creates each entrypoint once and returns that same instance
     * on later calls.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods) {
            for (String className : mod.entrypoints(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, e);
                }
            }
        }
        return entrypoints;
    }

    // Each kind of entrypoint runs once per JVM, however often a server or client starts.
    public synchronized <T> void invokeEntrypoints(String key, Class<T> type, Consumer<T> invoker) {
        if (invokedEntrypoints.add(key)) {
            getEntrypoints(key, type).forEach(invoker);
        }
    }
}
