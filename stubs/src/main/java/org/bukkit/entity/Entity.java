// Stand-in for the Paper API (org.bukkit.entity.Entity).
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
    UUID getUniqueId();
}
