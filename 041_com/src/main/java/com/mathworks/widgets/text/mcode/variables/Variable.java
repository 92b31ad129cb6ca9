package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.MTreeUtils;
import com.mathworks.widgets.text.mcode.VariableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;

/**
 * Helper class to gather and cache various "expensive to compute" values for a particular
 * variable.  This class keeps track of the positions of all instances of a variable and will
 * use the old instances if the position has changed but the variable name has not.
 * Whenever a variable is created, the last variable is compared via {@link #isSameVariable(int, int, String)}.
 * If the variable is the same, it is assumed that the user must have changed something about the variable,
 * like the name or something else and these positions are up to date.
 */
class Variable {

    /**
     * The maximum length for a variable name that will be checked for highlighting.
     */
    private static final int MAX_VARIABLE_LENGTH = 64;

    /**
     * The node in the ParseTree at the current cursor location.
     */
    private final MTree.Node fNode;

    /**
     * The text of the variable for which you are searching.
     */
    private final String fText;

    /**
     * The offset of the text.
     */
    private final Position fStartPosition;

    /**
     * This is a valid variable or not.
     */
    private final boolean fIsVariable;

    /**
     * {@code true} if the user is renaming a variable.
     */
    private final boolean fRenaming;

    /**
     * {@code true} if the selection range extends beyond the boundary of the variable name
     */
    private final boolean fHasSelectionBeyondVariable;

    /**
     * The line number at the start of the current variable.  Has a value of -1 if line
     * number is invalid.
     */
    private final int fLineNumber;

    /**
     * The positions of the other instances of this variable.  Empty if this is not a
     * valid variable.
     */
    private final List<Position> fOtherInstances;

    /**
     * Previous word name before rename to track highlighting
     */
    private final String fOldVariableName;

    /**
     * Other IDs (non-ID nodes) and their corresponding positions.
     * Null if no node exists at the current caret location.
     */
    private final Map<Position, String> fOtherVariables;

    /**
     * Field order matters: position and text feed isRenaming, fRenaming feeds fIsVariable and
     * fOldVariableName, and all of them choose how fOtherInstances is filled.
     */
    Variable(STPBaseInterface textPane, Variable lastVariable, boolean wasAltKeyPressed) {
        final TextComponentUtils.FullIdentifier identifier = getIdentifierAtCaret(textPane);
        fText = identifier.getIdentifier();

        Position startPositionTemp = null;
        // This is -1 when no identifier lies at the caret.
        final int position = identifier.getStartPosition();
        try {
            // Positions must be created here as some of the methods based on this object
            // require valid positions. Specifically isSameVariable().
            startPositionTemp = textPane.getDocument().createPosition(position);
        } catch (BadLocationException e) {
            // This will result in invalid position.
        }
        fStartPosition = startPositionTemp;
        fRenaming = isRenaming(lastVariable, position, fText);
        // While renaming, the name from before the edit is kept so highlights can follow the
        // rename.
        fOldVariableName = fRenaming ? lastVariable.getText() : fText;
        fNode = VariableHighlightUtils.getVariableUnderCaret((JTextComponent)textPane);
        // A rename counts as a variable even when the parse tree no longer matches the edited
        // text.
        fIsVariable = fRenaming || isValidIDNode(textPane, fNode, fText, position);
        fHasSelectionBeyondVariable = !hasSelectionWithinVariable(textPane, fText, position);
        fLineNumber = getCurrentLine(textPane, position);
        fOtherVariables = fNode != null ? Collections.unmodifiableMap(VariableHighlightUtils.getIDNodeNamesAndPositionsNotID(
                (JTextComponent)textPane, fNode)) : null;
        // This is true when Alt was pressed and the caret has left the last variable. In that case
        // no instances are gathered.
        boolean sameVar = lastVariable != null && wasAltKeyPressed && !isSameVariable(lastVariable.getStartPosition(),
                position, fText);
        // A rename reuses a copy of the last variable's positions, which move with document edits.
        if (fRenaming) {
            // If this is a rename, then get the stored list of variables.
            fOtherInstances = lastVariable.getOtherInstances();
        } else if (fIsVariable && fNode != null && fNode.getText().equals(fText) && !sameVar) {
            // This is a new variable, so get all the matching nodes and store
            // them in our own list
            fOtherInstances = createOtherNodesList(
                    textPane, position, VariableHighlightUtils.getNodesAndPositionsForMatchingID((JTextComponent)textPane, fNode));
        } else {
            // This is a non-valid identifier and there should be no other nodes.
            fOtherInstances = Collections.emptyList();
        }
    }

    /**
     * Whether the selection range extends beyond the boundary of the variable name
     */
    public boolean hasSelectionBeyondVariable() {
        return fHasSelectionBeyondVariable;
    }

    private static int getCurrentLine(STPBaseInterface textPane, int currentSelectionPos) {
        if (currentSelectionPos == -1) {
            return -1;
        }
        try {
            return textPane.getLineFromPos(currentSelectionPos);
        } catch (BadLocationException e) {
            return -1;
        }
    }

    private static TextComponentUtils.FullIdentifier getIdentifierAtCaret(STPBaseInterface textPane) {
        final int cp = textPane.getCaretPosition();
        final int dl = textPane.getDocument().getLength();
        // Occasionally with different document models you can end up with a large cp.
        if ((dl > 0) && (cp <= dl) && (cp >= 0)) {
            try {
                return TextComponentUtils.getFullIdentifierAt(textPane.getDocument(), cp, false);
            } catch (StringIndexOutOfBoundsException e) {
                // When assertions are off, this falls through to the same empty identifier.
                assert false : e;
                return new TextComponentUtils.FullIdentifier(null, -1, -1);
            }
        }
        return new TextComponentUtils.FullIdentifier(null, -1, -1);
    }

    /**
     * @return Returns {@code true} if quick rename is enabled, the
     *         {@code currentPosition} lies within {@code lastVariable}, the
     *         {@code currentWord} differs from it and {@code lastVariable} is a
     *         renamable assignment with other instances.  If the current position
     *         is within one of the other variables in {@code lastVariable}, then
     *         the function returns {@code false}.
     */
    private static boolean isRenaming(Variable lastVariable, int currentPosition, String currentWord) {
        if (lastVariable == null) {
            return false;
        }
        // A rename needs a word at the caret and a last variable that had other instances, lies
        // under the caret and was an assignment. The new name must also be under 64 characters and
        // differ from the last one.
        if (currentWord == null || currentPosition == -1) {
            return false;
        }
        final boolean valid = !lastVariable.getOtherInstances().isEmpty();
        final boolean differences = !currentWord.equals(lastVariable.getText());
        final boolean same = isSameVariable(lastVariable.getStartPosition(), currentPosition, currentWord);
        final boolean noOverlap = !isOverLappingOtherVariable(lastVariable, currentPosition);
        final boolean isShort = currentWord.length() < MAX_VARIABLE_LENGTH;
        final boolean isKeyword = VariableHighlightUtils.isAKeyword(lastVariable.getText());
        return VariableHighlightPrefs.isVariableQuickRename() &&
                valid &&
                same &&
                differences &&
                isShort &&
                VariableUtils.isAssignment(lastVariable.getNode()) &&
                noOverlap &&
                !isKeyword &&
                !lastVariable.getNode().isGlobal();
    }

    /**
     * @return Returns {@code true} if {@code currentPosition} lies within one of the
     *         other variables of {@code variable}
     */
    private static boolean isOverLappingOtherVariable(Variable variable, int currentPosition) {
        if (variable == null || variable.getOtherVariables() == null) {
            return false;
        }

        for (Position pos : variable.getOtherVariables().keySet()) {
            String text = variable.getOtherVariables().get(pos);
            // The arguments are passed in this order so that the caret position is tested against
            // each other variable's range.
            if (isSameVariable(currentPosition, pos.getOffset(), text)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return Returns {@code true} if {@code position} lies between {@code start} and
     *         the end of {@code text}, inclusive.
     */
    private static boolean isSameVariable(int position, int start, String text) {
        // Both ends are inclusive, so a caret just after the last character still matches. For
        // example, start 10 with text "abc" accepts 10 through 13.
        return text != null && position >= start && position <= start + text.length();
    }

    private static boolean isValidIDNode(STPBaseInterface textPane, MTree.Node node, String text, int position) {
        assert node == null || node.getType() == NodeType.ID;
        boolean hasSelection = hasSelectionWithinVariable(textPane, text, position);
        return node != null && node.getText().equals(text) && text != null && hasSelection && text.length() < MAX_VARIABLE_LENGTH;
    }

    private static boolean hasSelectionWithinVariable(STPBaseInterface textPane, String text, int position) {
        int selStart = textPane.getSelectionStart();
        int selEnd = textPane.getSelectionEnd();
        boolean hasSel = selStart != selEnd;
        // An empty selection always passes. Otherwise the selection must lie wholly inside the
        // name: with "abc" at 10, a selection of 11 to 13 passes but 9 to 12 fails.
        boolean isSelInVariable = hasSel && text != null && !text.isEmpty() && selStart >= position && selEnd <= position + text.length();
        return !hasSel || isSelInVariable;
    }

    private static List<Position> createOtherNodesList(STPBaseInterface textPane, int position, Map<Integer, Node> nodes) {
        List<Position> positions = new ArrayList<Position>();
        for (Integer currPos : nodes.keySet()) {
            int pos = MTreeUtils.getPosition(nodes.get(currPos), (BaseDocument)textPane.getDocument());
            // The list therefore never includes the occurrence under the caret.
            if (position == pos) {
                //this is the variable that was created from, don't create a position for it
                continue;
            }
            try {
                positions.add(textPane.getDocument().createPosition(pos));
            } catch (BadLocationException e) {
                // This variable can't be highlighted as its position is not valid.
            }
        }
        return positions;
    }

    /**
     * @return Returns the other instances of this variables.
     */
    List<Position> getOtherInstances() {
        // Copy list to keep it private.
        return new ArrayList<Position>(fOtherInstances);
    }

    void updatePositions(STPBaseInterface textPane) {
        // The list is either a mutable ArrayList or the empty immutable list. On the empty one,
        // remove is never reached.
        Iterator<Position> it = fOtherInstances.iterator();
        while (it.hasNext()) {
            Position pos = it.next();
            // Drops any position whose text no longer reads as fText.
            if (!VariableHighlightUtils.variableExists(textPane, pos.getOffset(), fText)) {
                it.remove();
            }
        }
    }

    /**
     * @return {@code true} if this variable is valid.
     */
    boolean isVariable() {
        return fIsVariable;
    }

    /**
     * @return {@code true} if this variable represents a newly renamed variable.
     */
    boolean isRenaming() {
        return fRenaming;
    }

    /**
     * @return The variable node at the current caret location.
     */
    MTree.Node getNode() {
        return fNode;
    }

    /**
     * @return The line number of the variable's start location. -1 if line number is invalid
     */
    int getLineNumber() {
        return fLineNumber;
    }

    String getText() {
        assert fIsVariable || fRenaming : "getText must only be called if this is a variable or renaming";
        return fText;
    }

    /**
     * The old variable name before rename was made
     */
    String getOldName() {
        return fOldVariableName;
    }

    int getStartPosition() {
        assert fIsVariable || fRenaming : "getStartPosition must only be called if this is a variable or renaming";
        // Returns -1 when no position could be created at construction.
        return fStartPosition != null ? fStartPosition.getOffset() : -1;
    }

    Map<Position, String> getOtherVariables() {
        assert (fNode == null || fOtherVariables != null) : "If fNode is valid fOtherVariables should be valid.";
        return fOtherVariables != null ? Collections.unmodifiableMap(fOtherVariables) : null;
    }

    /**
     * Compares live offsets, so equality between two objects can change after edits. Both getters
     * assert, so each side must be a variable or a rename.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Variable)) {
            return false;
        }
        Variable var = (Variable)o;
        return var.getStartPosition() == this.getStartPosition() && var.getText().equals(this.getText());
    }
}
