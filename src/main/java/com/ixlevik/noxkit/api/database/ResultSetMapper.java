/*
 * Callback that turns a JDBC ResultSet into one value and may throw SQLException.
 */
package com.ixlevik.noxkit.api.database;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface ResultSetMapper<T> {
    T map(ResultSet resultSet) throws SQLException;
}
