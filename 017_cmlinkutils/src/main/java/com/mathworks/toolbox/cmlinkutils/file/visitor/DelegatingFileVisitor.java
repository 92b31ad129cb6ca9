/*
 * Fans each file-visitor callback out to a collection of visitors in the collection's iteration
 * order. The first visitor that answers anything other than CONTINUE decides the result, and the
 * visitors after it are not called for that callback. Each public method only wraps its own call
 * in a Transformer, and the private delegate method runs the shared loop.
 */
package com.mathworks.toolbox.cmlinkutils.file.visitor;

import com.mathworks.toolbox.shared.computils.collections.Transformer;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;

public class DelegatingFileVisitor<T> implements FileVisitor<T> {
    /**
     * Stored as given rather than copied, so changes the caller makes to the collection later show
     * up in later callbacks.
     */
    private final Collection<? extends FileVisitor<T>> fFilteredFileCollections;

    public DelegatingFileVisitor(Collection<? extends FileVisitor<T>> filteredFileCollections) {
        fFilteredFileCollections = filteredFileCollections;
    }

    @Override
    public FileVisitResult preVisitDirectory(final T dir,
                                             final BasicFileAttributes attrs) throws IOException {
        // The anonymous Transformer captures dir and attrs, which is why the parameters are final,
        // and delegate applies it to each visitor in turn.
        return delegate(new Transformer<FileVisitor<T>, FileVisitResult, IOException>() {
            @Override
            public FileVisitResult transform(FileVisitor<T> visitor) throws IOException {
                return visitor.preVisitDirectory(dir, attrs);
            }
        });
    }

    @Override
    public FileVisitResult visitFile(final T file,
                                     final BasicFileAttributes attrs) throws IOException {
        return delegate(new Transformer<FileVisitor<T>, FileVisitResult, IOException>() {
            @Override
            public FileVisitResult transform(FileVisitor<T> visitor) throws IOException {
                return visitor.visitFile(file, attrs);
            }
        });
    }

    @Override
    public FileVisitResult visitFileFailed(final T file,
                                           final IOException exc) throws IOException {
        return delegate(new Transformer<FileVisitor<T>, FileVisitResult, IOException>() {
            @Override
            public FileVisitResult transform(FileVisitor<T> visitor) throws IOException {
                return visitor.visitFileFailed(file, exc);
            }
        });
    }

    @Override
    public FileVisitResult postVisitDirectory(final T dir,
                                              final IOException exc) throws IOException {
        return delegate(new Transformer<FileVisitor<T>, FileVisitResult, IOException>() {
            @Override
            public FileVisitResult transform(FileVisitor<T> visitor) throws IOException {
                return visitor.postVisitDirectory(dir, exc);
            }
        });
    }

    /**
     * For visitors A, B and C where A returns CONTINUE and B returns SKIP_SUBTREE, C is never
     * called and SKIP_SUBTREE is returned. An empty collection yields CONTINUE. An IOException
     * from a visitor propagates at once and also skips the rest.
     */
    private FileVisitResult delegate(Transformer<FileVisitor<T>, FileVisitResult, IOException> transformer) throws IOException {
        for (FileVisitor<T> visitor : fFilteredFileCollections) {
            FileVisitResult result = transformer.transform(visitor);
            if (result != FileVisitResult.CONTINUE) {
                return result;
            }
        }
        // Reached only when every visitor answered CONTINUE.
        return FileVisitResult.CONTINUE;
    }
}
