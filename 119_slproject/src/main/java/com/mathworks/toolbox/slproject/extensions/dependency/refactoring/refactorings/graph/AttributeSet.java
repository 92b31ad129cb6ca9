/*
 * Works out, for the files behind a set of dependency vertices, which of them are loaded, dirty,
 * shadowed, open in a loaded harness or simulating. One MATLAB call returns four path lists, which
 * fill four of the attributes. SHADOWED is computed in Java by matching base names against the
 * loaded files. Results are kept per file as an EnumSet, and getAttributes hands out copies. If
 * the MATLAB call throws a ProjectException, it is logged before any attribute is stored, so the
 * returned set is empty.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.util.SimulinkPredicate;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.io.File;
import java.io.Writer;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AttributeSet {

    /**
     * MATLAB function called with four requested outputs; its result is read as an array whose
     * first four entries are String arrays of paths.
     */
    private static final String FIND_BLOCK_DIAGRAMS = "Simulink.ModelManagement.Project.Dependency.findBlockDiagrams";

    /**
     * Each value is an EnumSet created by add the first time its file is seen; files with no
     * attribute have no entry.
     */
    private final Map<File, Set<VertexAttribute>> fAttributes;

    private AttributeSet() {
        fAttributes = new ConcurrentHashMap<File, Set<VertexAttribute>>();
    }

    /**
     * Never returns null. The vertices' own files are used only for the shadow check; the other
     * four attributes come straight from MATLAB and may name files that are not among the
     * vertices.
     */
    public static AttributeSet analyze(final Collection<DependencyVertex> vertices) {
        final AttributeSet attributeSet = new AttributeSet();
        try {
            final Collection<File> files = GraphUtils.getFiles(vertices);
            final Object[] blockDiagrams = analyze();

            // Kept in a variable because the loaded files serve both as an attribute and as the
            // reference list for shadowing.
            final Collection<File> loaded = getFiles(blockDiagrams, 0);
            attributeSet.add(VertexAttribute.LOADED, loaded);
            attributeSet.add(VertexAttribute.DIRTY, getFiles(blockDiagrams, 1));
            attributeSet.add(VertexAttribute.SHADOWED, findShadowedFiles(files, loaded));
            attributeSet.add(VertexAttribute.LOADED_HARNESS, getFiles(blockDiagrams, 2));
            attributeSet.add(VertexAttribute.SIMULATING, getFiles(blockDiagrams, 3));
        } catch (final ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
        return attributeSet;
    }

    /**
     * Returns a fresh copy so callers can change it freely; a non-file vertex or a file with no
     * recorded attribute yields an empty set.
     */
    public Set<VertexAttribute> getAttributes(final DependencyVertex vertex) {
        if (vertex.isFile()) {
            final Set<VertexAttribute> attributes = fAttributes.get(vertex.getFile());
            if (attributes != null) {
                return EnumSet.copyOf(attributes);
            }
        }
        return EnumSet.noneOf(VertexAttribute.class);
    }

    /**
     * A file listed under several attributes collects all of them; adding the same attribute twice
     * has no effect because the value is a set.
     */
    private void add(final VertexAttribute attribute,
                     final Collection<File> files) {
        for (final File file : files) {
            // Do we already have any attributes for the file?
            if (!fAttributes.containsKey(file)) {
                fAttributes.put(file, EnumSet.<VertexAttribute>noneOf(VertexAttribute.class));
            }
            fAttributes.get(file).add(attribute);
        }
    }

    private static Collection<File> findShadowedFiles(final Collection<File> files,
                                                      final Collection<File> loaded) {
        // Keyed by base name, so if two loaded files share a base name only one of them is kept
        // for matching.
        final Map<String, File> it = new HashMap<String, File>();
        for (final File file : loaded) {
            final String basename = FileUtil.getNameWithExtensionStripped(file);
            it.put(basename, file);
        }

        final Collection<File> shadowed = new HashSet<File>();
        for (final File file : files) {
            final String basename = FileUtil.getNameWithExtensionStripped(file);
            final File candidate = it.get(basename);
            // A file that is itself loaded is never shadowed by itself. For example, /a/foo.slx
            // with loaded /b/foo.slx has the same extension and is shadowed; /a/foo.m with loaded
            // /b/foo.slx matches neither test.
            if (candidate != null && !file.equals(candidate)) {
                // A different loaded file with the same name shadows this one if it has the same
                // extension, or if both are block diagrams.
                if (hasSameFileExtension(file, candidate) ||
                    isShadowedModel(file, candidate)) {
                    shadowed.add(file);
                }
            }
        }

        return shadowed;
    }

    private static boolean hasSameFileExtension(final File file1,
                                                final File file2) {
        final String ext1 = FileUtil.getFileExtension(file1);
        final String ext2 = FileUtil.getFileExtension(file2);
        // False whenever file1 has no extension, so two extensionless files are never matched by
        // this test.
        return ext1 != null && ext1.equals(ext2);
    }

    // True if file1 is a Simulink diagram and file2 is a Simulink diagram or has no extension.
    private static boolean isShadowedModel(final File file1,
                                           final File file2) {
        return SimulinkPredicate.isSimulinkDiagram(file1)
               && (SimulinkPredicate.isSimulinkDiagram(file2) || FileUtil.getFileExtension(file2) == null);
    }

    private static Object[] analyze() throws ProjectException {
        final MatlabFevalRequest request = new MatlabFevalRequest(FIND_BLOCK_DIAGRAMS,
                                                                  4,
                                                                  (Writer) null,
                                                                  (Writer) null);
        // Any ProjectException from running the request propagates to the caller in
        // analyze(vertices), which logs it.
        return (Object[])MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit(request));
    }

    /**
     * Assumes source[index] is a String[]; any other type fails with ClassCastException. Duplicate
     * paths collapse because the result is a set.
     */
    private static Collection<File> getFiles(final Object[] source,
                                             final int index) {
        final Collection<File> files = new HashSet<File>();
        for (final String path : ((String[])source[index])) {
            files.add(new File(path));
        }
        return files;
    }
}
