package dev.draberia.authorityadmin.menu;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the menu layouts of menus.yml: per menu a title, a row count, an optional filler and the
 * items with their slot, material, name, lore and action.
 */
public class MenuRegistry {

    public record MenuItem(int slot, Material material, String name, List<String> lore, String action) {}

    public record Menu(String title, int rows, Material filler, List<MenuItem> items) {}

    private final AuthorityAdmin plugin;
    private final Map<String, Menu> menus = new HashMap<>();

    public MenuRegistry(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /** (Re)reads menus.yml from the data folder, writing the bundled one first if it is missing. */
    public void load() {
        File file = new File(plugin.getDataFolder(), "menus.yml");
        if (!file.exists()) plugin.saveResource("menus.yml", false);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        menus.clear();
        for (String id : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(id);
            if (section != null) menus.put(id, parseMenu(id, section));
        }
    }

    /** @return the menu with this id, or null when menus.yml has none */
    public Menu getMenu(String id) {
        return menus.get(id);
    }

    private Menu parseMenu(String id, ConfigurationSection section) {
        // An inventory holds one to six rows of nine slots.
        int rows = Math.max(1, Math.min(6, section.getInt("rows", 6)));
        String fillerName = section.getString("filler", "");
        Material filler = fillerName.isBlank() ? null : material(id, "filler", fillerName);

        List<MenuItem> items = new ArrayList<>();
        ConfigurationSection itemsSection = section.getConfigurationSection("items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection item = itemsSection.getConfigurationSection(key);
                if (item == null) continue;
                int slot = item.getInt("slot", -1);
                Material material = material(id, key, item.getString("material", "STONE"));
                // A bad entry is left out with a warning rather than breaking the whole menu.
                if (material == null) continue;
                if (slot < 0 || slot >= rows * 9) {
                    plugin.getLogger().warning("Menu '" + id + "' item '" + key + "': slot " + slot
                            + " is outside the " + rows + " rows.");
                    continue;
                }
                String action = item.getString("action", "");
                items.add(new MenuItem(slot, material, item.getString("name", ""),
                        item.getStringList("lore"), action.isBlank() ? null : action));
            }
        }
        return new Menu(section.getString("title", id), rows, filler, items);
    }

    private Material material(String menuId, String entry, String name) {
        try {
            return Material.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Menu '" + menuId + "' " + entry + ": unknown material " + name + ".");
            return null;
        }
    }
}
