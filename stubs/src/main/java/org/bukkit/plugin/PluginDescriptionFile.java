// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): only what this project calls.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The contents of a plug-in's plugin.yml. */
public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        Map<String, Object> map = new Yaml().load(reader);
        // A missing name, version or main becomes the text "null" in this stub, unlike Bukkit,
        // which rejects such a plugin.yml with an InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        description = map.get("description") == null ? null : String.valueOf(map.get("description"));
        if (map.get("author") != null) authors.add(String.valueOf(map.get("author")));
        if (map.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(String.valueOf(a)));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(String.valueOf(k),
                    v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public String getDescription() { return description; }

    public List<String> getAuthors() { return authors; }

    public Map<String, Map<String, Object>> getCommands() { return commands; }

    public String getFullName() { return name + " v" + version; }
}
