package dev.draberia.authorityadmin.menu;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.Gui;
import dev.draberia.authorityadmin.util.ItemBuilder;
import dev.draberia.authorityadmin.util.MessageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A screen laid out by a menus.yml definition. Subclasses supply the values for
 * {@code {name}} placeholders, say which actions are currently on (those items glow) and handle
 * the clicks on items that carry an action.
 */
public abstract class ConfigurableGui extends Gui {

    private final String menuId;
    /** The definition the inventory was built from, kept so a reload cannot change its size. */
    private MenuRegistry.Menu menu;
    private final Map<Integer, String> actions = new HashMap<>();

    protected ConfigurableGui(AuthorityAdmin plugin, String menuId) {
        super(plugin);
        this.menuId = menuId;
    }

    @Override
    public void open(Player player) {
        menu = plugin.getMenuRegistry().getMenu(menuId);
        if (menu == null) {
            plugin.getLogger().warning("Menu '" + menuId + "' is missing from menus.yml.");
            return;
        }
        inventory = Bukkit.createInventory(null, menu.rows() * 9,
                plugin.getMessageUtil().parse(menu.title(), placeholders(player)));
        render(player);
        player.openInventory(inventory);
    }

    /** Redraws every item in place with fresh placeholder values and glow states. */
    protected void render(Player viewer) {
        if (inventory == null) return;
        Map<String, String> values = placeholders(viewer);
        inventory.clear();
        actions.clear();

        if (menu.filler() != null) {
            ItemStack filler = ItemBuilder.of(menu.filler()).name("<gray> ").build();
            for (int slot = 0; slot < inventory.getSize(); slot++) inventory.setItem(slot, filler);
        }
        for (MenuRegistry.MenuItem item : menu.items()) {
            List<String> lore = item.lore();
            String[] lines = new String[lore.size()];
            for (int i = 0; i < lines.length; i++) lines[i] = MessageUtil.replace(lore.get(i), values);
            ItemBuilder builder = ItemBuilder.of(item.material()).name(MessageUtil.replace(item.name(), values)).lore(lines);
            if (item.action() != null) {
                if (isActive(item.action(), viewer)) builder.glow();
                actions.put(item.slot(), item.action());
            }
            inventory.setItem(item.slot(), builder.build());
        }
    }

    /** Values for {@code {name}} in the title, item names and lore. */
    protected Map<String, String> placeholders(Player viewer) {
        return Map.of();
    }

    /** Whether the item with this action shows as switched on (glowing). */
    protected boolean isActive(String action, Player viewer) {
        return false;
    }

    /** Called for each click on an item that has an action. */
    protected abstract void onAction(Player player, String action, InventoryClickEvent event);

    @Override
    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String action = actions.get(event.getSlot());
        if (action == null) return;
        plugin.getGuiManager().playClickSound(player);
        onAction(player, action, event);
    }
}
