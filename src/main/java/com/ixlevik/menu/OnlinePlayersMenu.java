/*
 * Lists online players as heads sorted by name, ignoring case, 45 per page in slots 0–44, with
 * previous, back, page-info and next controls on the bottom row. The zero-based page is stored per
 * viewer UUID, and each render clamps it if players have left. Clicking a head opens a
 * PlayerActionsMenu for that player, with this menu as its parent. Each head's lore shows the
 * lives count read when the page was built.
 */
package com.ixlevik.menu;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.Menu;
import com.ixlevik.noxkit.api.Menu.Position;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class OnlinePlayersMenu extends Menu {
    private static final int CONTENT_START = 0;
    private static final int CONTENT_END = 44;
    private static final int PAGE_SIZE = CONTENT_END - CONTENT_START + 1;

    private final LuxLifeSteal plugin;
    /**
     * Zero-based page per viewer UUID, held by this instance only. The main menu builds a new
     * instance on every click, so paging starts at 0 each time the menu is opened from there.
     */
    private final Map<UUID, Integer> pages = new HashMap<>();

    @Position(45)
    private Button previousPageButton;

    @Position(48)
    private Button backButton;

    @Position(49)
    private Button pageInfoButton;

    @Position(53)
    private Button nextPageButton;

    public OnlinePlayersMenu(LuxLifeSteal plugin, Menu parent) {
        super(parent);
        this.plugin = plugin;
        setTitle(plugin.gui().mini("players.title"));
        setSize(54);
        setAutoParentBackButton(false);
    }

    @Override
    protected void prepareButtons(Player viewer) {
        clearButtons();

        // Copied into a list so it can be sorted and indexed by page; the sort keeps the order the
        // same between renders while the set of players is unchanged.
        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        onlinePlayers.sort(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER));
        // With 0 players, (−1)/45 truncates to 0, so page 0 always exists; 90 players give 89/45 =
        // 1, which means two pages.
        int maxPage = Math.max(0, (onlinePlayers.size() - 1) / PAGE_SIZE);
        int page = pages.getOrDefault(viewer.getUniqueId(), 0);
        // Clamp the stored page if players left since the last view
        if (page > maxPage) {
            page = maxPage;
            pages.put(viewer.getUniqueId(), page);
        }

        for (int i = CONTENT_START; i <= CONTENT_END; i++) {
            addButton(i, Button.makeSimple(Material.GRAY_STAINED_GLASS_PANE, " ", " "));
        }

        int startIndex = page * PAGE_SIZE;
        int endExclusive = Math.min(startIndex + PAGE_SIZE, onlinePlayers.size());
        int slot = CONTENT_START;
        for (int i = startIndex; i < endExclusive; i++) {
            Player target = onlinePlayers.get(i);
            addButton(slot++, new Button(buildHead(target), (player, click) -> {
                if (!plugin.allowGuiClick(player)) {
                    return;
                }
                // Only the UUID is handed on, so the actions menu looks the player up again on
                // every render instead of keeping this Player object.
                new PlayerActionsMenu(plugin, this, target.getUniqueId()).displayTo(player);
            }));
        }

        // The zero-based page equals the previous page's one-based number, and page 0 falls back
        // to showing 1.
        this.previousPageButton = Button.makeSimple(Material.ARROW, "<yellow>Previous Page</yellow>",
                "<gray>Go to page " + Math.max(1, page) + "</gray>", (player, click) -> {
                    if (!plugin.allowGuiClick(player)) {
                        return;
                    }
                    int current = pages.getOrDefault(player.getUniqueId(), 0);
                    if (current <= 0) {
                        return;
                    }
                    pages.put(player.getUniqueId(), current - 1);
                    refresh(player);
                });

        this.backButton = Button.makeSimple(Material.OAK_DOOR, "<yellow>Back</yellow>",
                "<gray>Return to admin menu</gray>", (player, click) -> {
                    if (!plugin.allowGuiClick(player)) {
                        return;
                    }
                    if (getParent() != null) {
                        getParent().displayTo(player);
                    }
                });

        this.pageInfoButton = Button.makeSimple(Material.BOOK,
                "<aqua>Page " + (page + 1) + "</aqua><gray>/</gray><aqua>" + (maxPage + 1) + "</aqua>",
                "<gray>Online: " + onlinePlayers.size() + "</gray>");

        // page + 2 is the next page in one-based terms, capped at maxPage + 1 on the last page.
        this.nextPageButton = Button.makeSimple(Material.ARROW, "<yellow>Next Page</yellow>",
                "<gray>Go to page " + Math.min(maxPage + 1, page + 2) + "</gray>", (player, click) -> {
                    if (!plugin.allowGuiClick(player)) {
                        return;
                    }
                    int current = pages.getOrDefault(player.getUniqueId(), 0);
                    // Recomputed from the current online count, since players may have left after
                    // this page was built.
                    int localMax = Math.max(0, (Bukkit.getOnlinePlayers().size() - 1) / PAGE_SIZE);
                    if (current >= localMax) {
                        return;
                    }
                    pages.put(player.getUniqueId(), current + 1);
                    refresh(player);
                });

        processAnnotatedButtons();
    }

    private ItemStack buildHead(OfflinePlayer target) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta == null) {
            return head;
        }

        // A null name becomes "Unknown", so placeholders never receive null.
        String targetName = target.getName() == null ? "Unknown" : target.getName();
        meta.setOwningPlayer(target);
        meta.setDisplayName(plugin.gui().text("players.player-item.name", Map.of("%player%", targetName)));
        int lives = plugin.lives().getLives(target.getUniqueId());
        List<String> lore = plugin.gui().stringList("players.player-item.lore");
        // The lore list is edited in place one line at a time, substituting the name and the lives
        // count read above.
        for (int i = 0; i < lore.size(); i++) {
            lore.set(i, lore.get(i)
                    .replace("%player%", targetName)
                    .replace("%lives%", String.valueOf(lives)));
        }
        meta.setLore(lore);
        head.setItemMeta(meta);
        return head;
    }
}
