package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.HTMLUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Attribute;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * Miscellaneous code for highlight occurrences feature.
 */
public class VariableHighlightUtils {

    private VariableHighlightUtils() {}

    private static final String ELLIPSIS = "...";
    /**
     * This limit is static, so setTooltipLength changes it for every tooltip this class builds.
     */
    private static int sToolTipColumnLimit = 75;

    private static final List<String> INVALID_KEYWORD_LIST = new ArrayList<String>();
    static{
        INVALID_KEYWORD_LIST.add("varargin");
        INVALID_KEYWORD_LIST.add("varargout");
    }

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.variables.resources.RES_variables");
    public static ResourceBundle getBundle() {
        return BUNDLE;
    }

    public static boolean isAKeyword(String varName) {
        // Comparison ignores case. The English locale keeps lowercasing independent of the default
        // locale, which for some languages maps letters such as "I" differently.
        return INVALID_KEYWORD_LIST.contains(varName.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Finds variable (node) at caret and returns it. In some cases, (e.g. if non-ID selected,
     * if text component not in MATLAB file, if node is not a variable), null is returned.
     *
     * @param textPane any text component
     * @return a node representing the variable we are interested in - for example, if the user
     * put the cursor in the first instance of foo in foo(1) + foo(2), then the node spanning the
     * first foo will be returned.
     * @throws IllegalArgumentException if textPane is null
     */
    public static Node getVariableUnderCaret(JTextComponent textPane) {
        Validate.notNull(textPane, "The text pane should not be null");
        return getVariableAtPosition(textPane, textPane.getCaretPosition());
    }

    /**
     * @param textComponent text component
     * @return true if we know that this is the last active mcode text component or if that is unknown;
     * otherwise return false.
     */
    public static boolean isActiveEditor(STPBaseInterface textComponent)
    {
        if (textComponent == null)
        {
            return false;
        }
        JTextComponent activeComponent = SyntaxTextPaneUtilities.getLastActiveComponent();
        // When no last active component is known, every non-null component is treated as active.
        return activeComponent != null ? activeComponent == textComponent : true;
    }

    /**
     * Returns var node at specified position. Returns null if text component not MATLAB, or no node
     * returned by parser, or no var node returned.
     * @param textPane any text component; presumably a MCode text component
     * @param pos an offset; in units of chars with respect to the start of the document
     * @return a node representing the variable we are interested in - for example, if the user
     * put the cursor in the first instance of foo in foo(1) + foo(2), then the node spanning the
     * first foo will be returned.
     * @throws IllegalArgumentException if textPane is null
     */
    public static Node getVariableAtPosition(JTextComponent textPane, int pos) {
        Validate.notNull(textPane, "The text pane should not be null");

        MTree tree = getMTree(textPane);
        // The document must be a BaseDocument, otherwise the cast throws ClassCastException.
        BaseDocument doc = (BaseDocument) textPane.getDocument();
        List<String> functionNames = MDocumentUtils.getFunctionNames((BaseDocument) textPane.getDocument());
        Node node = getVariableAtPosition(tree, pos, doc, functionNames, textPane);
        if (node == null) {
            // A caret just past the end of an identifier, as in "foo|", sits one char after it, so
            // the preceding offset is tried as well.
            node = getVariableAtPosition(tree, pos - 1, doc, functionNames, textPane);
        }
        return node;
    }

    /**
     * @param tree mtree
     * @param pos an offset; in units of chars with respect to the start of the document
     * @param doc a MATLAB document
     * @param functionNames a list of function names to compare nodes against
     * @param textPane a mcode text component
     * @return an ID node at a position of interest
     */
    private static Node getVariableAtPosition(MTree tree, int pos, BaseDocument doc,
            List<String> functionNames, JTextComponent textPane) {
        Node node = MTreeUtils.getNodeAtPosition(tree, pos, doc, false);
        // A negative maximum position means the node has no usable place in the document, so it is
        // skipped.
        if (node != null && isVarOrSubfun(node, functionNames) && MTreeUtils.getMaximumPosition(node, doc) >= 0) {
            int selectionStart = textPane.getSelectionStart();
            int selectionEnd = textPane.getSelectionEnd();
            boolean hasTextSelection = selectionStart != selectionEnd;
            int nodeStart = MTreeUtils.getPosition(node, doc);
            int nodeEnd = MTreeUtils.getMaximumPosition(node, doc);
            boolean selectionContainsVariable =
                selectionStart >= nodeStart && selectionEnd <= nodeEnd;
            // With a selection, the node is kept only if the whole selection lies inside it. A
            // selection that spans other text gives null.
            if (!hasTextSelection || selectionContainsVariable) {    
                return node;
            }
        }
        return null;
    }

    private static boolean isVarOrSubfun(Node node, List<String> functionNames) {
        Attribute attr = node.getAttribute();
        // A FUNCTION node counts only when its name is in the list taken from this document's
        // function names.
        return attr.equals(Attribute.VARIABLE) || (attr.equals(Attribute.FUNCTION) && functionNames.contains(node.getText()));
    }

    private static MTree getMTree(JTextComponent textPane) {
        // Asserts the Swing event thread before reading the parse tree. Every public entry point
        // that needs the tree passes through here.
        MJUtilities.assertIsEventThread();
        return MDocumentUtils.getMTree((BaseDocument) textPane.getDocument());
    }

    public static List<Integer> getPositionsForCurrentVariable(JTextComponent textPane) {
        Validate.notNull(textPane);
        Node variableNode = getVariableUnderCaret(textPane);
        return getPositionsForMatchingID(textPane, variableNode);
    }

    /**
     * If the named attribute of the component is true, return true
     *   (and put a false value for the named attribute, so that checking
     *   the attribute again will return false)
     * If the named attribute of the component is false, or null, return false.
     * @param component component we are checking
     * @return true if the named attribute of the component is true; false otherwise.
     */
    public static boolean wasNavigationKeyPressed(JComponent component) {
        // Reading the flag also clears it, so each press is reported once. A missing property
        // reads as false.
        Boolean navKeyPressed = (Boolean) component.getClientProperty("layeractions.gotomessage");
        component.putClientProperty("layeractions.gotomessage", false);
        return navKeyPressed != null && navKeyPressed;
    }

    /**
     * Given a variable node, this method will return a list of positions of all "other" ID nodes
     * that refer to the same variable.
     *
     * @param textPane any text component, but in practice expected to be a MCode text component.
     * @param variableNode an ID node. If null, nothing happens.
     * @return list of positions of other nodes (excluding the given node) with the same symbol as
     * the given node. If null is passed in as the given node, returns empty list.
     */
    static List<Integer> getPositionsForMatchingID(JTextComponent textPane, Node variableNode) {
        List<Integer> positions = new ArrayList<Integer>();
        // A null node yields an empty list, never null.
        if (variableNode != null) {
            Map<Integer, Node> nodes =
                MTreeUtils.getOtherNodesAndPositionsWithSameSymbolIndex(getMTree(textPane), variableNode);
            for (Node node : nodes.values()) {
                int pos = MTreeUtils.getPosition(node, (BaseDocument) textPane.getDocument());
                positions.add(pos);
            }
        }
        return positions;
    }

    /**@param textPane any text component presumably an MCode text component
     * @param node an ID node
     * @return map of position to node for the other ID nodes with the same symbol index as the given node
     */
    static Map<Integer, Node> getNodesAndPositionsForMatchingID(JTextComponent textPane, Node node) {
        assert node != null;
        assert node.getType() == NodeType.ID;
        return MTreeUtils.getOtherNodesAndPositionsWithSameSymbolIndex(getMTree(textPane), node);
    }

    /** Get positions (as cursors) and names of IDs, excluding IDs that have the same name as a given node.
     * For example, suppose the document is foo + foo + bar + 5
     * If you pass in a node with name foo as the parameter, then only the position of bar is returned.
     * If you pass in a node with name bar, then the positions and names of both foo ID nodes are returned.
     *
     * @param textPane any text component; presumably a MCode text component
     * @param node an id node
     * @return map of cursor to name, positions and names of IDs, excluding IDs that have the same name
     * as a given node, excluding the position of the given node.
     */
    static Map<Position, String> getIDNodeNamesAndPositionsNotID(JTextComponent textPane, Node node) {
        assert node != null;
        assert node.getType() == NodeType.ID;

        List<Node> idNodes = MTreeUtils.getOtherIDNodesWithDifferentSymbolIndex(getMTree(textPane), node);
        Map<Position, String> idNodesAndPositions = new HashMap<Position, String>();
        for (Node n : idNodes) {
            int pos = MTreeUtils.getPosition(n, (BaseDocument) textPane.getDocument());
            try {
                // Document positions move with later edits, so the map stays correct while the
                // text changes. Offsets the document rejects are left out of the map.
                idNodesAndPositions.put(textPane.getDocument().createPosition(pos), n.getText());
            }
            catch (BadLocationException e) {
                //Silently fail - we will allow inconsistent content.
            }
        }
        return idNodesAndPositions;
    }

    /**
     * Returns the variable highlight layer associated with a given text component.
     * @param textComponent text component we are interested in
     * @return a variable highlighting layer, or null if text component does not have one.
     */
    public static VariableHighlightingLayer getVariableHighlightLayer(JTextComponent textComponent) {
        Validate.isTrue(Utilities.getEditorUI(textComponent) instanceof MWEditorUI,
            "text component must have a MWEditorUI");
        // The layer is looked up by this exact name, which must match the name the layer is
        // registered under.
        return  (VariableHighlightingLayer) ((MWEditorUI) Utilities.getEditorUI(textComponent)).getLayer("Variable Highlighting Layer");
    }

    /**
     * Creates tooltip for renaming the instance being hovered over, indicated by lineNum.
     *
     * @param originalVarName identifier of the node being hovered over
     * @param newVarName current non-empty identifier for the renaming
     * @param lineNum line number of the node being hovered over
     * @return non-null message for the tooltip
     */
    public static String createRenameNowToolTipMessage(String originalVarName, String newVarName, int lineNum) {
        String adjustedNewVarName = VariableRenameUtils.getAdjustedNewVarName(originalVarName, newVarName);

        // Pattern arguments are, in order: the rename keystroke, the line number, the typed name
        // and the adjusted name.
        return MessageFormat.format(getBundle().
            getString("highlight.quickRename"), VariableHighlightActions.getRenameKeyStroke(),
            lineNum, newVarName, adjustedNewVarName);
    }

    /**
     * Returns a formatted HTML string containing the line that a variable is found on,
     * with the indicated variable in bold and with background color, for use in tooltips.
     *
     * @param pos The position/offset of the variable in the text component
     * @param varLength Length of the variable we're highlighting
     * @param stpbi The text component
     * @param highlightBackgroundColor The background color to use for the highlighted variable
     * @return Trimmed, highlighted line of text. If variable's position is invalid, returns null
     */
    public static String highlightAndTrimLine(int pos, int varLength,
                                       STPBaseInterface stpbi,
                                       Color highlightBackgroundColor) {
        try {
            int lineNum = stpbi.getLineFromPos(pos),
                startLine = stpbi.getLineStart(lineNum);
            BaseDocument doc = (BaseDocument)stpbi.getDocument();
            // The offset passed on is measured from the first non-white character, matching the
            // leading whitespace that trim() removes below.
            int start = Utilities.getFirstNonWhiteFwd(doc, startLine);
            // The line is trimmed at both ends. Only the leading trim affects offsets, and that is
            // handled through start.
            StringBuilder trimmedLine = new StringBuilder(stpbi.getLineText(lineNum).trim());
            
            // Do we need to truncate the output?
            int midVar = truncateIfTooLong(varLength, pos - start, trimmedLine);

            // Highlight variable
            String highlightedLine = trimmedLine.substring(midVar,midVar + varLength);
            // Convert characters around the variable to entities for HTML display, add HTML formatting
            String anchor = "<span style=\"font-weight:bold; " +
                    "background-color:" + HTMLUtils.convertColorToHex(highlightBackgroundColor) + ";\">" +
                highlightedLine + "</span>";

            // Only the text around the variable is HTML-escaped here.
            String preString = trimmedLine.substring(0,midVar),
                    postString = trimmedLine.substring(midVar + varLength);
            highlightedLine = StringEscapeUtils.escapeHtml(preString)
                + anchor + StringEscapeUtils.escapeHtml(postString);
            // Trim once more after putting in highlighting
            highlightedLine = highlightedLine.trim();        

            return "<tt>" + highlightedLine + "</tt>";
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        return null;
    }

    static boolean variableExists(final STPBaseInterface stpbi, final int pos, final String varName) {
        // Check that the position of the variable and its text still exist.
        if (pos == -1 || stpbi.getDocument().getLength() < pos + varName.length()) {
            return false;
        }

        // The text at the position must still equal the variable name; if text is deleted
        // and then added back in via undo, the lazily updated parser may not catch that
        // a node has been replaced by the same text.
        try {
            String text = stpbi.getDocument().getText(pos, varName.length());
            return text.equals(varName);
        } catch (BadLocationException e) {
            assert false : e;
            return false;
        }
    }

    /**
     * Shrinks an over-long line to about the limit, keeping the variable in view, and returns its
     * new offset within the line. Example with limit 75, varLength 5, a 100-char line and pos 10:
     * availableSpace = floor(70 / 2) = 35. The left side only needs 10, so the right gets 35 + 25
     * = 60, and chars 75..100 become "...". pos 10 is not beyond leftSpace 35, so the start stays
     * and 10 is returned.
     */
    private static int truncateIfTooLong(final int varLength, int pos, StringBuilder trimmedLine) {
        int charCount = trimmedLine.length();
        if (charCount > sToolTipColumnLimit) {
            // Divide by 2 since we're truncating both ends of the line (half to the left, half right)
            int availableSpace = (int)Math.floor((sToolTipColumnLimit - varLength) / 2.0);
            int endPos = pos + varLength;
            int charsLeft = pos;
            int charsRight = charCount - endPos;

            // Space unused on the shorter left side is given to the right side
            int rightSpace = availableSpace;
            if (charsLeft < charsRight && charsLeft < availableSpace) {
                rightSpace = rightSpace + (availableSpace - charsLeft);
            }
            // The right end is cut before the left so that pos and endPos, which count from the
            // line start, still hold for the left cut. charsLeft and charsRight are taken from the
            // untrimmed line, before either edit.
            if (endPos + rightSpace < charCount) {
                trimmedLine.replace(endPos + rightSpace, charCount, ELLIPSIS);
            }

            // Space unused on the shorter right side is given to the left side
            int leftSpace = availableSpace;
            if (charsRight < charsLeft && charsRight < availableSpace) {
                leftSpace = leftSpace + (availableSpace - charsRight);
            }
            if (pos > leftSpace) {
                // Truncate the starting characters
                int numToTruncate = pos - leftSpace;
                trimmedLine.replace(0, numToTruncate, ELLIPSIS);
                // Update relative variable position to account for changes we just made
                pos = pos - numToTruncate + ELLIPSIS.length();
            }
        }
        return pos;
    }

    /**
     * Set how long tooltips are in characters before they are truncated
     * @param maxChars the length in characters to truncate the tooltip
     */
    public static void setTooltipLength(int maxChars) {
        sToolTipColumnLimit = maxChars;
    }

    /**
     * Number of characters per line that tooltips are truncated above
     * @return Number of characters per line that tooltips are truncated above
     */
    public static int getTooltipLength() {
        return sToolTipColumnLimit;
    }


}
