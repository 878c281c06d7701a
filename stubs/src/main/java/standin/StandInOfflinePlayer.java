// Stand-in for a Paper server's offline player (org.bukkit.OfflinePlayer): a name and UUID the server may have seen.
package standin;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;

/** Answers from the server's record of who joined during the run. */
final class StandInOfflinePlayer implements OfflinePlayer {

    private final StandInServer server;
    private final UUID uuid;
    private final String name;

    StandInOfflinePlayer(StandInServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public String getName() {
        StandInServer.Known known = server.known(uuid);
        return known != null ? known.name : name;
    }

    @Override public UUID getUniqueId() { return uuid; }

    @Override public boolean isOnline() { return server.getPlayer(uuid) != null; }

    @Override public Player getPlayer() { return server.getPlayer(uuid); }


    @Override
    public long getFirstPlayed() {
        StandInServer.Known known = server.known(uuid);
        return known == null ? 0 : known.firstPlayed;
    }

    @Override
    public long getLastPlayed() {
        StandInServer.Known known = server.known(uuid);
        return known == null ? 0 : known.lastPlayed;
    }

    @Override
    public boolean isOp() {
        return server.isOp(uuid);
    }

    @Override
    public int getStatistic(Statistic statistic) {
        // Always 0, since the server's getStatistic returns 0, and there is no check that the
        // statistic is untyped; Paper reads the player's saved statistics and throws
        // IllegalArgumentException for a statistic that needs a material or entity.
        return server.getStatistic(uuid, statistic, null);
    }

    @Override
    public int getStatistic(Statistic statistic, Material material) {
        return server.getStatistic(uuid, statistic, material);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer other && uuid.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}
