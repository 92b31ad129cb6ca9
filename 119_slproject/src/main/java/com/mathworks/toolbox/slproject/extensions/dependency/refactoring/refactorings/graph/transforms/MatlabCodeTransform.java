/*
 * Seeds a new graph builder for one vertex. When that vertex is a .m file, the file is parsed and
 * a dependency from the file to itself is added, carrying the line where its function or class
 * name is declared. findLine does the parsing and returns -1 for every case it cannot resolve, and
 * createBuilder then adds nothing.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms;

import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.io.File;
import java.util.List;

public class MatlabCodeTransform extends AbstractDependencyGraphFilter {

    /**
     * The single vertex this transform inspects, fixed at construction.
     */
    private final DependencyVertex fVertex;

    public MatlabCodeTransform(DependencyVertex vertex) {
        fVertex = vertex;
    }

    @Override
    protected DependencyGraphBuilder createBuilder() {
        DependencyGraphBuilder builder = super.createBuilder();
        // Only files whose path ends in .m are parsed; folders and other files get the plain
        // builder.
        if (fVertex.isFile() && fVertex.getPath().endsWith(".m")) {
            int line = findLine(fVertex.getFile());
            if (line > 0) {
                builder.addDependency(fVertex, Integer.toString(line), fVertex, null, "MATLABFile,Name");
            }
        }
        return builder;
    }

    private static int findLine(File file) {
        try {
            // Any failure while reading or parsing is caught below and turned into -1.
            MTree tree = MTree.parse(FileSystemUtils.readText(FileSystemEntryUtils.getFileSystemEntry(file)));
            switch (tree.getFileType()) {
                case FunctionFile:
                    List<MTree.Node> functionNodes = tree.findAsList(new MTree.NodeType[]{MTree.NodeType.FUNCTION});
                    // Uses the first FUNCTION node found, so a file with several functions reports
                    // the line of the first one; if none is found the result is -1.
                    return functionNodes.isEmpty() ? -1 : functionNodes.get(0).getFunctionName().getStartLine();
                case ClassDefinitionFile:
                    List<MTree.Node> classdefNodes = tree.findAsList(new MTree.NodeType[]{MTree.NodeType.CLASSDEF});
                    // For a class definition file, the line is that of the class name node within
                    // the first classdef node.
                    return classdefNodes.isEmpty() ? -1 : MTreeUtils.getClassNameNode(classdefNodes.get(0)).getStartLine();
                // Every other file type reported by the parser gives -1.
                default:
                    return -1;
            }
        }
        catch (Exception e) {
            return -1;
        }
    }
}
