/*
 * Wraps another ConfigurationInterface so that each configuration call runs while a ClasspathGuard
 * built from the stored strategy is open. Try-with-resources closes the guard before the result is
 * returned or an error propagates. Any Throwable from the call, checked or not, is rethrown as an
 * unchecked ExceptionProxy. getRaw skips the guard and delegates directly.
 */
package com.mathworks.storage.hdfsloader.proxy;

import com.mathworks.storage.hdfsloader.ClasspathGuard;
import com.mathworks.storage.hdfsloader.ClasspathStrategy;

public class ConfigurationProxy implements ConfigurationInterface
{
    private final ConfigurationInterface fImpl;
    private final ClasspathStrategy fClasspathStrategy;

    public ConfigurationProxy(ConfigurationInterface impl, ClasspathStrategy strategy)
    {
        fImpl = impl;
        fClasspathStrategy = strategy;
    }

    @Override
    public String get(String key)
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.get(key); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public String get(String key, String defaultValue)
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { return fImpl.get(key, defaultValue); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public void set(String key, String value)
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { fImpl.set(key, value); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    /**
     * readFields drops the interface's IOException clause, because any IOException from the
     * wrapped call now reaches the caller as an ExceptionProxy.
     */
    @Override
    public void readFields(byte[] serializedConf)
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { fImpl.readFields(serializedConf); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public void setClassLoader(ClassLoader classLoader)
    {
        try (ClasspathGuard guard = new ClasspathGuard(fClasspathStrategy)) { fImpl.setClassLoader(classLoader); }
        catch (Throwable t) { throw new ExceptionProxy(t); }
    }

    @Override
    public Object getRaw()
    {
        return fImpl.getRaw();
    }
}
