/*
 * Passes each of the four file-visitor callbacks unchanged to a wrapped visitor and returns its
 * answer. Subclasses override only the callbacks they need to change, as CancellableFileVisitor
 * does.
 */
package com.mathworks.toolbox.cmlinkutils.file.visitor;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class FileVisitorDecorator<T> implements FileVisitor<T> {
    private final FileVisitor<T> fDelegate;

    /**
     * The wrapped visitor is stored without a check. A null here fails with a NullPointerException
     * on the first callback, not at construction.
     */
    public FileVisitorDecorator(FileVisitor<T> filteredFileCollection) {
        fDelegate = filteredFileCollection;
    }

    @Override
    public FileVisitResult preVisitDirectory(T t,
                                             BasicFileAttributes basicFileAttributes) throws IOException {
        return fDelegate.preVisitDirectory(t, basicFileAttributes);
    }

    @Override
    public FileVisitResult visitFile(T t,
                                     BasicFileAttributes basicFileAttributes) throws IOException {
        return fDelegate.visitFile(t, basicFileAttributes);
    }

    @Override
    public FileVisitResult visitFileFailed(T t, IOException e) throws IOException {
        return fDelegate.visitFileFailed(t, e);
    }

    @Override
    public FileVisitResult postVisitDirectory(T t, IOException e) throws IOException {
        return fDelegate.postVisitDirectory(t, e);
    }
}
