// Stand-in for the host platform: SQL over an embedded H2 database; the JDBC URL is the setting kd.db.url.
// While a transaction (kd.bos.db.tx.TX) is open, the SQL is part of it: committed when it closes, rolled back with it.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class DB {
    private static Connection connection;
    private static int open;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:taxc;DB_CLOSE_DELAY=-1"));
        }
        return connection;
    }

    /** Opens a transaction on the connection, or a savepoint inside the one that is open. */
    public static synchronized Savepoint begin() {
        try {
            connection().setAutoCommit(false);
            open++;
            return connection.setSavepoint();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends what begin opened: its SQL is rolled back when asked; the last one open commits. */
    public static synchronized void end(Savepoint savepoint, boolean rollback) {
        try {
            if (rollback) {
                connection.rollback(savepoint);
            }
            if (--open == 0) {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        try (ResultSet rs = connection().getMetaData().getTables(null, null, tableName.toUpperCase(), null)) {
            return rs.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = connection().prepareStatement(strip(sql))) {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    ps.setObject(i + 1, row[i]);
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(strip(sql));
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /** A trailing semicolon is allowed, as the host's SQL takes it. */
    private static String strip(String sql) {
        return sql.trim().replaceAll(";$", "");
    }
}
