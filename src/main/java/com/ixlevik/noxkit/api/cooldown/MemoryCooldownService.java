/*
 * Stores each cooldown as an expiry instant in a concurrent map and works out the time left on
 * each read.
 */
package com.ixlevik.noxkit.api.cooldown;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MemoryCooldownService implements CooldownService {

    private final Map<String, Instant> cooldowns = new ConcurrentHashMap<>();

    @Override
    public void setCooldown(String key, Duration duration) {
        // A zero or negative duration yields an expiry that is already due, so the key reads as
        // not on cooldown.
        cooldowns.put(key, Instant.now().plus(duration));
    }

    @Override
    public boolean isOnCooldown(String key) {
        // True exactly when getRemaining is non-zero.
        return !getRemaining(key).isZero();
    }

    @Override
    public Duration getRemaining(String key) {
        Instant expiresAt = cooldowns.get(key);
        if (expiresAt == null) {
            return Duration.ZERO;
        }
        // Example: set for 5 seconds, read 2 seconds later, gives about 3 seconds.
        Duration remaining = Duration.between(Instant.now(), expiresAt);
        if (remaining.isNegative() || remaining.isZero()) {
            // Expired entries are removed as they are read. Passing the old instant means a
            // cooldown set again in the meantime is kept.
            cooldowns.remove(key, expiresAt);
            return Duration.ZERO;
        }
        return remaining;
    }

    @Override
    public void clear(String key) {
        cooldowns.remove(key);
    }

    @Override
    public void clearAll() {
        cooldowns.clear();
    }
}
