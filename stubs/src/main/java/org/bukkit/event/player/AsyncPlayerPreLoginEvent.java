// Stand-in for the Paper API (org.bukkit.event.player.AsyncPlayerPreLoginEvent).
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result {
        /**
         * Paper also has KICK_FULL, KICK_WHITELIST and KICK_OTHER.
         */
        ALLOWED, KICK_BANNED
    }

    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public AsyncPlayerPreLoginEvent(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    @Deprecated
    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }
}
