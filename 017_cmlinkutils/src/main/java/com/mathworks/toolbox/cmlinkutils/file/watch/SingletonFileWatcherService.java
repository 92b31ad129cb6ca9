/*
 * Creates one FileWatcherService when the class is loaded and submits its blocking start loop to
 * the shared FileWatcherExecutor, so the first use of this class also starts the thread that
 * dispatches watch keys.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch;

public class SingletonFileWatcherService {

    private static final FileWatcherService INSTANCE;

    static {
        INSTANCE = new FileWatcherService();
        FileWatcherExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                INSTANCE.start();
            }
        });
    }


    public static FileWatcherService getInstance() {
        return INSTANCE;
    }

    /**
     * Prints the service's boxed debugging report to standard output and flushes it.
     */
    public static void show() {
        System.out.println(
                INSTANCE.display()
        );
        System.out.flush();
    }

}
