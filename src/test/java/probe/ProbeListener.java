/*
 * A join listener whose log lines show a test which of its instances hear each join. Tests build
 * tagged instances through the package-private constructor, while automatic registration can use
 * the public Plugin-only constructor.
 */
package probe;

import com.ixlevik.noxkit.api.listener.AutoRegister;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

/** Logs "TAG saw NAME" on every join; autoRegister makes the one tagged "auto". */
@AutoRegister
public class ProbeListener implements Listener {
    private final Plugin plugin;
    private final String tag;

    public ProbeListener(Plugin plugin) {
        this(plugin, "auto");
    }

    ProbeListener(Plugin plugin, String tag) {
        this.plugin = plugin;
        this.tag = tag;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getLogger().info(tag + " saw " + event.getPlayer().getName());
    }
}
