/*
 * Expands glob patterns relative to a root directory into one sorted set of files. A pattern is
 * matched either against the names of the root's immediate entries, or, when it contains a slash
 * or is "**", against each file's path relative to the root during a full tree walk. Results from
 * all patterns accumulate in a TreeSet, so duplicates collapse.
 */
package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.TreeSet;
import java.util.stream.Stream;

public class Glob {


    public static Collection<File> expandPatterns(Collection<String> patterns, final Path rootPath)
        throws ProjectException {
        final TreeSet<File> fileSet = new TreeSet<File>();
        FileSystem fileSystem = FileSystems.getDefault();
        for (String pattern : patterns) {
            try {
                final PathMatcher matcher = fileSystem.getPathMatcher("glob:" + pattern);
                if (!pattern.contains("/") && !pattern.equals("**")) {
                    expandSimplePattern(matcher, rootPath, fileSet);
                }
                else {
                    expandComplexPattern(matcher, rootPath, fileSet);
                }
            }
            catch (IOException e) {
                // The first IOException aborts the whole expansion and discards the matches
                // already collected.
                throw new CoreProjectException(e);
            }
        }
        return fileSet;
    }


    private static void expandSimplePattern(PathMatcher matcher, Path rootPath, TreeSet<File> fileSet)
        throws IOException {
        // Files.list is not recursive and includes directories, so simple patterns can also return
        // folders directly under the root.
        try (Stream<Path> paths = Files.list(rootPath)) {
            paths
                .filter(   (Path p) -> matcher.matches(p.getFileName()) )
                .map(Path::toFile)
                .forEach(fileSet::add);
        }
    }


    private static void expandComplexPattern(final PathMatcher matcher, final Path rootPath,
                                             final TreeSet<File> fileSet) throws IOException {
        Files.walkFileTree(rootPath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {
                Path relative = rootPath.relativize(path);
                if (matcher.matches(relative)) {
                    fileSet.add(path.toFile());
                }

                return FileVisitResult.CONTINUE;
            }
        });
    }

}
