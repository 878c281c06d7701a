/*
 * Checks the config updater over three starts of one server folder. The first start writes the
 * default files. The second finds nothing missing and must leave config.yml exactly as it was. The
 * third runs after one setting is deleted, the warn actions are replaced and one message is
 * removed. It must add back only the two missing keys and keep the user's own warn-actions section
 * as written, without merging in the defaults.
 */
package dev.draberia.authorityadmin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.draberia.authorityadmin.ServerHarness;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

class ConfigUpdaterTest {

    @Test
    void restartRestoresRemovedKeysAndKeepsOwnWarnActions() throws Exception {
        Path folder;
        // This start only creates the folder and its default files; the folder is kept for the
        // later starts.
        try (ServerHarness server = ServerHarness.start("--port", "25567")) {
            folder = server.folder();
        }
        Path config = folder.resolve("plugins/AuthorityAdmin/config.yml");
        Path messages = folder.resolve("plugins/AuthorityAdmin/messages.yml");

        // Nothing missing: the file is left exactly as it is, comments included.
        String untouched = Files.readString(config);
        try (ServerHarness server = ServerHarness.start(folder, "--port", "25567")) {
            // Matching the database line shows that startup, and with it the update step, ran
            // before the server closes.
            server.expect("Database  » SQLITE");
        }
        assertEquals(untouched, Files.readString(config));

        // Removes one setting and swaps the 3 and 5 warn actions for a single action at 2.
        String edited = untouched
                .replace("  broadcast-punishments: true\n", "")
                .replace("    3: \"tempmute {player} 1h Reached 3 warnings\"\n"
                        + "    5: \"tempban {player} 1d Reached 5 warnings\"\n",
                        "    2: \"kick {player} Second warning\"\n");
        // Confirms both replacements matched, since replace leaves the text unchanged when its
        // target is absent.
        assertTrue(!edited.contains("broadcast-punishments") && edited.contains("Second warning"));
        Files.writeString(config, edited);
        // (?m) lets ^ match at every line start, so only the reloaded line is dropped.
        Files.writeString(messages, Files.readString(messages).replaceFirst("(?m)^reloaded:.*\n", ""));

        try (ServerHarness server = ServerHarness.start(folder, "--port", "25567")) {
            server.expect("Added 1 missing key(s) to config.yml.");
            server.expect("Added 1 missing key(s) to messages.yml.");
            FileConfiguration loaded = server.plugin().getConfig();
            assertTrue(loaded.getBoolean("settings.broadcast-punishments", false));
            // Only key 2 is present: the default keys 3 and 5 were not put back into the section
            // the user kept.
            assertEquals(Set.of("2"), loaded.getConfigurationSection("settings.warn-actions").getKeys(false));
            assertEquals("kick {player} Second warning", loaded.getString("settings.warn-actions.2"));

            server.send("join Alice op");
            server.send("Alice: /admin");
            // Slot 45 of the main menu reloads, and the reply is the restored message.
            server.send("click Alice 45");
            server.expect("[Alice] [Authority] Configuration, messages and menus reloaded.");
        }
    }
}
