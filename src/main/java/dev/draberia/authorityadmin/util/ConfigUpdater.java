package dev.draberia.authorityadmin.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Adds keys that a newer bundled default file has and the user's copy lacks. */
public final class ConfigUpdater {

    private ConfigUpdater() {
    }

    /**
     * Copies every default value whose key is missing from {@code file} and saves the file when
     * anything was added. Values the user already has are never touched. Keys inside
     * {@code keptSections} are skipped entirely: those sections are lists the user writes freely
     * (e.g. warn actions), so default entries must not reappear in them.
     *
     * @return the number of keys added
     */
    public static int mergeDefaults(JavaPlugin plugin, File file, String resource, Set<String> keptSections) {
        YamlConfiguration defaults;
        try (InputStream in = plugin.getResource(resource)) {
            if (in == null) return 0;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                defaults = YamlConfiguration.loadConfiguration(reader);
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read the default " + resource + ": " + e.getMessage());
            return 0;
        }

        YamlConfiguration current = YamlConfiguration.loadConfiguration(file);
        int added = 0;
        for (String key : defaults.getKeys(true)) {
            // Only leaf values are copied; their parent sections are created by set.
            if (defaults.isConfigurationSection(key) || isKept(key, keptSections)) continue;
            if (!current.contains(key)) {
                current.set(key, defaults.get(key));
                added++;
            }
        }
        if (added == 0) return 0;

        try {
            current.save(file);
            plugin.getLogger().info("Added " + added + " missing key(s) to " + file.getName() + ".");
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save " + file.getName() + ": " + e.getMessage());
        }
        return added;
    }

    private static boolean isKept(String key, Set<String> keptSections) {
        for (String section : keptSections) {
            if (key.equals(section) || key.startsWith(section + ".")) return true;
        }
        return false;
    }
}
