// Stand-in for Fabric Loader: one mod found on the class path through its fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModContainer {
    private final JsonObject metadata;
    private final Path root;

    ModContainer(URL modJson) throws IOException, URISyntaxException {
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            metadata = new Gson().fromJson(reader, JsonObject.class);
        }
        URI uri = modJson.toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
            }
        }
        root = Path.of(uri).getParent();
    }

    public String getId() {
        return metadata.get("id").getAsString();
    }

    public Optional<Path> findPath(String file) {
        Path path = root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }

    public List<String> entrypoints(String key) {
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        return entrypoints != null && entrypoints.has(key) ? strings(entrypoints.get(key)) : List.of();
    }

    public List<String> mixinConfigs() {
        return metadata.has("mixins") ? strings(metadata.get("mixins")) : List.of();
    }

    /**
     * Each entry must be a plain string, since getAsString on a JSON object throws;
     * fabric.mod.json also lets entrypoints and mixins entries be objects, which Fabric Loader
     * accepts.
     */
    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        array.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        return values;
    }
}
