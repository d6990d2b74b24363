/*
 * Runs one parameterised SQL statement once per parameter array on the named database route, and
 * returns the per-row counts.
 */
package kd.taxc.bdtaxr.common.util.db;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DBUtils {

    /**
     * 按数据库路由批量执行同一条带参数的SQL
     */
    public static int[] executeBatch(String routeKey, String sql, List<Object[]> params) {
        return DB.executeBatch(DBRoute.of(routeKey), sql, params);
    }
}
