// Stand-in for Fabric API: builtin resource packs that mods ship under resourcepacks/.
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.resources.Identifier;

public final class ResourceLoader {
    private static final Map<Identifier, PackActivationType> BUILTIN_PACKS = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static boolean registerBuiltinPack(Identifier id, ModContainer container, PackActivationType activationType) {
        if (container.findPath("resourcepacks/" + id.getPath()).isEmpty()) {
            return false;
        }
        BUILTIN_PACKS.put(id, activationType);
        return true;
    }

    public static Map<Identifier, PackActivationType> builtinPacks() {
        return Collections.unmodifiableMap(BUILTIN_PACKS);
    }
}
