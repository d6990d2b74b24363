// Stand-in for the host platform: opens transactions over the in-memory store. required joins an open transaction
// (its rollback rolls the outer one back too); requiresNew stands alone.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle required() {
        return push(new TXHandle(OPEN.get().peek()));
    }

    public static TXHandle requiresNew() {
        return push(new TXHandle(null));
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }

    private static TXHandle push(TXHandle h) {
        OPEN.get().push(h);
        return h;
    }

    static void pop(TXHandle h) {
        OPEN.get().remove(h);
    }
}
