package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.text.DocumentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * A set of file-based utility methods that are closely related to MTree.
 */
public class MDocumentUtils {
    private MDocumentUtils() {
        // Utility class
    }

    /**
     * Method to retrieve the MTree object.
     *
     * @param doc the content to parse for a tree
     * @return the MTree, with the validity flag indicating if the parse was successful
     */
    public static MTree getMTree(final BaseDocument doc) {
        return MTreeBaseDocumentCache.getMTree(doc);
    }

    /**
     * Determine whether the passed in file is ScriptFile
     * <p/>
     * This requires the document to have been parsed and therefore needs to be called on the EDT.
     */
    public static boolean isScript(final BaseDocument doc) {
        return getFileType(doc) == MTree.FileType.ScriptFile;
    }

    /**
     * Determine whether the passed in file is FunctionFile.
     * <p/>
     * This requires the document to have been parsed and therefore needs to be called on the EDT.
     */
    public static boolean isFunction(final BaseDocument doc) {
        return getFileType(doc) == MTree.FileType.FunctionFile;
    }

    /**
     * Get the file type for the tree.
     * <p/>
     * Needs to be called from the EDT unless you know the tree has already been parsed.
     */
    private static MTree.FileType getFileType(final BaseDocument doc) {
        // Returns null when the parse failed, so isScript and isFunction both answer false for a
        // document that does not parse.
        assert SwingUtilities.isEventDispatchThread();

        final MTree tree = getMTree(doc);
        if (!tree.isValid()) {
            return null;
        }

        return tree.getFileType();
    }

    /**
     * Returns null when no top-level function exists. Only the root's sibling list is searched, so
     * functions nested inside other constructs are not considered.
     */
    public static String getFirstFunctionName(final MTree tree) {
        final MTree.Node firstFunction = getFirstFunctionNode(tree);
        return firstFunction == null ? null : getFunctionName(firstFunction);
    }

    /**
     * Method has to be called on the EDT because if there is a function inside a script, we need to have the doc parsed.
     * <p/>
     * if the document is function + script will be true
     * if the document is a pure function will be false
     * if the document is purely script will be false
     *
     * @param doc the base document
     * @return true if there is a function inside
     */
    public static boolean hasFunctionInScript(final BaseDocument doc) {
        // The tree must be valid. An unparsed document yields false rather than guessing from
        // partial structure.
        assert SwingUtilities.isEventDispatchThread();
        final MTree tree = getMTree(doc);
        if (!tree.isValid()) {
            return false;
        }
        boolean hasFunction = (getFirstFunctionNode(tree) != null);
        boolean isScript = (tree.getFileType() == MTree.FileType.ScriptFile);
        return hasFunction && isScript;
    }

    /**
     * lineNumber is zero-based. The first function whose start line matches wins, and null is
     * returned when none starts on that line.
     */
    public static String getFunctionName(final MTree tree, int lineNumber) {
        boolean found;
        for (MTree.Node oneFunction : tree.findAsList(MTree.NodeType.FUNCTION)) {
            // MTree uses 1-based line numbers
            found = (oneFunction.getStartLine() == lineNumber + 1);
            if (found) {
                return getFunctionName(oneFunction);
            }
        }
        return null;
    }


    /**
     * Determine the name of the function containing a particular offset, given a possible list of function nodes.
     * This is useful for reusing an MTree while searching for multiple functions.
     *
     * @param listOfFunctions - a list of possible containing functions
     * @param doc             - the document whose text contains the programmatic construct
     * @param offset          - the offset in the document which may be contained within some function
     * @return the name of the "function" which contains the offset. null is returned if the offset is not part of a function.
     * @throws BadLocationException if the offset is out of range
     */
    public static String getContainingFunctionName(final List<MTree.Node> listOfFunctions, final BaseDocument doc,
                                                   final int offset) throws BadLocationException {
        assert SwingUtilities.isEventDispatchThread() : "This method must be called on the EDT";

        MTree.Node result = null;
        for (MTree.Node oneFunction : listOfFunctions) {
            assert (oneFunction.getType() == MTree.NodeType.FUNCTION) : "List should only contain functions";
            // Determine where the function starts in the document (i.e. document-based offset).
            final int rowStart = Utilities.getRowStartFromLineOffset(doc, oneFunction.getStartLine() - 1);
            final int functionEnd = findEndOfFunction(doc, oneFunction);
            if (rowStart != -1 && functionEnd != -1) {
                // Columns are 1-based. For example, a row starting at offset 100 with start column
                // 5 gives functionStart 104.
                final int functionStart = rowStart + oneFunction.getStartColumn() - 1;
                // If the offset is somewhere within the current function ...
                final boolean foundFunction = (functionStart <= offset) && (functionEnd >= offset);
                if (foundFunction) {
                    // if this is the first discovered function then store it
                    if (result == null) {
                        result = oneFunction;
                    } else {
                        // If this function starts at or after the result found so far, it is nested more deeply,
                        // so store this function rather than the result
                        if (Utilities.getRowStartFromLineOffset(doc, result.getStartLine() - 1) != -1) {
                            // Among containing functions, the one that starts latest is the
                            // innermost. The list order therefore does not matter for the result.
                            final boolean found = (functionStart >= Utilities.getRowStartFromLineOffset(doc,
                                    result.getStartLine() - 1) + result.getStartColumn() - 1);
                            if (found) {
                                result = oneFunction;
                            }
                        }
                    }
                }
            }
        }

        // Return the name of the function or null if it could not be found.
        return (result == null) ? null : getFunctionName(result);
    }

    /**
     * Determine the name of the function (if any) which contains the given offset.
     *
     * @param doc    - the document
     * @param offset - the offset in the document which may be contained within some function.
     * @return the name of the "function" which contains the offset. null is returned if the offset is not part of a function.
     * @throws BadLocationException if the offset is out of range
     */
    public static String getContainingFunctionName(final BaseDocument doc, final int offset)
            throws BadLocationException {
        return getContainingFunctionName(MTreeBaseDocumentCache.getMTree(doc).findAsList(MTree.NodeType.FUNCTION), doc,
                offset);
    }

    /**
     * Returns a document offset, or -1 when the end row cannot be located. Non-function nodes are
     * rejected outright, and the method must run on the EDT.
     */
    static int findEndOfFunction(final BaseDocument doc, final MTree.Node functionNode) throws BadLocationException {
        assert SwingUtilities.isEventDispatchThread() : "This method must be called on the EDT";

        if (functionNode.getType() != MTree.NodeType.FUNCTION) {
            throw new IllegalArgumentException("This method should only be used with function nodes.");
        }

        final int functionEnd;
        if (functionNode.hasEnd()) {
            // Determine where the function ends in the document (i.e. document-based offset).
            final int rowStart = Utilities.getRowStartFromLineOffset(doc, functionNode.getEndLine() - 1);
            // The end column is added without the -1 that is applied to the start column.
            functionEnd = rowStart == -1 ? -1 : rowStart + functionNode.getEndColumn();
        } else {
            // Avoid returning a line which is before the start of the function.
            final int line = Math.max(functionNode.getStartLine(), findEndOfOldStyleFunction(functionNode)) - 1;
            functionEnd = DocumentUtils.getRowEndFromLine(doc, line);
        }

        return functionEnd;
    }

    private static String getFunctionName(final MTree.Node node) {
        assert (node.getType() == MTree.NodeType.FUNCTION);
        return node.getFunctionName().getText();
    }

    public static List<String> getFunctionArgumentList(final MTree.Node function) {
        Validate.notNull(function);
        // Only function-type nodes are accepted. Null or other node types fail fast with
        // IllegalArgumentException.
        Validate.isTrue(function.getType().isFunction(), "Input node must be a function");

        List<String> ret = new ArrayList<String>();

        final List<MTree.Node> inputNodes = function.getInputArguments();
        for (final MTree.Node inputNode : inputNodes) {
            // A NOT node stands for an ignored input. It is reported as "~" so that positions in
            // the list still line up with declared arguments.
            if (inputNode.getType().equals(MTree.NodeType.NOT)) {
                // This indicates the user is trying to accept the opportunity to ignore input arguments.
                // Eg: function foo(~, second)
                ret.add("~");
            } else {
                ret.add(inputNode.getText());
            }
        }

        return ret;
    }

    public static List<String> getFirstFunctionArgumentList(final MTree tree) {
        final MTree.Node firstFunction = getFirstFunctionNode(tree);
        return firstFunction == null ? null : getFunctionArgumentList(firstFunction);
    }

    public static boolean isClass(final BaseDocument doc) {
        return getFirstClassName(getMTree(doc)) != null;
    }

    /**
     * Only top-level siblings of the root are scanned, and the first class found wins. Returns
     * null when there is none.
     */
    public static String getFirstClassName(final MTree tree) {
        // Iterate to the end of the root node's sibling list, looking for CLASS nodes.
        String className = null;
        for (MTree.Node node : tree.getRoot().getListOfNextNodes()) {
            if (node.getType().isClass()) {
                className = MTreeUtils.getClassNameNode(node).getText();
                break;
            }
        }

        return className;
    }

    /**
     * Returns the argument list of the constructor of the first class in the given tree, i.e. of a function inside
     * a methods block that has the same name as the class.
     *
     * @param tree the tree to process
     * @return list of constructor arguments, or an empty list if no constructor is found.
     */
    public static List<String> getClassConstructorArgumentList(final MTree tree) {
        // Starts as an empty list, so callers get an empty list, never null, when there is no
        // class or no matching constructor.
        List<String> retval = new ArrayList<String>();
        final String desiredClassName = getFirstClassName(tree);
        if (desiredClassName != null) {
            final List<MTree.Node> allMethodsBlocks = tree.findAsList(MTree.NodeType.METHODS);
            if (allMethodsBlocks.size() > 0) {

                for (final MTree.Node oneMethodsBlock : allMethodsBlocks) {
                    for (final MTree.Node methodNode : oneMethodsBlock.getSubtree()) {
                        if (methodNode.getType().equals(MTree.NodeType.FUNCTION)) {
                            if (methodNode.getFunctionName().getText().equals(desiredClassName)) {
                                retval = getFunctionArgumentList(methodNode);
                                // This break only leaves the current methods block; the loop over
                                // allMethodsBlocks continues.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns the last line number containing a code element for the old-style function represented
     * by the given node.
     *
     * @param node - the old-style function node to process
     * @return the last line number containing a code element
     */
    public static int findEndOfOldStyleFunction(final MTree.Node node) {
        // Only functions without an end keyword are accepted. Others fail with
        // IllegalArgumentException.
        Validate.isTrue(node.getType() == MTree.NodeType.FUNCTION && !node.hasEnd(),
                "This method should only be used with old-style function nodes.");

        final List<MTree.Node> bodyNodes = node.getBody().getListOfNextNodes();
        int lastLine = node.getStartLine();
        for (final MTree.Node oneNode : bodyNodes) {
            if (!oneNode.getType().isComment()) {
                // Both start and end lines are taken because either may be the larger for a given
                // node.
                lastLine = Math.max(lastLine, Math.max(oneNode.getStartLine(), oneNode.getEndLine()));
            }
        }

        return lastLine;
    }

    /**
     * Returns the default filename for the given MTree.
     *
     * @param tree - the MTree to process
     * @return the default filename or null if there is no default filename
     */
    public static String getDefaultFilename(MTree tree) {
        // Function files are named after their first function and class files after their class.
        // Scripts and other types have no default name.
        if (tree.getFileType() == MTree.FileType.FunctionFile) {
            return getFirstFunctionName(tree);
        } else if (tree.getFileType() == MTree.FileType.ClassDefinitionFile) {
            return getFirstClassName(tree);
        } else {
            return null;
        }
    }


    /**
     * Find the first function node in the tree.
     *
     * @param tree tree to look at
     * @return first function node or <code>null</code> if not found.
     */
    public static MTree.Node getFirstFunctionNode(final MTree tree) {
        Validate.notNull(tree);
        // Only the root's sibling list is scanned, so a function nested in a classdef or elsewhere
        // is never returned.
        for (final MTree.Node node : tree.getRoot().getListOfNextNodes()) {
            if (node.getType().isFunction()) {
                return node;
            }
        }
        // Not found.
        return null;
    }

    /**
     * Find the top level function or classdef node in the tree.
     *
     * @param tree tree to look at
     * @return function or classdef node or <code>null</code> if not found.
     */
    public static MTree.Node getSemanticalRoot(final MTree tree) {
        Validate.notNull(tree);
        // Whichever of a top-level function or classdef appears first is returned.
        for (final MTree.Node node : tree.getRoot().getListOfNextNodes()) {
            if (node.getType().isFunction() || node.getType().isClass()) {
                return node;
            }
        }
        // Not found.
        return null;
    }

    /**
     * Returns the string making up this statement, up to the specified position. The
     * position is document-based.
     *
     * @param doc      the document to process
     * @param position the position to process up to
     * @return the string making up this statement, up to the specified position
     * @throws BadLocationException if the position is out of range
     */
    public static String getStatementUpToPosition(BaseDocument doc, int position) throws BadLocationException {
        MJUtilities.assertIsEventThread();

        // The text runs from the start of the M line up to, but not including, position. It is
        // empty when position equals that start.
        final int start = MTokenUtils.getMLineStart(doc, position);
        return doc.getText(start, position - start);
    }

    /**
     * Returns the function name at the given zero-based line number. Must be called on the EDT.
     *
     * @param lineNumber the line number of interest. This line must
     *                   contain a function (ie a call to getZeroBasedLineNumbersOfFunctions())
     *                   should return this line number) and the line number must be
     *                   zero based (ie, the first line of the document has the
     *                   line number 0).
     * @param doc        the document to process
     * @return the name of the specified function
     * @see getZeroBasedLineNumbersOfFunctions
     */
    public static String getFunctionName(final BaseDocument doc, final int lineNumber) {
        MJUtilities.assertIsEventThread();

        return getFunctionName(getMTree(doc), lineNumber);
    }

    /**
     * Returns a list of all the function names in the given document in the order
     * in which they appear in the document. Must be called on the EDT.
     *
     * @param doc the document to process
     * @return a list of all the function names in the given document in the order
     *         in which they appear in the document
     */
    public static List<String> getFunctionNames(final BaseDocument doc) {
        MJUtilities.assertIsEventThread();

        // The returned names follow ascending line order, not the tree's traversal order.
        final int[] functionNumbers = getZeroBasedLineNumbersOfFunctions(doc);

        List<String> ret = new ArrayList<String>();
        for (final int functionNumber : functionNumbers) {
            // Each lookup fetches the tree and scans the function list again, so the cost grows
            // with the square of the function count.
            ret.add(getFunctionName(doc, functionNumber));
        }
        return ret;
    }

    /**
     * Returns an array of zero-based line numbers containing functions. Must be called on the EDT.
     *
     * @param doc the document to process
     * @return an array of zero-based line numbers ordered ascending
     *         corresponding to those lines with the functions in the
     *         given document or a zero-length array if no functions are found
     */
    public static int[] getZeroBasedLineNumbersOfFunctions(final BaseDocument doc) {
        MJUtilities.assertIsEventThread();

        final int[] result = getOneBasedLineNumbersOfFunctions(doc);

        // MTree uses 1-based line numbers, convert to zero-based.
        for (int i = 0; i < result.length; i++) {
            --result[i];
        }

        return result;
    }

    /**
     * Returns an array of 1-based line numbers containing functions.
     *
     * @param doc the document to process
     * @return an array of 1-based line numbers ordered ascending corresponding to
     *         those lines with the functions in the given document or a
     *         zero-length array if no functions are found
     */
    public static int[] getOneBasedLineNumbersOfFunctions(final BaseDocument doc) {
        // An empty function list yields a zero-length array rather than null.
        final List<MTree.Node> functionNodesList = getMTree(doc).findAsList(MTree.NodeType.FUNCTION);

        // MTree uses 1-based line numbers.
        final int[] result = new int[functionNodesList.size()];
        int index = 0;
        for (MTree.Node function : functionNodesList) {
            result[index++] = function.getStartLine();
        }

        // Sorting makes the result ascending whatever order findAsList returns.
        Arrays.sort(result);

        return result;
    }

    /**
     * Determines the zero based line number where the specified function is
     * located. This method needs to be called from the EDT.
     *
     * @param doc          the document to process for the given function name
     * @param functionName the name of the function of interest
     * @return the zero based line number of the function if the function exists
     *         otherwise -1
     * @throws IllegalArgumentException if the given function name is <code>null</code> or empty
     */
    public static int getFunctionLineNumber(final BaseDocument doc,
                                            final String functionName) {
        MJUtilities.assertIsEventThread();

        // check input parameters
        Validate.notNull(functionName, "The function name cannot be null.");
        Validate.notEmpty(functionName, "The function name cannot be empty.");

        // retrieve the zero based line numbers of all functions in the given
        // document
        final int[] lines = MDocumentUtils.getZeroBasedLineNumbersOfFunctions(doc);

        // loop over all zero based line numbers and check if any zero based line
        // number represents the zero based line number of the given function
        int result = -1;
        // There is no early exit, so if several functions share the name, the line of the last one
        // is returned.
        for (int line : lines) {
            final String name = MDocumentUtils.getFunctionName(doc, line);

            if (functionName.equals(name)) {
                result = line;
            }
        }

        return result;
    }

}
