/*
 * Base menu that splits the list from getPageButtons across pages. It fills every slot except the
 * bottom row of nine and puts navigation in that row. The page is stored per player UUID, starts
 * at 1, and is clamped against the page count each time prepareButtons runs. Slots filled by
 * paging and navigation are tracked as dynamic, so each rebuild removes only those and leaves
 * annotated buttons alone. openPage sets the page and then redisplays.
 */
package com.ixlevik.noxkit.api.Menu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.jetbrains.annotations.Nullable;

/**
 * Paged menu foundation built on top of {@link Menu}.
 *
 * Content is automatically split into menu-size minus bottom navigation row.
 * Subclasses provide the full visible list for a player and this base handles:
 * - page state per player
 * - previous/current/next navigation buttons
 * - optional parent back button
 */
public abstract class PagedMenu extends Menu {

    /**
     * Pages are 1-based, and a player with no entry is on page 1.
     */
    private final Map<UUID, Integer> pageByPlayer = new ConcurrentHashMap<>();
    private final Set<Integer> dynamicSlots = new HashSet<>();

    /**
     * A null slot means the default slot in the bottom row is used.
     */
    private Integer customPreviousButtonSlot = null;
    private Integer customPageNumberButtonSlot = null;
    private Integer customNextButtonSlot = null;
    private Integer customBackButtonSlot = null;

    protected PagedMenu() {
        super();
    }

    protected PagedMenu(@Nullable Menu parent) {
        super(parent);
    }

    /**
     * Return all visible paged buttons (unpositioned) for the given player.
     */
    protected abstract List<Button> getPageButtons(Player player);

    /**
     * Set custom navigation slot for previous-page button.
     */
    protected void setPreviousPageButtonSlot(int slot) {
        this.customPreviousButtonSlot = slot;
    }

    /**
     * Set custom navigation slot for current-page marker button.
     */
    protected void setPageNumberButtonSlot(int slot) {
        this.customPageNumberButtonSlot = slot;
    }

    /**
     * Set custom navigation slot for next-page button.
     */
    protected void setNextPageButtonSlot(int slot) {
        this.customNextButtonSlot = slot;
    }

    /**
     * Set custom slot for automatic parent back button.
     */
    protected void setPagedBackButtonSlot(int slot) {
        this.customBackButtonSlot = slot;
    }

    /**
     * Content slots available for paged entries (all but the bottom navigation row).
     */
    protected List<Integer> getContentSlots() {
        // A 54-slot menu gives content slots 0..44, while a 9-slot menu gives none.
        int contentSize = Math.max(0, getSize() - 9);
        List<Integer> slots = new ArrayList<>(contentSize);
        for (int i = 0; i < contentSize; i++) {
            slots.add(i);
        }
        return slots;
    }

    public int getCurrentPage(Player player) {
        return pageByPlayer.getOrDefault(player.getUniqueId(), 1);
    }

    public void setCurrentPage(Player player, int page) {
        // Values below 1 are stored as 1. The upper bound is applied later, in prepareButtons.
        pageByPlayer.put(player.getUniqueId(), Math.max(1, page));
    }

    public void openPage(Player player, int page) {
        setCurrentPage(player, page);
        displayTo(player);
    }

    @Override
    protected void prepareButtons(Player player) {
        // Dynamic slots are cleared before annotated buttons are placed, so buttons left from an
        // earlier page are removed.
        clearDynamicSlots();
        processAnnotatedButtons();

        List<Integer> contentSlots = getContentSlots();
        // This has a floor of 1 so that the page count division never divides by zero when there
        // are no content slots.
        int itemsPerPage = Math.max(1, contentSlots.size());
        List<Button> allButtons = getPageButtons(player);

        // Example: 50 buttons at 45 per page give ceil(1.11) = 2 pages. An empty list still counts
        // as 1 page.
        int totalPages = Math.max(1, (int) Math.ceil((double) allButtons.size() / itemsPerPage));
        int currentPage = Math.max(1, Math.min(getCurrentPage(player), totalPages));
        // The clamped page is written back, so a stored page past the end, for example after the
        // list shrank, is corrected.
        pageByPlayer.put(player.getUniqueId(), currentPage);

        // On page 2 with 45 per page and 50 buttons, start is 45 and end is 50, which puts 5
        // buttons in slots 0..4.
        int start = (currentPage - 1) * itemsPerPage;
        int end = Math.min(allButtons.size(), start + itemsPerPage);

        int contentIndex = 0;
        for (int index = start; index < end && contentIndex < contentSlots.size(); index++) {
            int slot = contentSlots.get(contentIndex++);
            addDynamicButton(slot, allButtons.get(index));
        }

        addPageNavigation(currentPage, totalPages);
    }

    private void addPageNavigation(int currentPage, int totalPages) {
        int bottomStart = getSize() - 9;
        // With size 54, bottomStart is 45, so the default slots are previous 47, page marker 49,
        // next 51 and back 53.
        int previousSlot = customPreviousButtonSlot != null ? customPreviousButtonSlot : bottomStart + 2;
        int currentSlot = customPageNumberButtonSlot != null ? customPageNumberButtonSlot : bottomStart + 4;
        int nextSlot = customNextButtonSlot != null ? customNextButtonSlot : bottomStart + 6;
        int backSlot = customBackButtonSlot != null ? customBackButtonSlot : getSize() - 1;

        addDynamicButton(currentSlot, Button.makeSimple(
                Material.BOOK,
                "<gold>Page <yellow>" + currentPage + "</yellow></gold>",
                "Current page"
        ));

        // The previous button is added only after page 1, and the next button only before the last
        // page, so no arrow points past either end.
        if (currentPage > 1) {
            addDynamicButton(previousSlot, Button.makeSimple(
                    Material.ARROW,
                    "<yellow>Previous Page</yellow>",
                    "Go to page " + (currentPage - 1),
                    (clicker, clickType) -> openPage(clicker, currentPage - 1)
            ));
        }

        if (currentPage < totalPages) {
            addDynamicButton(nextSlot, Button.makeSimple(
                    Material.ARROW,
                    "<yellow>Next Page</yellow>",
                    "Go to page " + (currentPage + 1),
                    (clicker, clickType) -> openPage(clicker, currentPage + 1)
            ));
        }

        // The back button is added only when a parent menu exists.
        if (getParent() != null) {
            addDynamicButton(backSlot, createParentBackButton());
        }
    }

    private void clearDynamicSlots() {
        for (int slot : dynamicSlots) {
            removeButton(slot);
        }
        dynamicSlots.clear();
    }

    /**
     * Every slot filled through this method is recorded, so clearDynamicSlots can empty it on the
     * next rebuild.
     */
    private void addDynamicButton(int slot, Button button) {
        addButton(slot, button);
        dynamicSlots.add(slot);
    }
}
