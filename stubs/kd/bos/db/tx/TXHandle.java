// Stand-in for the host platform: a transaction; a handle marked for rollback restores the store as it was at its start
// and rolls back the SQL that DB ran since then.
package kd.bos.db.tx;

import java.sql.Savepoint;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final Map<String, List<DynamicObject>> snapshot = Store.snapshot();
    private final Savepoint savepoint;
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
        this.savepoint = outer == null ? DB.begin() : null;
    }

    public void markRollback() {
        rollback = true;
        if (outer != null) {
            outer.markRollback();
        }
    }

    @Override
    public void close() {
        TX.pop(this);
        if (rollback) {
            Store.restore(snapshot);
        }
        if (savepoint != null) {
            DB.end(savepoint, rollback);
        }
    }
}
