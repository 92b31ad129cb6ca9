/*
 * Searches parsed MATLAB syntax trees and maps their byte-based positions to character offsets in
 * an editor document. findAsTree and findAsList walk the tree from its root and copy nodes of the
 * requested types into a result tree under a separate root node. They skip if/elseif branches
 * whose condition constantFold can prove false for the given screener target. getNodeAtPosition
 * descends toward the smallest node whose span holds a caret, using getMinimumPosition and
 * getMaximumPosition. Those turn MTree line/column byte offsets into document offsets by UTF-8
 * encoding the row text; a subtree's end comes from an MTree.Node method read by reflection and
 * kept in a shared cache.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.toolbox.coder.util.LRUMap;
import com.mathworks.util.tree.DefaultMutableTree;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * An utility class for searching through a MTree.
 */
public final class MTreeUtils {

    /**
     * Resolved once at class load; getMaxPositionMethod throws IllegalStateException if MTree.Node
     * lacks the method, and then loading this class fails.
     */
    private static final Method MAX_POSITION_GETTER= getMaxPositionMethod();
    /**
     * Maps each node to its maximum byte position, or to -1 when the reflective call failed, so
     * repeated span checks during caret searches avoid reflection; failures are cached too.
     */
    private static final Map<MTree.Node, Integer> MAX_POSITION_CACHE = new LRUMap<MTree.Node, Integer>(new LRUMap.LRUPredicate<MTree.Node, Integer>() {
        @Override
        public boolean evictEldestEntry(Map.Entry<MTree.Node, Integer> mNodeIntegerEntry, Map<MTree.Node, Integer> nodeIntegerMap) {
            // Answers true whenever LRUMap consults it about its eldest entry.
            return true;
        }
    });

    private MTreeUtils() {
    }

    /**
     * Returns the matches of findAsTree flattened into one list, in the order TreeUtils.find
     * visits the result tree, without the result tree's root.
     */
    public static List<MTree.Node> findAsList(ScreenerTarget target, String codeText, MTree tree, MTree.NodeType... nodetypes) {
        List<MTree.Node> children = new ArrayList<MTree.Node>();
        Tree<MTree.Node> root = findAsTree(target, codeText, tree, nodetypes);
        // The visit strategy accepts every node, so children receives all nodes of the result
        // tree, its root included.
        TreeUtils.find(root, new VisitStrategy(TreeUtils.yes()), children);
        assert (!children.isEmpty());
        children.remove(0);//First node is the placeholder root of the result tree
        return children;
    }

    /**
     * Requires at least one node type, because EnumSet.copyOf throws IllegalArgumentException for
     * an empty list that is not an EnumSet. A match with a matching ancestor appears as that
     * ancestor's child rather than directly under the root.
     */
    public static Tree<MTree.Node> findAsTree(ScreenerTarget target, String codeText, MTree tree, MTree.NodeType... nodetypes) {
        Set<MTree.NodeType> nodetypesSet = EnumSet.copyOf(Arrays.asList(nodetypes));
        // The root of a separately parsed tree heads the result, giving matches a common parent
        // that is not part of the searched tree; findAsList drops it.
        MTree.Node node = MTree.parse("disp").getRoot();
        DefaultMutableTree<MTree.Node> result = new DefaultMutableTree<MTree.Node>(node);
        MTree.Node treeRoot = tree.getRoot();
        find(target, codeText, result, node, treeRoot, nodetypesSet);
        return result;
    }

    /**
     * Walks current and each of its next siblings, recursing into left and right children;
     * rootNode is the result-tree node new matches attach to, and it changes only inside the
     * subtree of a match.
     */
    private static void find(ScreenerTarget target, String codeText,
        DefaultMutableTree<MTree.Node> rootTree, MTree.Node rootNode, MTree.Node current, Set<MTree.NodeType> exactType) {
        while (current != MTree.NULL_NODE) {
            //Skip nodes inside ifblocks that are not visible for the target
            try {
                // Only a condition that folds to Boolean.FALSE skips the branch and its body;
                // true, null, strings or an unfoldable condition leave it searched. Identity works
                // because folded booleans are autoboxed to the canonical instances. Example: for
                // target C, coder.target('MEX') folds to false and that branch is skipped.
                if (current.getType() == MTree.NodeType.IFHEAD || current.getType() == MTree.NodeType.ELSEIF) {
                    Object condition = constantFold(target, codeText, current.getLeft(), false);
                    if (condition == Boolean.FALSE) {
                        current = current.getNext();
                        continue;
                    }
                }
            }
            catch (FoldException ex) {
                //const folding not successfull, but its not needed to process everything
            }
            //Just skip the FUNC node because its along with the stringset node forming the propertyList
            if (current.getType() == MTree.NodeType.FUNCTION &&
                FunctionInfo.isExemptMethodName(current.getFunctionName().getText())) {
                //continue
            }
            else if (current.getType() == MTree.NodeType.SUBSCR &&
                current.getLeft().getType() == MTree.NodeType.DOT &&
                ImpactModelBuilder.assembleQualifiedName(current.getLeft()).equals("matlab.system.StringSet")) {
                //continue
            }
            else if (current.getLeft().isTextSupported() &&
                current.getLeft().getText().equals("StringSet")) {
                //continue
            }
            else {

                // Non-matching nodes pass the current parent down, so a match found deep under
                // them attaches to the nearest matching ancestor or to the result root.
                MTree.Node newParent = rootNode;
                //Matching nodes are added to the result tree and become the parent of matches below them
                if (exactType.contains(current.getType())) {
                    rootTree.addChild(rootNode, current);
                    newParent = current;
                }
                // The left subtree is searched before the right one, so its matches are added to
                // the result first.
                find(target, codeText, rootTree, newParent, current.getLeft(), exactType);
                find(target, codeText, rootTree, newParent, current.getRight(), exactType);
            }

            // Reached for skipped nodes as well, so a skipped node hides only its own subtree,
            // never its later siblings.
            current = current.getNext();
        }
    }

    /**
     * Folds a simple condition expression to a constant; null values are allowed.
     */
    private static Object constantFold(ScreenerTarget target, String codeText, MTree.Node expr, boolean callTarget) throws FoldException {
        // Results are Boolean for tests, String for text and target names, or null; FoldException
        // means the value cannot be decided statically. callTarget is true only while folding the
        // callee of a subscript, where names come back as text.
        if (expr.getType() == MTree.NodeType.CALL) {
            // The callee must carry plain text, and a call is never folded when it is itself the
            // callee of a subscript.
            if (callTarget || !expr.getLeft().isTextSupported()) {
                throw new FoldException();
            }

            String funcName = expr.getLeft().getText();
            MTree.Node args = expr.getRight();
            // isempty folds to true only when its argument folds to null; any String or Boolean
            // result gives false.
            if (funcName.equals("isempty")) {
                Object arg = constantFold(target, codeText, args, false);
                return (arg == null);
            }
            else if (funcName.equals("strcmp")) {
                // Only the first two arguments are compared, null-safely, with two nulls counting
                // as equal. Example: for target C, strcmp(coder.target, 'rtw') folds both sides to
                // "rtw" and yields true.
                Object s1 = constantFold(target, codeText, expr.getRight(), false);
                Object s2 = constantFold(target, codeText, expr.getRight().getNext(), false);
                return (s1 == s2 || (s1 != null && s2 != null && s1.equals(s2)));
            }
            else if (funcName.equals("true")) {
                return Boolean.TRUE;
            }
            else if (funcName.equals("false")) {
                return Boolean.FALSE;
            }
            else {
                throw new FoldException();
            }

        }
        else if (expr.getType() == MTree.NodeType.DOT &&
            expr.getLeft().isTextSupported() &&
            expr.getRight().isTextSupported() &&
            expr.getLeft().getText().equals("coder") &&
            expr.getRight().getText().equals("target")) {
            // Plain coder.target folds to the lowercase target name, or to the text "coder.target"
            // when it is a callee.
            return constantFoldTarget(target, callTarget);
        }
        else if (expr.getType() == MTree.NodeType.PARENS) {
            return constantFold(target, codeText, expr.getLeft(), callTarget);
        }
        else if (expr.getType() == MTree.NodeType.CHARVECTOR) {
            if (callTarget) {
                throw new FoldException();
            }
            if (!expr.isTextSupported()) {
                try{
                    // Used when the node carries no text: the literal is sliced from codeText at
                    // the node's position, with its size reduced by two for the quotes; a range
                    // outside codeText becomes FoldException.
                    return codeText.substring(expr.getPosition(), expr.getPosition()+expr.getSize() - 2);//Size counts the ' at each side, remove that
                }
                catch(Exception ex){
                    throw new FoldException();
                }
            }
            return expr.getText();
        }
        else if (expr.getType() == MTree.NodeType.SUBSCR) {

            // Folding the callee in callee mode turns coder.target into the text "coder.target";
            // any other callee ends in the FoldException below.
            Object obj = constantFold(target, codeText, expr.getLeft(), true);
            if (obj != null && obj.equals("coder.target")) {
                // coder.target() with no argument behaves like plain coder.target.
                if (expr.getRight() == MTree.NULL_NODE) {
                    return constantFoldTarget(target, callTarget);
                }
                else {
                    // The argument is compared case-sensitively with HDL, Rtw or MEX depending on
                    // the target, any target other than HDL and C counting as MEX. Example: for
                    // target HDL, coder.target('HDL') gives true and coder.target('hdl') gives
                    // false.
                    Object targetString = constantFold(target, codeText, expr.getRight(), false);
                    if (targetString == null) {
                        throw new FoldException();
                    }
                    else if (target == ScreenerTarget.HDL) {
                        return targetString.equals("HDL");
                    }
                    else if (target == ScreenerTarget.C) {
                        return targetString.equals("Rtw");
                    }
                    else {
                        return targetString.equals("MEX");
                    }
                }
            }
            else {
                throw new FoldException();
            }

        }
        else if (expr.getType() == MTree.NodeType.ID &&
            expr.isTextSupported()) {
            // As a callee an identifier folds to its own text, which the SUBSCR case then compares
            // with "coder.target".
            if (callTarget) {
                return expr.getText();
            }
            else if (expr.getText().equals("true")) {
                return Boolean.TRUE;
            }
            else if (expr.getText().equals("false")) {
                return Boolean.FALSE;
            }
            else {
                throw new FoldException();
            }
        }
        else if (expr.getType() == MTree.NodeType.EQ) {
            if (callTarget) {
                throw new FoldException();
            }

            // Equality is null-safe on the folded values, so comparing a String with a Boolean
            // gives false rather than an error.
            Object arg1 = constantFold(target, codeText, expr.getLeft(), false);
            Object arg2 = constantFold(target, codeText, expr.getRight(), false);
            return (arg1 == arg2 || (arg1 != null && arg2 != null && arg1.equals(arg2)));
        }
        else if (expr.getType() == MTree.NodeType.NOT) {
            if (callTarget) {
                throw new FoldException();
            }

            Object arg = constantFold(target, codeText, expr.getLeft(), false);
            // Negation treats null like false, so a String or TRUE operand gives false.
            return (arg == null || arg == Boolean.FALSE);
        }
        else if (expr.getType() == MTree.NodeType.NE) {
            if (callTarget) {
                throw new FoldException();
            }

            Object arg1 = constantFold(target, codeText, expr.getLeft(), false);
            Object arg2 = constantFold(target, codeText, expr.getRight(), false);
            // The exact negation of the EQ rule.
            return (arg1 != arg2 && (arg1 == null || arg2 == null || !arg1.equals(arg2)));
        }
        else {
            throw new FoldException();
        }
    }

    /**
     * In callee mode returns the text the SUBSCR case checks for; otherwise the lowercase target
     * name, C giving rtw and any target other than HDL and C giving mex.
     */
    private static String constantFoldTarget(ScreenerTarget target, boolean callTarget) {
        if (callTarget) {
            return "coder.target";
        }
        else if (target == ScreenerTarget.HDL) {
            return "hdl";
        }
        else if (target == ScreenerTarget.C) {
            return "rtw";
        }
        else {
            return "mex";
        }
    }

    /**
     * MTree lines and columns are 1-based and the column counts bytes, so both become 0-based and
     * the column is converted to a character offset; -1 means the row could not be read.
     */
    public static int getPosition(MTree.Node node, BaseDocument doc) {
        return convertBytePositionToStringPosition(
            doc,
            node.getStartLine() - 1,
            node.getStartColumn() - 1);
    }

    public static int getMinimumPosition(MTree.Node node, BaseDocument document) {
        // Follows left children while they start no later than this node, so a node whose left
        // operand begins earlier in the text reports that operand's start.
        while (!node.getLeft().equals(MTree.NULL_NODE) && node.getLeft().getPosition() <= node.getPosition()) {
            node = node.getLeft();
        }
        return getPosition(node, document);
    }

    public static int convertBytePositionToStringPosition(BaseDocument doc, int line, int character) {
        return convertBytePositionPlusAdditionalBytesToStringPosition(doc, line, character, 0);
    }

    private static int convertBytePositionPlusAdditionalBytesToStringPosition(BaseDocument doc,
        int line,
        int character, int additionalBytesAfterCharacterPosition) {
        // line is a 0-based line index; result starts as the raw byte column but is replaced by
        // the converted value before use.
        int rowStart = Utilities.getRowStartFromLineOffset(doc, line);
        int result = character;

        try {
            // Row length plus the extra bytes lets a span that runs past the row be measured; the
            // next step caps it at the document end.
            int length = Utilities.getRowEnd(doc, rowStart) - rowStart + additionalBytesAfterCharacterPosition;

            // Make sure we don't attempt to grab text beyond the END
            // of the document, which could happen if the position
            // information is invalid
            length = Math.min(length, doc.getLength() - rowStart);

            result = convertFromByteToChar(character + additionalBytesAfterCharacterPosition, doc, rowStart, length);
        }
        catch (BadLocationException e) {
            return -1;
        }

        // The document offset is the row start plus the number of characters the counted bytes
        // decode to.
        return rowStart + result;
    }

    /**
     * Encodes numRows characters of text from rowStart as UTF-8, keeps the first
     * characterOffsetInBytes bytes, decodes them and counts characters. Example: a row starting
     * with é, two bytes in UTF-8, gives one character for byte offset 2. An offset beyond the
     * encoded text counts the whole text.
     */
    private static int convertFromByteToChar(int characterOffsetInBytes, BaseDocument doc, int rowStart, int numRows)
        throws BadLocationException {
        int offsetInBytes = characterOffsetInBytes;
        try {
            byte[] stringBytes = doc.getText(rowStart, numRows).getBytes("UTF-8");
            byte[] bytes = new byte[Math.min(stringBytes.length, offsetInBytes)];
            System.arraycopy(stringBytes, 0, bytes, 0, bytes.length);
            String substring = new String(bytes, "UTF-8");
            return substring.length();
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            return -1;
        }
    }

    /**
     * Find the node sub-tree containing the given source position
     *
     * @param tree  Syntax tree to search
     * @param caret Position of caret/cursor on Document detailed by BaseDocument
     * @param inclusiveEnd if false, the caret at the end position of a Node is not considered to be "within" the Node
     * @return Smallest node (existence not guaranteed) containing the caret's position
     */
    public static MTree.Node getNodeAtPosition(MTree tree, int caret, BaseDocument doc, boolean inclusiveEnd) {
        // A null tree or document is rejected with IllegalArgumentException; a null result means
        // no top-level node contains the caret.
        Validate.notNull(tree);
        Validate.notNull(doc);

        MTree.Node focusedNode = getNodeAtPositionUnderNode(caret, tree.getRoot(), doc, inclusiveEnd);

        return focusedNode;
    }

    @SuppressWarnings("unchecked")
    private static MTree.Node getNodeAtPositionUnderNode(int caret, MTree.Node searchRoot, BaseDocument doc, boolean inclusiveEnd) {
        // Checks the nodes of searchRoot's sibling list in order; the first whose span contains
        // the caret is taken and later siblings are not tried.
        for (MTree.Node child : searchRoot.getListOfNextNodes()) {
            if (positionInsideNode(caret, child, doc, inclusiveEnd)) {
                MTree.Node potentialTargetNode = null;

                // Descends into the left child list only when the caret lies within that whole
                // list's span, otherwise tries the right list; if the deeper search finds nothing,
                // the containing node itself is returned.
                if (positionInsideNodeList(caret, child.getLeft(), doc)) {
                    potentialTargetNode = getNodeAtPositionUnderNode(caret, child.getLeft(), doc, inclusiveEnd);
                }
                else if (positionInsideNodeList(caret, child.getRight(), doc)) {
                    potentialTargetNode = getNodeAtPositionUnderNode(caret, child.getRight(), doc, inclusiveEnd);
                }

                return (potentialTargetNode != null) ? potentialTargetNode : child;
            }
        }

        return null;
    }

    private static boolean positionInsideNode(int caret, MTree.Node node, BaseDocument doc, boolean inclusiveEnd) {
        // With inclusiveEnd false a caret equal to the maximum position is outside; a maximum of
        // -1 fails the test for any non-negative caret.
        return (getMinimumPosition(node, doc) <= caret) &&
            (inclusiveEnd ? getMaximumPosition(node, doc) >= caret : getMaximumPosition(node, doc) > caret);
    }

    private static boolean positionInsideNodeList(int caret, MTree.Node nodeList, BaseDocument doc) {
        // A list spans from the start of its first node to the end of its last, end inclusive
        // whatever the caller's inclusiveEnd; an empty list contains nothing.
        List<MTree.Node> nodeListItems = nodeList.getListOfNextNodes();
        return !nodeListItems.isEmpty() &&
            ((getMinimumPosition(nodeListItems.get(0), doc) <= caret) &&
                (getMaximumPosition(nodeListItems.get(nodeListItems.size() - 1), doc) >= caret));
    }

    /**
     * Find the 0-based string character position in the given BaseDocument of the <b>last character</b>
     * in the character data for the given node. The maximum byte position is read through
     * MTree.Node#getMaximumPosition() by reflection and converted to a string position.
     *
     * @param node Root node of the tree of interest
     * @param doc  Document that contains the tree
     * @return     Position in document of the last character the input tree; -1 if
     *             the position can't be determined.
     */
    public static int getMaximumPosition(MTree.Node node, BaseDocument doc) {
        MTree.Node rightmostNode = node.getRightmostNode();

        // Bytes from the start of the rightmost node through the subtree's last byte: with the
        // rightmost node at byte 40 and a maximum of 44 the distance is 5.
        int distanceFromRightMostNode = maxPosition(node) - (rightmostNode.getPosition()) + 1;

        if (distanceFromRightMostNode < 0) {
            return -1;
        }
        else {
            assert (distanceFromRightMostNode > 0) : "Distance to end of subtree should be non-zero";
            // The extra bytes are added to the rightmost node's column, so characters are counted
            // up to the end of the subtree, even past that node's own text.
            return convertBytePositionPlusAdditionalBytesToStringPosition(
                doc, rightmostNode.getStartLine() - 1, rightmostNode.getStartColumn() - 1, distanceFromRightMostNode);
        }
    }

    private static int maxPosition(MTree.Node node) {
        // Every caller shares this one static map; a stored -1 is returned as is, without retrying
        // the reflective read.
        Integer cacheValue = MAX_POSITION_CACHE.get(node);
        if (cacheValue == null) {
            try {
                Object result = MAX_POSITION_GETTER.invoke(node);
                // A null result from the method is recorded as -1.
                cacheValue = (result != null) ? ((Number)result).intValue() : -1;
            }
            catch (IllegalAccessException|InvocationTargetException e) {
                cacheValue = -1;
            }
            MAX_POSITION_CACHE.put(node, cacheValue);
        }

        return cacheValue;
    }

    private static Method getMaxPositionMethod() {
        try {
            Method result = MTree.Node.class.getDeclaredMethod("getMaximumPosition");
            // setAccessible lets later invoke calls reach the method even when it is not public.
            result.setAccessible(true);
            return result;
        }
        catch (Exception e) {
            throw new IllegalStateException("Missing MTree Method");
        }
    }

    /**
     * Checked signal that an expression cannot be folded; find catches it and keeps searching that
     * branch.
     */
    private static class FoldException extends Exception {
    }
}
