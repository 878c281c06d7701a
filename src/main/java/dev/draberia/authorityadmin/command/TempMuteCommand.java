/*
 * Issues a timed mute, following the same steps as the timed ban but through the mute manager. It
 * resolves the target first and then the duration, stopping with true if either fails, and takes
 * the reason from the third argument onward. The reply is sent once tempMute's future completes,
 * using the already-muted message when the result is false, with the duration echoed in formatted
 * form.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /tempmute <player> <duration> [reason]}: a mute that ends after the duration (e.g. 1h). */
public class TempMuteCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public TempMuteCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With only a player name there is no duration, so false makes Bukkit print the usage
        // text.
        if (args.length < 2) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        long duration = CommandSupport.duration(plugin, sender, args[1]);
        if (duration < 0) return true;
        String reason = CommandSupport.reason(plugin, args, 2);
        plugin.getMuteManager().tempMute(sender, target.uuid(), target.name(), duration, reason).thenAccept(ok ->
                CommandSupport.reply(plugin, sender, ok ? "tempmute.success" : "mute.already-muted",
                        Map.of("player", target.name(), "duration", TimeUtil.formatDuration(duration))));
        return true;
    }
}
