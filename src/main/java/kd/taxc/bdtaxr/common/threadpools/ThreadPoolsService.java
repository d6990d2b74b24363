package kd.taxc.bdtaxr.common.threadpools;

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

    private final ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), r -> {
        Thread thread = new Thread(r, "bdtaxr-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPoolsService getInstance() {
        return INSTANCE;
    }

    /**
     * 提交任务，返回其结果的Future
     */
    public List<Future<Object>> submitReturnFuture(Callable<Object> task) {
        return Collections.singletonList(pool.submit(task));
    }
}
