/*
 * Wraps another file visitor so that a walk can be stopped from outside it. Until cancel is
 * called, each of the four callbacks forwards to the wrapped visitor. After that, every callback
 * returns TERMINATE without calling the wrapped visitor. The flag is an AtomicBoolean, so another
 * thread can call cancel while a walk is running.
 */
package com.mathworks.toolbox.cmlinkutils.file.visitor;

import com.mathworks.toolbox.shared.computils.progress.Cancellable;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.atomic.AtomicBoolean;

public class CancellableFileVisitor<T> extends FileVisitorDecorator<T> implements Cancellable {
    /**
     * Set only by cancel and never cleared, so a cancelled instance returns TERMINATE for the rest
     * of its life, including any later walk it is reused in.
     */
    private final AtomicBoolean fCancelled = new AtomicBoolean(false);

    public CancellableFileVisitor(FileVisitor<T> wrapped) {
        super(wrapped);
    }

    @Override
    public FileVisitResult preVisitDirectory(T t,
                                             BasicFileAttributes basicFileAttributes) throws IOException {
        // The flag is read once per callback, so a callback that has already passed this check
        // still runs the wrapped visitor even if cancel is called meanwhile.
        if (!fCancelled.get()) {
            return super.preVisitDirectory(t, basicFileAttributes);
        }
        return FileVisitResult.TERMINATE;
    }

    @Override
    public FileVisitResult visitFile(T t,
                                     BasicFileAttributes basicFileAttributes) throws IOException {
        if (!fCancelled.get()) {
            return super.visitFile(t, basicFileAttributes);
        }
        return FileVisitResult.TERMINATE;
    }

    @Override
    public FileVisitResult visitFileFailed(T t, IOException e) throws IOException {
        if (!fCancelled.get()) {
            return super.visitFileFailed(t, e);
        }
        return FileVisitResult.TERMINATE;
    }

    @Override
    public FileVisitResult postVisitDirectory(T t, IOException e) throws IOException {
        if (!fCancelled.get()) {
            return super.postVisitDirectory(t, e);
        }
        return FileVisitResult.TERMINATE;
    }

    public boolean isCancelled() {
        return fCancelled.get();
    }

    @Override
    public void cancel() {
        fCancelled.set(true);
    }

}
