/*
 * Keeps named HikariCP data sources in a map and runs SQL on them. createPool builds a config for
 * the given type, opens the pool and stores it under its name, closing any pool it replaces.
 * getConnection borrows from a pool by name. updateAsync and queryAsync do this on the executor,
 * bind parameters through prepare, and complete with the update count or the mapped rows. shutdown
 * closes all pools and stops the executor.
 */
package com.ixlevik.noxkit.api.database.impl;

import com.ixlevik.noxkit.NoxKit;
import com.ixlevik.noxkit.api.database.DatabaseConfig;
import com.ixlevik.noxkit.api.database.DatabaseService;
import com.ixlevik.noxkit.api.database.ResultSetMapper;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HikariCP pools for MYSQL and SQLITE; the async calls run on a thread pool owned by this service,
 * never on the server's main thread.
 */
public final class HikariDatabaseService implements DatabaseService {

    /**
     * Concurrent because the async tasks look pools up from executor threads.
     */
    private final Map<String, HikariDataSource> pools = new ConcurrentHashMap<>();
    /**
     * A cached pool starts threads on demand and reuses idle ones, so queued queries do not wait
     * on a fixed thread count.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public HikariDatabaseService(NoxKit plugin) {
        // The pools need nothing from the plugin.
    }

    @Override
    public boolean hasPool(String poolName) {
        return pools.containsKey(poolName);
    }

    @Override
    public void createPool(String poolName, DatabaseConfig config) {
        HikariConfig hikari = new HikariConfig();
        switch (config.type()) {
            case MYSQL -> {
                // The driver class is named because the plugin's library loader may hide it from
                // DriverManager.
                hikari.setDriverClassName("com.mysql.cj.jdbc.Driver");
                hikari.setJdbcUrl("jdbc:mysql://" + config.host() + ":" + config.port() + "/" + config.database());
                hikari.setUsername(config.username());
                hikari.setPassword(config.password());
            }
            case SQLITE -> {
                // Made absolute so getParentFile is not null for a bare name like "data.db", and
                // the folder is created before SQLite opens the file.
                File file = new File(config.sqliteFile()).getAbsoluteFile();
                file.getParentFile().mkdirs();
                hikari.setDriverClassName("org.sqlite.JDBC");
                hikari.setJdbcUrl("jdbc:sqlite:" + file.getPath());
            }
        }
        // These limits apply to both database types.
        hikari.setMaximumPoolSize(config.maximumPoolSize());
        hikari.setMinimumIdle(config.minimumIdle());
        hikari.setConnectionTimeout(config.connectionTimeoutMs());
        hikari.setPoolName(poolName);

        // The new pool connects before the old one is closed, so a failing pool leaves the old one
        // in place.
        HikariDataSource previous = pools.put(poolName, new HikariDataSource(hikari));
        if (previous != null) {
            previous.close();
        }
    }

    @Override
    public void removePool(String poolName) {
        // Removing an unknown name does nothing.
        HikariDataSource pool = pools.remove(poolName);
        if (pool != null) {
            pool.close();
        }
    }

    @Override
    public Connection getConnection(String poolName) throws SQLException {
        HikariDataSource pool = pools.get(poolName);
        if (pool == null) {
            // Inside the async methods, this surfaces as a CompletionException on the returned
            // future.
            throw new SQLException("Unknown database pool: " + poolName);
        }
        return pool.getConnection();
    }

    @Override
    public CompletableFuture<Integer> updateAsync(String poolName, String sql, Object... params) {
        return CompletableFuture.supplyAsync(() -> {
            // try-with-resources closes the statement and then the connection, returning it to its
            // pool, even when execution throws.
            try (Connection connection = getConnection(poolName);
                 PreparedStatement statement = prepare(connection, sql, params)) {
                return statement.executeUpdate();
            } catch (SQLException exception) {
                // Wrapping completes the future exceptionally with the SQLException as its cause,
                // since the lambda cannot throw a checked exception.
                throw new CompletionException(exception);
            }
        }, executor);
    }

    @Override
    public <T> CompletableFuture<List<T>> queryAsync(String poolName, String sql, ResultSetMapper<T> mapper, Object... params) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = getConnection(poolName);
                 PreparedStatement statement = prepare(connection, sql, params);
                 ResultSet resultSet = statement.executeQuery()) {
                List<T> rows = new ArrayList<>();
                // Rows are mapped in result order while the result set is open; each mapper call
                // sees the current row.
                while (resultSet.next()) {
                    rows.add(mapper.map(resultSet));
                }
                return rows;
            } catch (SQLException exception) {
                throw new CompletionException(exception);
            }
        }, executor);
    }

    @Override
    public void shutdown() {
        // Pools close before the executor stops taking new work; executor.shutdown lets already
        // queued tasks run but does not wait for them.
        pools.values().forEach(HikariDataSource::close);
        pools.clear();
        executor.shutdown();
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are 1-based, so params[0] binds to the first ?.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
