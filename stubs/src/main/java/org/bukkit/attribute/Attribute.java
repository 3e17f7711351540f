// Stand-in for the Paper API (org.bukkit.attribute.Attribute): only the attribute the plugins read.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
