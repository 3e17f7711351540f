/*
 * Defines database access through named connection pools created from DatabaseConfig, with
 * blocking connection checkout and asynchronous update and query calls.
 */
package com.ixlevik.noxkit.api.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface DatabaseService {
    boolean hasPool(String poolName);

    void createPool(String poolName, DatabaseConfig config);

    void removePool(String poolName);

    Connection getConnection(String poolName) throws SQLException;

    /**
     * Parameters are passed as varargs after the SQL string, and the results arrive through
     * futures.
     */
    CompletableFuture<Integer> updateAsync(String poolName, String sql, Object... params);

    <T> CompletableFuture<List<T>> queryAsync(String poolName, String sql, ResultSetMapper<T> mapper, Object... params);

    void shutdown();
}
