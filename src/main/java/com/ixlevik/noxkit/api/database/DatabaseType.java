/*
 * Lists the supported database back ends.
 */
package com.ixlevik.noxkit.api.database;

public enum DatabaseType {
    MYSQL,
    SQLITE;

    /**
     * Matching ignores case, so "mysql" or "SQLite" both work. A null or unknown value throws
     * IllegalArgumentException.
     */
    public static DatabaseType fromString(String rawType) {
        for (DatabaseType type : values()) {
            if (type.name().equalsIgnoreCase(rawType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported database type: " + rawType);
    }
}
