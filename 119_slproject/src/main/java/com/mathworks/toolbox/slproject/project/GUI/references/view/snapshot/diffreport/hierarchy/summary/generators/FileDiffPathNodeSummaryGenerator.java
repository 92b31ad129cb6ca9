/*
 * Summarises a file or folder node of the diff tree by reporting every registry path at or below
 * the node's full path, in raw path order. generateReport filters and sorts the paths of the
 * comparison's file section. generateReportForPath then writes a header line for each path,
 * followed by one indented line for each ProjectChange at that path; each line comes from the
 * first per-change generator from FileChangeSummaryGeneratorList that accepts the change. The
 * static getFileName is also used by the path generators, so paths are formatted the same way
 * across the reports.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators;

import com.mathworks.toolbox.cmlinkutils.string.Padder;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FileDiffPathHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.FileChangeSummaryGeneratorList;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class FileDiffPathNodeSummaryGenerator implements NodeSummaryGenerator {

    private static final String NEW_LINE = "\n";
    private static final String SPACE = " ";

    /**
     * Registry of the comparison's file section; it supplies both the paths to filter and the
     * changes found at each path.
     */
    private final PropertyRegistry<ProjectChange, String> fPropertyRegistry;
    /**
     * This generator's own list from produce, consulted in order for every change.
     */
    private final Collection<ProjectChangeSummaryGenerator<String>> fFileChangeSummaryGenerators;

    public FileDiffPathNodeSummaryGenerator(ProjectComparisonSection<String> projectFileComparison) {
        fPropertyRegistry = projectFileComparison.getPropertyRegistry();
        fFileChangeSummaryGenerators = FileChangeSummaryGeneratorList.produce();
    }

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
        return node instanceof FileDiffPathHierarchicalNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> node) {
        final String rootPath = ((FileDiffPathHierarchicalNode) node).getContents().getFullPath();
        // The transformer returns null for any registry path whose raw path is neither the
        // node's full path nor below it.
        final Collection<PathEntry<String>> pathSubset = ListTransformer.transform(fPropertyRegistry.getPaths(),
                                                                                   new SafeTransformer<PathEntry<String>, PathEntry<String>>() {
                                                                                       @Override
                                                                                       public PathEntry<String> transform(PathEntry<String> input) {
                                                                                           final String rawPath = input.getRawPath();
                                                                                           // Boundary check with rootPath "a/b": "a/b" and
                                                                                           // "a/b/x" pass, while "a/bc" fails because the
                                                                                           // character after the prefix is 'c' rather than '/'.
                                                                                           // An empty rootPath, or one that ends in '/',
                                                                                           // accepts any path that starts with it.
                                                                                           if (!rawPath.startsWith(rootPath)
                                                                                                   || (rawPath.length() > rootPath.length()
                                                                                                       && !rootPath.isEmpty()
                                                                                                       && !rootPath.endsWith("/")
                                                                                                       && rawPath.charAt(rootPath.length()) != '/')) {
                                                                                               return null;
                                                                                           }
                                                                                           return input;
                                                                                       }
                                                                                   });
        final List<PathEntry<String>> sortedPathSubset = new ArrayList<PathEntry<String>>(pathSubset);
        // String.compareTo compares character codes, so "B.m" sorts before "a.m", and a path sorts
        // before every longer path that it is a prefix of.
        Collections.sort(sortedPathSubset, new Comparator<PathEntry<String>>() {
            @Override
            public int compare(PathEntry<String> first, PathEntry<String> second) {
                return first.getRawPath().compareTo(second.getRawPath());
            }
        });
        final StringBuilder summary = new StringBuilder();
        for (PathEntry<String> path : sortedPathSubset) {
            generateReportForPath(path, summary);
        }
        return summary.toString();
    }

    /**
     * Writes "$/name (type)" on its own line, then each change's summary prefixed by
     * Padder.padLeft with a four-space indent, then a blank line only if the path has at least one
     * change. For example, a file "x.m" with one change gives the header, one indented line and an
     * empty line.
     */
    private void generateReportForPath(PathEntry<String> path, StringBuilder summary) {
        final String fileType = getFileTypeName(path);
        summary.append(getFileName(path)).append(SPACE).append("(").append(fileType).append(")").append(NEW_LINE);
        final Collection<ProjectChange> changes = fPropertyRegistry.getPropertiesAt(path);
        final String additionalIndent = "    ";
        for (ProjectChange projectChange : changes) {
            summary.append(Padder.padLeft(generateReportFor(projectChange, path), additionalIndent)).append(NEW_LINE);
        }
        if (!changes.isEmpty()) {
            summary.append(NEW_LINE);
        }
    }

    /**
     * Chooses the localized folder or file word from isParent; the result fills the parentheses of
     * the header line.
     */
    public static String getFileTypeName(PathEntry<String> path) {
        return path.isParent() ?
                SlProjectResources.getString("view.references.snapshot.compare.diffTree.folder") :
                SlProjectResources.getString("view.references.snapshot.compare.diffTree.file");
    }

    /**
     * Prefixes "$/" to the HTML-escaped raw path, so "a&b.m" becomes "$/a&amp;b.m".
     */
    public static String getFileName(PathEntry<String> file) {
        return "$/" + StringEscapeUtils.escapeHtml(file.getRawPath());
    }

    /**
     * First-match lookup in the list from produce. That list ends with a generator that accepts
     * every change, so the empty fallback is reached only if the list is changed.
     */
    private String generateReportFor(ProjectChange projectChange, PathEntry<String> path) {
        for (final ProjectChangeSummaryGenerator<String> fileChangeSummaryGenerator : fFileChangeSummaryGenerators) {
            if (fileChangeSummaryGenerator.canHandle(projectChange)) {
                return fileChangeSummaryGenerator.generateReport(projectChange, path);
            }
        }
        return "";
    }
}
