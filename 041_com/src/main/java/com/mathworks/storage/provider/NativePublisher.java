package com.mathworks.storage.provider;

/**
 * Native implementation of {@link EventPublisher}.
 */
public class NativePublisher implements EventPublisher
{
    private final long fNativePointer;

    public NativePublisher(long nativePointer)
    {
        fNativePointer = nativePointer;
    }

    @Override
    public void publish(EventKind kind, StorageURI folder, StorageURI child, EventEntryType type, String oldChild)
    {
        // child and type may be null, as EventPublisher allows; null is passed on as null.
        // oldChild is passed on as given.
        nativePublish(fNativePointer, kind.name(), folder.toString(),
                      child == null ? null : child.toString(), type == null ? null : type.name(), oldChild);
    }


    private static native void nativePublish(long nativePointer, String kind, String folder, String child, String type, String oldChild);
}
