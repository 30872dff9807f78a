package com.lanvemex.sendotpandroid.library.utils.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the library's database and network work, run in order.
 */
public class CustomThreads {
    public interface CallBack {
        void OnThreadCalling();
    }

    private static final CustomThreads INSTANCE = new CustomThreads();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static CustomThreads getInstance() {
        return INSTANCE;
    }

    public void runOnBgThread(final CallBack callBack) {
        executor.execute(callBack::OnThreadCalling);
    }
}
