/*
 * Runs tasks on one process-wide fixed pool reached through getInstance. A task that implements
 * SplitTask is broken into its parts, and each part is submitted on its own.
 */
package kd.taxc.bdtaxr.common.threadpools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 共享线程池
 */
public class ThreadPoolsService {

    private static final ThreadPoolsService INSTANCE = new ThreadPoolsService();

    /**
     * The pool has one thread per available processor. The threads are daemons, so idle pool
     * threads do not keep the JVM running.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), r -> {
        Thread thread = new Thread(r, "bdtaxr-pool");
        thread.setDaemon(true);
        return thread;
    });

    /** 可拆分的任务：每个部分单独提交，失败只影响该部分 */
    public interface SplitTask {
        List<Callable<Object>> split();
    }

    public static ThreadPoolsService getInstance() {
        return INSTANCE;
    }

    /**
     * 提交任务（可拆分时逐部分提交），返回各部分结果的Future
     */
    public List<Future<Object>> submitReturnFuture(Callable<Object> task) {
        List<Future<Object>> futures = new ArrayList<>();
        // The futures follow the order of split, one per part.
        for (Callable<Object> part : task instanceof SplitTask ? ((SplitTask) task).split() : Collections.singletonList(task)) {
            futures.add(pool.submit(part));
        }
        return futures;
    }
}
