/*
 * Collects the names of a MATLAB class file's superclasses, following each named superclass to its
 * own file to gather its ancestors too. The file is parsed with MTree. The first CEXPR node leads,
 * through an LT node, either to one ID node or to a nested AND tree of ID nodes. Each ID name is
 * resolved with MATLAB's which command on the MATLAB thread, and the resulting file is parsed the
 * same way.
 */
package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;

public class MCOSFileUtil {


    private MCOSFileUtil() {}

    public static Collection<String> getMCOSSuperclasses(File mFile) throws ProjectException {
        try {
            Iterator<?> roots = MTree.parse(mFile).iterator();
            while (roots.hasNext()) {
                MTree.Node node = (MTree.Node) roots.next();
                if (node.getType().equals(MTree.NodeType.CEXPR)) {
                    // Only the first CEXPR node found is used; a file with none yields an empty
                    // set.
                    return parseCEXPR(node);
                }
            }
        }
        catch (IOException e) {
            throw new CoreProjectException(e);
        }
        return Collections.emptySet();
    }

    private static Collection<String> parseCEXPR(final MTree.Node node) throws ProjectException {
        MTree.Node next = node.getRight();
        Collection<String> superclasses = new HashSet<String>();
        // When the node to the right is not LT, the result is empty.
        if (next.getType().equals(MTree.NodeType.LT)) {
            superclasses.addAll(parseLT(next));
        }
        return superclasses;
    }

    private static Collection<String> parseLT(final MTree.Node node) throws ProjectException {
        MTree.Node next = node.getRight();
        // For example, if LT's right is AND(ID B, AND(ID C, ID D)), parseAND and followANDBranch
        // recurse to give B, C and D, plus their ancestors.
        if (next.getType().equals(MTree.NodeType.AND)) {
            return parseAND(next);
        } else if (next.getType().equals(MTree.NodeType.ID)) {
            return followIDNodeReference(next);
        } else {
            return Collections.emptySet();
        }
    }

    private static Collection<String> parseAND(final MTree.Node node) throws ProjectException {
        Collection<String> superclasses = new HashSet<String>();
        superclasses.addAll(followANDBranch(node.getLeft()));
        superclasses.addAll(followANDBranch(node.getRight()));
        return superclasses;
    }

    private static Collection<String> followANDBranch(final MTree.Node node) throws ProjectException {
        Collection<String> superclasses = new HashSet<String>();
        if (node.getType().equals(MTree.NodeType.AND)) {
            superclasses.addAll(parseAND(node));
        } else if (node.getType().equals(MTree.NodeType.ID)) {
            superclasses.addAll(followIDNodeReference(node));
        }
        // A branch that is neither AND nor ID adds nothing.
        return superclasses;
    }

    private static Collection<String> followIDNodeReference(final MTree.Node node)
        throws ProjectException {
        Collection<String> superclasses = new HashSet<String>();
        superclasses.add(node.getText());
        // invokeAndWait blocks until MATLAB returns the single output of which, taken as a path
        // string.
        String superPath = CurrentMatlab.invokeAndWait(new Callable<String>() {
            public String call() throws Exception {
                return (String) Matlab.mtFeval("which", new Object[] {node.getText()}, 1);
            }
        });

        File superFile = new File(superPath);
        // The name is kept even if it does not resolve to an existing MATLAB code file; only files
        // that resolve are parsed further.
        if (superFile.exists() && MLFileUtils.isMatlabCodeFile(superFile.toString())) {
            superclasses.addAll(getMCOSSuperclasses(superFile));
        }

        return superclasses;
    }

}
