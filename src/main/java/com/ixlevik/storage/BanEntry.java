/*
 * Immutable snapshot of one stored ban, as built by ban storage.
 */
package com.ixlevik.storage;

import java.time.Instant;
import java.util.UUID;

public record BanEntry(UUID uniqueId, String playerName, String reason, Instant bannedAt, String bannedBy) {
}
