package xu.two.tv.app.utils.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background executor that the app's loading, install and message work runs on.
 */
public class ThreadPoolManager {

    private final ExecutorService backgroundExecutorService = Executors.newCachedThreadPool();

    private static class ThreadPoolManagerHolder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.INSTANCE;
    }

    private ThreadPoolManager() {
    }

    public ExecutorService getBackgroundExecutorService() {
        return backgroundExecutorService;
    }
}
