/*
 * Shows every ban from plugin.bans() as a player head, 45 per page in slots 0–44, with previous,
 * back, page-info and next controls on the bottom row. Page numbers are kept per viewer UUID in a
 * map owned by this menu instance, and each render clamps them if the ban list has shrunk.
 * Clicking a head lifts the ban, resets the player's lives and refreshes, so the list is read
 * again. The back button is wired by hand because the automatic parent back button is turned off.
 */
package com.ixlevik.menu;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.Menu;
import com.ixlevik.noxkit.api.Menu.Position;
import com.ixlevik.storage.BanEntry;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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

public final class BannedPlayersMenu extends Menu {
    /**
     * The zone override lets the formatter print instant-based timestamps, shown in the server's
     * default time zone.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());
    private static final int CONTENT_START = 0;
    private static final int CONTENT_END = 44;
    /**
     * Slots 0 through 44 give 45 entries per page, and the bottom row 45–53 holds the controls.
     */
    private static final int PAGE_SIZE = CONTENT_END - CONTENT_START + 1;

    private final LuxLifeSteal plugin;
    /**
     * Zero-based page per viewer, so admins paging the same menu instance don't move each other; a
     * viewer missing from the map is on page 0.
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

    public BannedPlayersMenu(LuxLifeSteal plugin, Menu parent) {
        super(parent);
        this.plugin = plugin;
        setTitle(plugin.gui().mini("bans.title"));
        setSize(54);
        setAutoParentBackButton(false);
    }

    @Override
    protected void prepareButtons(Player viewer) {
        clearButtons();

        List<BanEntry> entries = plugin.bans().all();
        // Integer division gives the last zero-based page: 0 entries give (−1)/45 = 0 in Java, 45
        // give 0 and 46 give 1, so an empty list still has one page.
        int maxPage = Math.max(0, (entries.size() - 1) / PAGE_SIZE);
        int page = pages.getOrDefault(viewer.getUniqueId(), 0);
        // Clamp the stored page if the list shrank since the last view
        if (page > maxPage) {
            page = maxPage;
            pages.put(viewer.getUniqueId(), page);
        }

        // Panes go in first so that slots left empty on a short last page still show filler; heads
        // then take the first slots.
        for (int i = CONTENT_START; i <= CONTENT_END; i++) {
            addButton(i, Button.makeSimple(Material.BLACK_STAINED_GLASS_PANE, " ", " "));
        }

        // Example: page 2 with 100 entries gives startIndex 90 and endExclusive min(135, 100) =
        // 100, so 10 heads fill slots 0–9.
        int startIndex = page * PAGE_SIZE;
        int endExclusive = Math.min(startIndex + PAGE_SIZE, entries.size());
        int slot = CONTENT_START;
        for (int i = startIndex; i < endExclusive; i++) {
            BanEntry entry = entries.get(i);
            // Map.of rejects null values, so the name, reason, banner and date of every entry must
            // be non-null here.
            Map<String, String> placeholders = Map.of(
                    "%target%", entry.playerName(),
                    "%reason%", entry.reason(),
                    "%source%", entry.bannedBy(),
                    "%date%", DATE_FORMATTER.format(entry.bannedAt())
            );
            // Clicking a head unbans the player and restores their lives
            addButton(slot++, new Button(buildBannedHead(entry, placeholders), (player, click) -> {
                if (!plugin.allowGuiClick(player)) {
                    return;
                }
                // Acts on the entry captured at render time. Lives are set to at least 1 even when
                // the starting value is configured as 0 or less.
                plugin.bans().unban(entry.uniqueId());
                plugin.lives().setLives(entry.uniqueId(), Math.max(1, plugin.startingLives()));
                plugin.messages().send(player, "admin.player-revived", Map.of("%target%", entry.playerName()));
                refresh(player);
            }));
        }

        // page is zero-based, so the previous page's one-based number equals page; on the first
        // page the label falls back to 1.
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
                "<gray>Banned: " + entries.size() + "</gray>");

        // page + 2 is the next page's one-based number, capped at maxPage + 1 on the last page.
        this.nextPageButton = Button.makeSimple(Material.ARROW, "<yellow>Next Page</yellow>",
                "<gray>Go to page " + Math.min(maxPage + 1, page + 2) + "</gray>", (player, click) -> {
                    if (!plugin.allowGuiClick(player)) {
                        return;
                    }
                    int current = pages.getOrDefault(player.getUniqueId(), 0);
                    // The bound is recomputed from the current ban list, so paging past the end is
                    // refused even if bans were lifted after this page was built.
                    int localMax = Math.max(0, (plugin.bans().all().size() - 1) / PAGE_SIZE);
                    if (current >= localMax) {
                        return;
                    }
                    pages.put(player.getUniqueId(), current + 1);
                    refresh(player);
                });

        processAnnotatedButtons();
    }

    private List<String> applyPlaceholders(List<String> lines, Map<String, String> placeholders) {
        List<String> output = new ArrayList<>(lines.size());
        for (String line : lines) {
            String replaced = line;
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Each key is replaced in turn over the whole line, so a substituted value that
                // contains another key can be replaced again by a later key.
                replaced = replaced.replace(entry.getKey(), entry.getValue());
            }
            output.add(replaced);
        }
        return output;
    }

    private ItemStack buildBannedHead(BanEntry entry, Map<String, String> placeholders) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // Without item meta the head is returned bare, with no owner, name or lore.
        if (meta == null) {
            return item;
        }
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.uniqueId());
        meta.setOwningPlayer(offlinePlayer);
        meta.setDisplayName(plugin.gui().text("bans.entry.name", placeholders));
        meta.setLore(applyPlaceholders(plugin.gui().stringList("bans.entry.lore"), placeholders));
        item.setItemMeta(meta);
        return item;
    }
}
