/*
 * Static helpers for a tree of Refactoring nodes and for the files those refactorings touch. The
 * core is traverse, a pre-order walk with an explicit stack in which a callback decides at each
 * node whether to descend, skip the subtree or stop the walk. isRefactorable and hasDisabled are
 * built on traverse, and countDisabled asks an Engine.Task about a flat collection instead. The
 * remaining methods check files against the MATLAB path, find read-only files, map vertices to
 * FileVertex objects at paths built from a new root, and sort edge refactorings by upstream path.
 * EXTENSIONS is shared by the path filter and getExtensions.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.PathUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices.FileVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.EdgeRefactoring;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Utils {
    /**
     * Fixed-size list from Arrays.asList, searched linearly by contains; getExtensions hands out a
     * HashSet copy rather than this list.
     */
    private static final Collection<String> EXTENSIONS = Arrays.asList(".mdl", ".slx", ".m", ".mlx", ".sldd", ".ssc", ".mldatx", ".p", ".slxp", ".sscp");

    private Utils() {
        // Forbid instantiation
    }

    /**
     * Callback for traverse: CHILD visits this node's children next, SIBLING skips its whole
     * subtree, and FINISH ends the walk at once.
     */
    public interface Operation {
        enum MoveTo {
            CHILD, SIBLING, FINISH;
        }

        MoveTo run(Refactoring refactoring);
    }

    /**
     * Children are pushed onto the head of the deque, so a subtree is finished before later
     * siblings. Example: root with children A and B, where A has child A1, gives root, A, A1, B
     * when every call returns CHILD. If A returns SIBLING, the order is root, A, B.
     */
    public static void traverse(Refactoring root, Operation operation) {
        // Pre-order traversal using an explicit stack
        final Deque<Refactoring> stack = new LinkedList<Refactoring>();
        stack.add(root);
        while (!stack.isEmpty()) {
            final Refactoring refactoring = stack.pop();

            final Operation.MoveTo moveTo = operation.run(refactoring);
            // Switching on a null MoveTo throws NullPointerException, so an Operation must always
            // return a value.
            switch (moveTo) {
                case FINISH:
                    // Don't traverse any more
                    return;

                case CHILD:
                    // Iterate through children
                    pushAll(stack, refactoring.getChildren());
                    break;

                // Nothing is pushed here, so the next pop is whatever was already on the stack,
                // such as a sibling or an ancestor's later sibling.
                case SIBLING:
                default:
                    // Iterate through siblings
            }
        }
    }

    /**
     * Pushing in reverse keeps the collection's order when items are popped. Example: items [A, B,
     * C] are pushed as C, B, A, so pop returns A, then B, then C. The LinkedList copy gives any
     * Collection a descending iterator.
     */
    public static <T> void pushAll(Deque<T> deque, Collection<? extends T> items) {
        // Need to push in reverse order so that the stack contains the correct order
        final Iterator<? extends T> iterator = new LinkedList<T>(items).descendingIterator();
        while (iterator.hasNext()) {
            final T item = iterator.next();
            deque.push(item);
        }
    }

    /**
     * Returns true as soon as an UPDATE node is found, counting the root itself. INFORMATION nodes
     * and everything below them are never searched. The AtomicBoolean is only a mutable holder
     * that the anonymous class can write to.
     */
    public static boolean isRefactorable(Refactoring refactoring) {
        final AtomicBoolean updated = new AtomicBoolean(false);
        traverse(refactoring, new Operation() {
            public MoveTo run(Refactoring refactoring) {
                final MoveTo moveTo;

                switch (refactoring.getType()) {
                    case UPDATE:
                        updated.set(true);
                        moveTo = MoveTo.FINISH;
                        break;
                    case INFORMATION:
                        // Only informational, don't descend.
                        moveTo = MoveTo.SIBLING;
                        break;
                    default:
                        moveTo = MoveTo.CHILD;
                        break;
                }

                return moveTo;
            }
        });
        return updated.get();
    }

    /**
     * Collects the containing path-entry folder of each qualifying file whose absolute path is not
     * in the MATLAB path list. The HashSet removes duplicates when several files share a folder.
     * If a ProjectException is thrown, the folders gathered so far are still returned, so a failed
     * path lookup yields an empty list.
     */
    public static Collection<File> getFoldersNotOnPath(Collection<File> files) {
        final Collection<File> folders = new HashSet<File>();

        try {
            final Collection<String> paths = MatlabUtils.getMatlabPath();
            for (File file : files) {
                // Check type
                if (file.isDirectory() || !file.isAbsolute() || !EXTENSIONS.contains(FileUtil.getFileExtension(file))) {
                    continue;
                }

                final File folder = MatlabPath.getValidPathEntryParent(file.getParentFile());
                if (!paths.contains(folder.getAbsolutePath())) {
                    folders.add(folder);
                }
            }
        } catch (ProjectException e) {
            // Do nothing
        }

        // Return in sorted order
        final List<File> sorted = new ArrayList<File>(folders);
        // File's natural ordering compares path names, so the result is sorted by path.
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * The current working directory is added to the path list, so files there count as on the
     * path. Each file maps to itself if its folder is on the path and to null otherwise. Unlike
     * getFoldersNotOnPath, nothing is filtered by type and exceptions propagate to the caller.
     */
    public static Collection<File> getFilesOnPath(Collection<File> files) throws Exception {
        final Collection<String> paths = MatlabUtils.getMatlabPath();
        paths.add(MatlabPath.getCWD());

        return ListTransformer.transform(files, new SafeTransformer<File, File>() {
            public File transform(File file) {
                final File folder = MatlabPath.getValidPathEntryParent(file.getParentFile());

                // Check path
                return (paths.contains(folder.getAbsolutePath()) ? file : null);
            }
        });
    }

    public static Collection<String> getExtensions() {
        return new HashSet<String>(EXTENSIONS);
    }

    /**
     * A file that does not exist is excluded, even though canWrite would also be false for it. The
     * HashSet removes duplicates, and its iteration order is unspecified.
     */
    public static Collection<File> getReadOnlyFiles(Collection<File> files) {
        final Collection<File> readOnlyFiles = new HashSet<File>();
        for (File file : files) {
            if (file.exists() && !file.canWrite()) {
                readOnlyFiles.add(file);
            }
        }
        return readOnlyFiles;
    }

    /**
     * Checks the root and its descendants, and stops at the first disabled node, so nothing below
     * that node is examined. Unlike isRefactorable, INFORMATION nodes are descended into. With
     * SimpleEngine's task, a node that was never set explicitly is enabled only if isRefactorable
     * is true for it.
     */
    public static boolean hasDisabled(final Engine.Task task, Refactoring refactoring) {
        final AtomicBoolean disabledExists = new AtomicBoolean(false);

        traverse(refactoring, new Operation() {
            public MoveTo run(Refactoring child) {
                final MoveTo moveTo;

                if (!task.isEnabled(child)) {
                    disabledExists.set(true);
                    moveTo = MoveTo.FINISH;
                } else {
                    moveTo = MoveTo.CHILD;
                }

                return moveTo;
            }
        });

        return disabledExists.get();
    }

    /**
     * Only the given items are tested, not their children; an empty collection gives 0.
     */
    public static int countDisabled(Engine.Task task, Collection<? extends Refactoring> refactorings) {
        int count = 0;

        final Iterator<? extends Refactoring> iterator = refactorings.iterator();
        while (iterator.hasNext()) {
            if (!task.isEnabled(iterator.next())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Each key vertex maps to a new FileVertex whatever the original vertex type. The new path
     * string is built by PathUtils.removeRoot from the entry's old path, the vertex's file and
     * newPath.
     */
    public static Map<DependencyVertex, DependencyVertex> createVertexNewPathMap(Map<DependencyVertex, File> oldPathMap, File newPath) throws IOException {
        final Map<DependencyVertex, DependencyVertex> fileMap = new HashMap<DependencyVertex, DependencyVertex>();

        for (Map.Entry<DependencyVertex, File> entry : oldPathMap.entrySet()) {
            final DependencyVertex oldVertex = entry.getKey();
            final File oldPath = entry.getValue();
            final String newVertexPath = PathUtils.removeRoot(oldPath, oldVertex.getFile(), newPath.getPath());
            fileMap.put(oldVertex, new FileVertex(newVertexPath));
        }

        return fileMap;
    }

    /**
     * Sorts a copy, so the input is left unchanged. The order is ascending by upstream component
     * path. Collections.sort is stable, so edges with equal paths keep the input's iteration
     * order.
     */
    public static List<EdgeRefactoring> sortEdges(Collection<EdgeRefactoring> refactorings) {
        final List<EdgeRefactoring> sorted = new ArrayList<EdgeRefactoring>(refactorings);
        Collections.sort(sorted, new Comparator<EdgeRefactoring>() {
            public int compare(EdgeRefactoring o1, EdgeRefactoring o2) {
                return getUpstreamPath(o1.getObject()).compareTo(getUpstreamPath(o2.getObject()));
            }
        });
        return sorted;
    }

    private static String getUpstreamPath(DependencyEdge edge) {
        final DependencyComponent upstream = edge.getUpstreamComponent();
        // An edge with no upstream component gets the empty string, so it sorts before every edge
        // that has a non-empty path.
        return (upstream == null ? "" : upstream.getPath());
    }
}
