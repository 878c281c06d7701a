package dev.draberia.authorityadmin.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.draberia.authorityadmin.ServerHarness;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.data.PunishmentType;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.ServicesManager;
import org.junit.jupiter.api.Test;

/** The service another plug-in fetches: its answers follow the managers, and it goes away on stop. */
class ApiTest {

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void serviceFollowsPunishmentsAndIsUnregisteredOnStop() throws Exception {
        ServicesManager services;
        UUID alice = uuid("Alice"), bob = uuid("Bob");
        try (ServerHarness server = ServerHarness.start()) {
            services = server.plugin().getServer().getServicesManager();
            AuthorityAdminAPI api = services.getRegistration(AuthorityAdminAPI.class).getProvider();
            server.send("join Alice");
            server.send("join Bob");
            assertFalse(api.isBanned(alice));
            assertTrue(api.getActiveBan(alice).isEmpty());

            server.send("ban Alice Cheating");
            server.expect("[kicked Alice]");
            assertTrue(api.isBanned(alice));
            assertEquals("Cheating", api.getActiveBan(alice).orElseThrow().reason());

            server.send("mute Bob Spam");
            server.expect("[console] [Authority] Bob has been muted.");
            server.send("warn Bob Language");
            server.expect("[console] [Authority]");
            server.send("freeze Bob");
            server.expect("[Bob] [Authority] You have been frozen");
            assertTrue(api.isMuted(bob));
            assertTrue(api.isFrozen(bob));
            assertFalse(api.isBanned(bob));
            assertFalse(api.isVanished(bob));
            assertEquals(PunishmentType.MUTE, api.getActiveMute(bob).orElseThrow().type());
            assertEquals(1, api.getWarnCount(bob).get(5, TimeUnit.SECONDS));
            List<Punishment> history = api.getHistory(bob).get(5, TimeUnit.SECONDS);
            assertEquals(List.of(PunishmentType.WARN, PunishmentType.MUTE), history.stream().map(Punishment::type).toList());

            server.send("unban Alice");
            server.expect("[console] [Authority] Alice has been unbanned.");
            assertFalse(api.isBanned(alice));
        }
        assertNull(services.getRegistration(AuthorityAdminAPI.class));
    }
}
