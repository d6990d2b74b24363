// Stand-in for the host platform: a transaction; a handle marked for rollback restores the store as it was at its start.
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final Map<String, List<DynamicObject>> snapshot = Store.snapshot();
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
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
    }
}
