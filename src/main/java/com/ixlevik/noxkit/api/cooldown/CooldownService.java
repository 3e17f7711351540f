/*
 * Defines cooldowns keyed by string, which can be set, checked, measured and cleared.
 */
package com.ixlevik.noxkit.api.cooldown;

import java.time.Duration;

public interface CooldownService {
    void setCooldown(String key, Duration duration);

    boolean isOnCooldown(String key);

    Duration getRemaining(String key);

    void clear(String key);

    void clearAll();
}
