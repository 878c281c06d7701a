/*
 * Lets an admin apply or remove potion effects on one online player through a 54-slot inventory.
 * Two parallel arrays pair each offered effect with its icon, laid out from slot 9. The bottom
 * rows hold controls whose values live in the instance fields durationTicks, amplifier and
 * permanent. Every click is cancelled, then it either acts on the target or adjusts a setting, and
 * populate rebuilds the whole inventory so icons, labels and active markers match the new state. A
 * right-click on an effect removes it, and any other click applies it with the current duration
 * and level.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionEffectsGui extends Gui {

    private static final int SIZE = 54;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Order matters: index i here pairs with EFFECT_MATERIALS[i] and is shown in slot 9 + i. The
     * 31 entries fill slots 9 to 39, so adding one would push into the border at slot 40, and each
     * new entry needs a matching material.
     */
    private static final PotionEffectType[] EFFECTS = {
        PotionEffectType.SPEED,
        PotionEffectType.SLOWNESS,
        PotionEffectType.HASTE,
        PotionEffectType.MINING_FATIGUE,
        PotionEffectType.STRENGTH,
        PotionEffectType.INSTANT_HEALTH,
        PotionEffectType.INSTANT_DAMAGE,
        PotionEffectType.JUMP_BOOST,
        PotionEffectType.NAUSEA,
        PotionEffectType.REGENERATION,
        PotionEffectType.RESISTANCE,
        PotionEffectType.FIRE_RESISTANCE,
        PotionEffectType.WATER_BREATHING,
        PotionEffectType.INVISIBILITY,
        PotionEffectType.BLINDNESS,
        PotionEffectType.NIGHT_VISION,
        PotionEffectType.HUNGER,
        PotionEffectType.WEAKNESS,
        PotionEffectType.POISON,
        PotionEffectType.WITHER,
        PotionEffectType.HEALTH_BOOST,
        PotionEffectType.ABSORPTION,
        PotionEffectType.SATURATION,
        PotionEffectType.GLOWING,
        PotionEffectType.LEVITATION,
        PotionEffectType.LUCK,
        PotionEffectType.UNLUCK,
        PotionEffectType.SLOW_FALLING,
        PotionEffectType.CONDUIT_POWER,
        PotionEffectType.DOLPHINS_GRACE,
        PotionEffectType.DARKNESS,
    };

    /**
     * Must have at least as many entries as EFFECTS, since populate reads it with the same index.
     */
    private static final Material[] EFFECT_MATERIALS = {
        Material.SUGAR,
        Material.BLUE_ICE,
        Material.GOLDEN_PICKAXE,
        Material.BROWN_MUSHROOM,
        Material.BLAZE_POWDER,
        Material.GLISTERING_MELON_SLICE,
        Material.FERMENTED_SPIDER_EYE,
        Material.RABBIT_FOOT,
        Material.NETHER_BRICK,
        Material.GHAST_TEAR,
        Material.IRON_CHESTPLATE,
        Material.MAGMA_CREAM,
        Material.PUFFERFISH,
        Material.GLASS,
        Material.INK_SAC,
        Material.GOLDEN_CARROT,
        Material.ROTTEN_FLESH,
        Material.POISONOUS_POTATO,
        Material.SPIDER_EYE,
        Material.WITHER_SKELETON_SKULL,
        Material.APPLE,
        Material.GOLD_INGOT,
        Material.COOKED_BEEF,
        Material.GLOWSTONE_DUST,
        Material.PHANTOM_MEMBRANE,
        Material.EMERALD,
        Material.COAL,
        Material.FEATHER,
        Material.HEART_OF_THE_SEA,
        Material.PRISMARINE_SHARD,
        Material.SCULK,
    };

    // duration used for effects applied in permanent mode
    private static final int PERMANENT_TICKS = 1073741823;

    /**
     * Every action and label goes through this Player object for the whole life of the GUI.
     */
    private final Player target;
    /**
     * Kept in ticks; the 30-second buttons move it by 600 ticks.
     */
    private int durationTicks;
    private int amplifier;
    private boolean permanent;

    public PotionEffectsGui(AuthorityAdmin plugin, Player target) {
        super(plugin);
        this.target = target;
        // Configured in seconds and multiplied by 20 ticks per second, so the default 300 gives
        // 6000 ticks.
        this.durationTicks = plugin.getConfig().getInt("settings.admin-mode.potion-duration", 300) * 20;
        // Zero-based: 0 is shown and applied as level 1. The configured value is used as read; the
        // 0 to 4 range is enforced only by the level buttons.
        this.amplifier = plugin.getConfig().getInt("settings.admin-mode.potion-amplifier", 0);
        this.permanent = false;
    }

    @Override
    public void open(Player admin) {
        String rawTitle = plugin.getConfig().getString("gui.potion-title",
                "<dark_gray>Potion Effects: <white>{player}");
        // The {player} placeholder in the configured title is filled with the target's current
        // name before parsing.
        this.inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize(rawTitle.replace("{player}", target.getName())));
        populate();
        admin.openInventory(inventory);
    }

    private void populate() {
        // Every redraw starts from an empty inventory, so no stale icon or label survives a change
        // of state.
        inventory.clear();
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();

        // slots 0-8: border
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);

        // slots 9-39: effect icons
        for (int i = 0; i < EFFECTS.length; i++) {
            PotionEffectType type = EFFECTS[i];
            // Read fresh on each redraw, so the Active marker reflects effects added or expired
            // since the last click.
            boolean active = target.hasPotionEffect(type);
            String name = formatName(type.getName());
            String colorPrefix = active ? "<green>" : "<gray>";
            String statusSuffix = active ? " <dark_green>(Active)" : "";
            inventory.setItem(9 + i, ItemBuilder.of(EFFECT_MATERIALS[i])
                    .name(colorPrefix + "<bold>" + name + statusSuffix)
                    .lore(
                        active ? "<gray>Currently active on target." : "<gray>Not currently active.",
                        "<dark_gray>Left-click: <gray>apply to " + target.getName(),
                        "<dark_gray>Right-click: <gray>remove this effect"
                    ).build());
        }

        // slots 40-43: border
        for (int i = 40; i < 44; i++) inventory.setItem(i, border);

        // slot 44: clear all
        inventory.setItem(44, ItemBuilder.of(Material.MILK_BUCKET)
                .name("<red><bold>Clear All Effects")
                .lore("<gray>Remove every active potion effect", "<gray>from " + target.getName() + ".")
                .build());

        // slots 45-50: duration / level controls
        int durationSec = durationTicks / 20;
        // Whole seconds come from integer division, e.g. 6000 ticks is 300s. In permanent mode the
        // label switches to the infinity mark, while the stored duration is kept for when the mode
        // is turned off.
        String durationLabel = permanent ? "<light_purple>∞ Permanent"
                : "<yellow>" + durationSec + "s";

        // In permanent mode the minus and plus buttons turn grey, matching handleClick, which
        // ignores them then.
        inventory.setItem(45, ItemBuilder.of(permanent ? Material.GRAY_DYE : Material.RED_DYE)
                .name(permanent ? "<gray>Duration -30s" : "<red>Duration -30s")
                .lore(permanent ? "<gray>Disabled in permanent mode." : "<gray>Current: <white>" + durationSec + "s")
                .build());

        // The clock here and the bottle in slot 49 only display values; handleClick has no case
        // for either.
        inventory.setItem(46, ItemBuilder.of(Material.CLOCK)
                .name("<white>Duration: " + durationLabel)
                .lore(permanent ? "<light_purple>Effect lasts forever." : "<gray>Click +/- to adjust.",
                      "<dark_gray>Slot 52: toggle permanent mode.")
                .build());

        inventory.setItem(47, ItemBuilder.of(permanent ? Material.GRAY_DYE : Material.LIME_DYE)
                .name(permanent ? "<gray>Duration +30s" : "<green>Duration +30s")
                .lore(permanent ? "<gray>Disabled in permanent mode." : "<gray>Current: <white>" + durationSec + "s")
                .build());

        // Levels are shown one higher than the zero-based amplifier.
        inventory.setItem(48, ItemBuilder.of(Material.ORANGE_DYE)
                .name("<gold>Level -1")
                .lore("<gray>Current: <white>Level " + (amplifier + 1))
                .build());

        inventory.setItem(49, ItemBuilder.of(Material.EXPERIENCE_BOTTLE)
                .name("<white>Level: <yellow>" + (amplifier + 1))
                .lore("<gray>Click +/- to adjust.")
                .build());

        inventory.setItem(50, ItemBuilder.of(Material.CYAN_DYE)
                .name("<aqua>Level +1")
                .lore("<gray>Current: <white>Level " + (amplifier + 1))
                .build());

        inventory.setItem(51, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Back")
                .lore("<gray>Return to player actions.")
                .build());

        // slot 52: permanent toggle
        inventory.setItem(52, ItemBuilder.of(permanent ? Material.PURPLE_CONCRETE : Material.GRAY_CONCRETE)
                .name((permanent ? "<light_purple>" : "<gray>") + "<bold>Permanent: " + (permanent ? "ON" : "OFF"))
                .lore(permanent ? "<light_purple>Effects last forever (∞)." : "<gray>Effects expire after set duration.",
                      "<dark_gray>Click to toggle.")
                .build());

        inventory.setItem(53, ItemBuilder.of(Material.BARRIER)
                .name("<red>Close")
                .build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelled up front so no icon can be moved, whichever slot was clicked.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player admin)) return;
        plugin.getGuiManager().playClickSound(admin);
        int slot = event.getSlot();

        // effect icons in slots 9-39
        if (slot >= 9 && slot <= 9 + EFFECTS.length - 1) {
            // The range check above maps slot 9 + idx back to EFFECTS[idx], so slot 9 is the first
            // effect and slot 39 the last.
            int idx = slot - 9;
            PotionEffectType type = EFFECTS[idx];
            // A right-click removes the effect; any other click type applies it.
            if (event.isRightClick()) {
                target.removePotionEffect(type);
                plugin.getMessageUtil().send(admin, "potion.removed",
                        Map.of("effect", formatName(type.getName()), "player", target.getName()));
            } else {
                // In permanent mode the fixed PERMANENT_TICKS is applied instead of the chosen
                // duration, and the message reports the infinity mark.
                int ticks = permanent ? PERMANENT_TICKS : durationTicks;
                // The flags give a non-ambient effect that shows particles and an icon.
                target.addPotionEffect(new PotionEffect(type, ticks, amplifier, false, true, true));
                String durStr = permanent ? "∞" : String.valueOf(durationTicks / 20);
                plugin.getMessageUtil().send(admin, "potion.applied",
                        Map.of("effect", formatName(type.getName()), "player", target.getName(),
                                "duration", durStr, "level", String.valueOf(amplifier + 1)));
            }
            // Redrawn so the Active marker and colour of the clicked icon update at once.
            populate();
            return;
        }

        switch (slot) {
            case 44 -> {
                // Each active effect is removed by its type, and populate then shows every icon as
                // inactive.
                target.getActivePotionEffects().forEach(pe -> target.removePotionEffect(pe.getType()));
                plugin.getMessageUtil().send(admin, "potion.cleared",
                        Map.of("player", target.getName()));
                populate();
            }
            // Each step is 600 ticks (30 seconds), with a floor of 20 ticks (1s); e.g. 6000
            // becomes 5400 (270s), and 500 would drop to 20.
            case 45 -> { if (!permanent) { durationTicks = Math.max(20, durationTicks - 600); populate(); } }
            // Capped at 72000 ticks, which is 3600 seconds; e.g. 71700 ticks rises only to 72000.
            case 47 -> { if (!permanent) { durationTicks = Math.min(72000, durationTicks + 600); populate(); } }
            // The amplifier stays within 0 to 4, shown as levels 1 to 5.
            case 48 -> { amplifier = Math.max(0, amplifier - 1); populate(); }
            case 50 -> { amplifier = Math.min(4, amplifier + 1); populate(); }
            // Returns to the action page using the UUID and name of the held target.
            case 51 -> plugin.getGuiManager().open(admin,
                    new PlayerActionGui(plugin, target.getUniqueId(), target.getName()));
            // Toggling leaves durationTicks unchanged, so turning the mode off restores the
            // earlier duration.
            case 52 -> { permanent = !permanent; populate(); }
            case 53 -> admin.closeInventory();
        }
    }

    /**
     * Lowercases the name, splits it on underscores and capitalises the first letter of each word,
     * joining them with spaces; e.g. SLOW_FALLING becomes Slow Falling.
     */
    private String formatName(String raw) {
        String[] words = raw.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            // The space goes before every word except the first, so the result has no leading or
            // trailing space.
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
