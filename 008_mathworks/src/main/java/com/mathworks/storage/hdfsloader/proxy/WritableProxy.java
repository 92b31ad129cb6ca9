/*
 * Forwards getRaw and getUnderlyingClass to the wrapped Writable with no ClasspathGuard and no
 * exception wrapping, unlike the guarded methods of the other proxies.
 */
package com.mathworks.storage.hdfsloader.proxy;

/*
 * Delegates every call to the wrapped Writable implementation.
 */
public class WritableProxy implements WritableInterface {
    private final WritableInterface fImpl;

    public WritableProxy(WritableInterface impl) {
        fImpl = impl;
    }

    @Override
    public Object getRaw() {
        return fImpl.getRaw();
    }

    @Override
    public Class<?> getUnderlyingClass() {
        return fImpl.getUnderlyingClass();
    }
}
