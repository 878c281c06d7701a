/*
 * Validates the optional amount before looking up the target. It then removes that many warnings
 * through the warn manager and, as a chained step, reads the remaining count so the reply can show
 * both numbers. An amount that is not numeric or is below 1 returns false, so Bukkit prints the
 * usage text.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /unwarn <player> [amount]}: removes the most recent warnings, one unless an amount is given. */
public class UnwarnCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public UnwarnCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        int amount = 1;
        if (args.length > 1) {
            try {
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                return false;
            }
            if (amount < 1) return false;
        }
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        // thenCompose starts the count query only after removeWarnings completes, so the remaining
        // count is read after the removal. A removed count of 0 selects the no-warnings message.
        plugin.getWarnManager()
                .removeWarnings(target.uuid(), target.name(), CommandSupport.staffName(sender), amount)
                .thenCompose(removed -> plugin.getWarnManager().getWarnCount(target.uuid())
                        .thenAccept(remaining -> CommandSupport.reply(plugin, sender,
                                removed > 0 ? "unwarn.success" : "unwarn.no-warnings",
                                Map.of("player", target.name(), "count", String.valueOf(removed),
                                        "remaining", String.valueOf(remaining)))));
        return true;
    }
}
