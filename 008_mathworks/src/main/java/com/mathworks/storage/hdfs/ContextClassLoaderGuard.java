package com.mathworks.storage.hdfs;

/**
 * Makes the class loader that loaded the HDFS provider the current thread's context class loader,
 * so that Hadoop finds its classes through it, and puts the previous one back on close.
 */
final class ContextClassLoaderGuard implements AutoCloseable
{
    private final ClassLoader fPrevious;

    ContextClassLoaderGuard()
    {
        final Thread thread = Thread.currentThread();
        fPrevious = thread.getContextClassLoader();
        thread.setContextClassLoader(ContextClassLoaderGuard.class.getClassLoader());
    }

    @Override
    public void close()
    {
        Thread.currentThread().setContextClassLoader(fPrevious);
    }
}
