package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * An enumeration of the possible batch job interface types.
 */
public enum InterfaceType {

    /**
     * An informal batch job interface.
     */
    INFORMAL,

    /**
     * A formal batch job interface.
     */
    FORMAL,

    /**
     * Cannot determine whether the interface is formal or informal.<br>
     * Occurs when the interface is P-coded.
     */
    UNKNOWN,

    /**
     * Not a suitable interface.
     */
    INVALID;

    /**
     * Determines the {@code InterfaceType} of the given function.
     * @param file the function to analyze
     * @return the interface type of the given function
     */
    public static InterfaceType determineType(File file) {

        // P-coded files cannot be parsed, so the extension is checked before parsing is attempted.
        if (isPCoded(file)) {
            return UNKNOWN;
        }
        else {
            try {
                final MTree tree = MTree.parse(file);

                // The function test runs first. A file that passes it is INFORMAL even if it also
                // contains a classdef.
                if (isBatchJobFunction(tree)) {
                    return INFORMAL;
                }
                else if (isBatchJobClass(tree)) {
                    return FORMAL;
                }
                else {
                    return INVALID;
                }
            }
            catch (IOException e) {
                // An unreadable or unparseable file is reported as INVALID instead of propagating
                // the error.
                return INVALID;
            }
        }
    }

    private static boolean isPCoded(final File file) {

        final String extension = FilenameUtils.getExtension(file.getName());

        // The match is case-sensitive: "job.P" is not treated as P-coded, and a name without a dot
        // yields an empty extension.
        return extension.equals("p");
    }

    /**
     * The convention is to use a single input and output argument for a batch-job function.
     */
    private static boolean isBatchJobFunction(final MTree tree) {

        final MTree.Node function = MDocumentUtils.getFirstFunctionNode(tree);

        // Only the first function is checked. For example, "function r = f(x)" qualifies, while
        // "function f(x)" and "function [a, b] = f(x)" do not.
        return function != null && function.getInputArguments().size() == 1 &&
                                   function.getOutputArguments().size() == 1;
    }

    private static boolean isBatchJobClass(MTree tree) {

        // Looks for a superclass list such as "classdef MyJob < slproject.BatchJob", under an LT
        // branch of a CEXPR node.
        for (MTree.Node tNode : tree.findAsList(new MTree.NodeType[]{MTree.NodeType.CLASSDEF})) {

            final List<MTree.Node> nodeList = tNode.getSubtree();

            for (MTree.Node node : nodeList) {

                if (node.getType() == MTree.NodeType.CEXPR) {

                    final MTree.Node branch = node.getRight();
                    if (branch.getType() == MTree.NodeType.LT) {
                        final List<MTree.Node> classNode = branch.getRight().getListOfNextNodes();

                        for (MTree.Node classNames : classNode) {
                            final String className = classNames.getText();
                            // Exact text match: an imported short name or different casing does
                            // not count.
                            if (className.equals("slproject.BatchJob")) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
        }

        return false;
    }
}
