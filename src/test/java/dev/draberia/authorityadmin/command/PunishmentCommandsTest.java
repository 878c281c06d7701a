package dev.draberia.authorityadmin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dev.draberia.authorityadmin.ServerHarness;
import dev.draberia.authorityadmin.api.event.PrePunishmentEvent;
import dev.draberia.authorityadmin.api.event.PunishmentIssuedEvent;
import dev.draberia.authorityadmin.api.event.PunishmentRevokedEvent;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.data.PunishmentType;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The punishment commands and the login and chat checks, driven through the console. */
class PunishmentCommandsTest {

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static List<Punishment> history(ServerHarness server, String name) {
        return server.plugin().getDatabaseManager().getHistory(uuid(name)).join();
    }

    @Test
    void banTempbanAndUnbanControlTheLogin() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /ban Bob Cheating");
            server.expect("[kicked Bob] You are banned from this server. Reason: Cheating | Banned by: Alice");
            server.expect("[Alice] [Authority] Bob has been banned.");
            server.send("join Bob");
            server.expect("[kicked Bob] You are banned from this server. Reason: Cheating");
            server.send("ban Bob Again");
            server.expect("[console] [Authority] Bob is already banned.");

            server.send("unban Bob");
            server.expect("[console] [Authority] Bob has been unbanned.");
            server.send("unban Bob");
            server.expect("[console] [Authority] Bob is not banned.");
            server.send("join Bob");
            server.send("status Bob");
            server.expect("[status Bob]");

            server.send("tempban Bob 1h Spam");
            server.expect("[kicked Bob] You are temporarily banned from this server. Reason: Spam | Banned by: Console");
            server.expect("[console] [Authority] Bob has been banned for");
            server.send("join Bob");
            server.expect("[kicked Bob] You are temporarily banned");
            server.send("unban Bob");
            server.expect("Bob has been unbanned.");

            // A temp ban that has run out refuses no more.
            server.send("join Bob");
            server.send("tempban Bob 1s Short");
            server.expect("[kicked Bob] You are temporarily banned");
            server.send("wait 30");
            server.send("join Bob");
            server.send("status Bob");
            server.expect("[status Bob]");
        }
    }

    @Test
    void ipbanRefusesEveryoneOnTheAddressUntilLifted() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob ip 10.0.0.5");
            server.send("join Carl ip 10.0.0.5");
            server.send("join Dan ip 10.0.0.6");
            server.send("Alice: /ipban Bob Alts");
            server.expect("[kicked Bob] Your address is banned from this server. Reason: Alts");
            server.expect("[kicked Carl] Your address is banned");
            server.expect("[Alice] [Authority] The address of Bob has been banned.");
            server.send("join Eve ip 10.0.0.5");
            server.expect("[kicked Eve] Your address is banned from this server. Reason: Alts");
            server.expectNone("[kicked Dan]", 5);

            server.send("ipban 10.0.0.9 Proxy");
            server.expect("[console] [Authority] The address of 10.0.0.9 has been banned.");
            server.send("join Fay ip 10.0.0.9");
            server.expect("[kicked Fay] Your address is banned from this server. Reason: Proxy");

            server.send("unbanip 10.0.0.5");
            server.expect("[console] [Authority] The address 10.0.0.5 is no longer banned.");
            server.send("unbanip 10.0.0.5");
            server.expect("[console] [Authority] The address 10.0.0.5 is not banned.");
            server.send("join Eve ip 10.0.0.5");
            server.send("status Eve");
            server.expect("[status Eve]");
        }
    }

    @Test
    void kickDisconnectsAndIsRecordedInTheHistory() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /kick Bob Spamming");
            server.expect("[kicked Bob] You were kicked. Reason: Spamming | Kicked by: Alice");
            server.expect("[Alice] [Authority] Bob has been kicked.");
            server.expect("[Alice] [Authority] Bob was kicked by Alice: Spamming");
            server.expectNone("[SEVERE]", 5);
            Punishment kick = history(server, "Bob").get(0);
            assertEquals(PunishmentType.KICK, kick.type());
            assertEquals("Spamming", kick.reason());
            assertFalse(kick.active());
        }
    }

    @Test
    void muteTempmuteAndUnmuteControlTheChat() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("mute Bob Toxic");
            server.expect("[Bob] [Authority] You have been muted by Console. Reason: Toxic");
            server.expect("[console] [Authority] Bob has been muted.");
            server.send("Bob: hello");
            server.expect("[Bob] [Authority] You are muted and cannot chat. Reason: Toxic (by Console, permanent)");
            server.expectNone("<Bob> hello", 5);
            server.send("Alice: /mute Bob");
            server.expect("[Alice] [Authority] Bob is already muted.");

            server.send("unmute Bob");
            server.expect("[Bob] [Authority] You have been unmuted.");
            server.send("unmute Bob");
            server.expect("[console] [Authority] Bob is not muted.");
            server.send("Bob: hello again");
            server.expect("[Alice] <Bob> hello again");

            server.send("Alice: /tempmute Bob 10m Spam");
            server.expect("[Bob] [Authority] You have been muted for");
            server.expect("[Alice] [Authority] Bob has been muted for");
            server.send("Bob: still here");
            server.expect("[Bob] [Authority] You are muted and cannot chat. Reason: Spam (by Alice, until");
        }
    }

    @Test
    void revokeLiftsOnePunishmentById() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carl");
            server.send("ban Bob Cheating");
            server.expect("Bob has been banned.");
            server.send("mute Carl Toxic");
            server.expect("Carl has been muted.");
            int banId = history(server, "Bob").get(0).id();
            int muteId = history(server, "Carl").get(0).id();

            server.send("Alice: /revoke " + banId);
            server.expect("[Alice] [Authority] Revoked punishment #" + banId + " (BAN) of Bob.");
            server.send("join Bob");
            server.send("status Bob");
            server.expect("[status Bob]");
            server.send("revoke " + muteId);
            server.expect("(MUTE) of Carl.");
            server.send("Carl: free again");
            server.expect("[Alice] <Carl> free again");

            server.send("revoke " + banId);
            server.expect("[console] [Authority] Punishment #" + banId + " is no longer active.");
            server.send("revoke 999");
            server.expect("[console] [Authority] There is no punishment with id 999.");
        }
    }

    @Test
    void historyOpensTheMenuAndItsPlayerPanelPunishesThroughChatPrompts() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("warn Bob Rude");
            server.expect("Warned Bob.");
            server.send("Alice: /history Bob");
            server.send("wait 5");
            server.send("view Alice");
            server.expect("[view Alice] History: Bob");
            server.expect("Warning");

            // Back (45) opens the player panel; Permanent Ban (10) asks for the reason in chat.
            server.send("click Alice 45");
            server.send("click Alice 10");
            server.expect("[Alice] [Authority] Type the ban reason in chat");
            server.send("Alice: Xray");
            server.expect("[kicked Bob] You are banned from this server. Reason: Xray | Banned by: Alice");
            server.expectNone("<Alice> Xray", 5);

            server.send("history Bob");
            server.expect("[console] [Authority] Only players can use this command.");
        }
    }

    @Test
    void aPlayerWhoLeftCanBePunishedByName() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Bob");
            server.send("quit Bob");
            server.send("ban Bob Left");
            server.expect("[console] [Authority] Bob has been banned.");
            server.send("join Bob");
            server.expect("[kicked Bob] You are banned from this server. Reason: Left");
            server.send("mute Bob");
            server.expect("[console] [Authority] Bob has been muted.");
            assertEquals("No reason provided", server.plugin().getMuteManager().getMute(uuid("Bob")).orElseThrow().reason());
        }
    }

    @Test
    void mistakesAreReported() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("ban");
            server.expect("[console] /ban <player> [reason]");
            server.send("tempban Bob");
            server.expect("[console] /tempban <player> <duration> [reason]");
            server.send("ban Zed");
            server.expect("[console] [Authority] Player Zed was not found.");
            server.send("kick Zed");
            server.expect("[console] [Authority] Player Zed was not found.");
            server.send("tempban Bob soon Hacking");
            server.expect("[console] [Authority] Invalid duration.");
            server.send("tempmute Bob 5x");
            server.expect("[console] [Authority] Invalid duration.");
            server.send("unwarn Bob many");
            server.expect("[console] /unwarn <player> [amount]");
            server.send("revoke abc");
            server.expect("[console] /revoke <id>");
            server.send("ipban nobody");
            server.expect("[console] [Authority] Player nobody was not found.");
            server.send("Bob: /ban Alice");
            server.expect("[Bob] You do not have permission to use this command.");
            server.send("Bob: /kick Alice");
            server.expect("[Bob] You do not have permission to use this command.");
            server.expectNone("[kicked Alice]", 5);
        }
    }

    /** Rewrites reasons, lengthens temp bans, refuses punishments of Carl, and records the outcome. */
    public static class EventProbe implements Listener {
        final List<String> seen = new CopyOnWriteArrayList<>();

        @EventHandler
        public void onPre(PrePunishmentEvent event) {
            if (event.getTargetName().equals("Carl")) event.setCancelled(true);
            event.setReason("[checked] " + event.getReason());
            if (event.getDurationMillis() > 0) event.setDurationMillis(7_200_000L);
        }

        @EventHandler
        public void onIssued(PunishmentIssuedEvent event) {
            seen.add("issued " + event.getPunishment().type() + " " + event.getPunishment().playerName());
        }

        @EventHandler
        public void onRevoked(PunishmentRevokedEvent event) {
            seen.add("revoked " + event.getType() + " " + event.getTargetName() + " " + event.getCount());
        }
    }

    @Test
    void eventsCanChangeOrCancelAPunishmentAndHearItsOutcome() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            EventProbe probe = new EventProbe();
            server.plugin().getServer().getPluginManager().registerEvents(probe, server.plugin());
            server.send("join Bob");
            server.send("join Carl");
            server.send("tempban Bob 1m Spam");
            server.expect("[kicked Bob] You are temporarily banned from this server. Reason: [checked] Spam | Banned by: Console | Duration: 2h");
            server.send("ban Carl Spam");
            server.expectNone("[kicked Carl]", 5);
            server.send("unban Bob");
            server.expect("Bob has been unbanned.");
            server.expectNone("[SEVERE]", 2);
            assertEquals(List.of("issued TEMPBAN Bob", "revoked BAN Bob 1"), probe.seen);
        }
    }

    @Test
    void punishmentsPostTheirEmbedToTheDiscordWebhook(@TempDir Path folder) throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            posts.add(body);
        });
        http.start();
        try {
            Path data = Files.createDirectories(folder.resolve("plugins/AuthorityAdmin"));
            Files.writeString(data.resolve("config.yml"), "discord:\n  enabled: true\n  webhook-url: \"http://127.0.0.1:"
                    + http.getAddress().getPort() + "/hook\"\n");
            try (ServerHarness server = ServerHarness.start(folder)) {
                server.send("join Bob");
                server.send("ban Bob Cheating");
                server.expect("Bob has been banned.");
                String post = posts.poll(10, TimeUnit.SECONDS);
                assertNotNull(post, "no embed arrived");
                assertTrue(post.contains("Player Banned") && post.contains("Cheating") && post.contains("Bob"), post);

                server.send("mute Bob Toxic");
                server.expect("Bob has been muted.");
                server.send("unmute Bob");
                server.expect("Bob has been unmuted.");
                // The two embeds are posted from different threads, in either order.
                String mutePosts = posts.poll(10, TimeUnit.SECONDS) + posts.poll(10, TimeUnit.SECONDS);
                assertTrue(mutePosts.contains("Player Unmuted"), mutePosts);
            }
        } finally {
            http.stop(0);
        }
    }
}
