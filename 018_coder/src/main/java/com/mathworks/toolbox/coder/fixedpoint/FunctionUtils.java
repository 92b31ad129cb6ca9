package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;
import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightUtils;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightingLayer;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

/**
 * Utilities relating to functions in MATLAB files.
 */
public final class FunctionUtils
{
    private FunctionUtils()
    {
    }

    /**
     * Retrieves the name of the first function in the MATLAB file, falling back
     * to the file name.
     *
     * @param file MATLAB code file
     */
    public static String getFunctionName(File file)
    {
        try
        {
            final List<MTree.Node> functions =
                    MTree.parse(file).findAsList(new MTree.NodeType[] { MTree.NodeType.FUNCTION });
            // Takes the first FUNCTION node in parse order. When there is none, next() throws, and
            // the catch below falls back to the file name.
            return functions.iterator().next().getFunctionName().getText();
        }
        catch (Exception e)
        {
            // In case parsing fails or the file has no function.
            return new FileLocation(file).getNameBeforeDot();
        }
    }

    /**
     * Given a text pane, its MTree, a function and a context location, attempts to
     * find the effective function which contains that location in the page.
     *
     * @param editor text pane containing MATLAB code
     * @param tree MTree of the text in the given pane
     * @param function candidate base function
     * @param functionMap map of all subfunctions, keyed by subfunction name
     * @param caretPosition absolute position of the caret
     */
    public static Function getEffectiveFunction(SyntaxTextPane editor,
                                                List<MTree.Node> tree,
                                                Function function,
                                                Map<String, Function> functionMap,
                                                int caretPosition)
    {
        try
        {
            // If the containing function is not the base function, it is looked up among the
            // subfunctions. A name missing from the map yields null, and so does an invalid caret
            // position.
            final String functionName = MDocumentUtils.getContainingFunctionName(tree,
                                                                                 (BaseDocument) editor.getDocument(),
                                                                                 caretPosition);
            if (functionName != null && functionName.equals(function.getName()))
            {
                return function;
            }
            else
            {
                return functionMap.get(functionName);
            }
        }
        catch (BadLocationException ignore)
        {
            return null;
        }
    }

    /**
     * Scrolls the given text pane to the start of the given function.
     *
     * @param editor text pane containing MATLAB code
     * @param function to scroll to
     */
    public static void scrollToFunction(SyntaxTextPane editor, Function function)
    {
        // Places the function's first line at the top of the view, keeping the current visible
        // width and height. Any failure is ignored and leaves the view unchanged.
        final int functionLine =
                MDocumentUtils.getFunctionLineNumber((BaseDocument) editor.getDocument(), function.getName());
        try
        {
            final Point location = editor.getPointFromPos(editor.getLineStart(functionLine));
            final Rectangle rect = editor.getVisibleRect();
            editor.scrollRectToVisible(new Rectangle(0, location.y, rect.width, rect.height));
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * Updates the caret position of the given text area based on the instances of
     * the given variable in the text.
     *
     * @param editor text pane to set the caret position in
     * @param variable to position the caret on
     */
    public static void scrollToVariable(SyntaxTextPane editor, final Variable variable)
    {
        // The first predicate rejects FUNCTION nodes other than the variable's own function. The
        // second matches ID nodes with the variable's name. A TreeSet keeps the positions
        // ascending, so the first visible match found is the earliest one.
        final Set<Integer> referencePositions = new TreeSet<Integer>();
        TreeUtils.visit(MTree.parse(editor.getText()).findAsTree(new MTree.NodeType[] { MTree.NodeType.FUNCTION, MTree.NodeType.ID }),
                        new VisitStrategy<MTree.Node>(new Predicate<MTree.Node>()
                        {
                            @Override
                            public boolean accept(MTree.Node parameter)
                            {
                                if (parameter.getType() == MTree.NodeType.FUNCTION)
                                {
                                    return parameter.getFunctionName().getText().equals(variable.getFunction().getName());
                                }
                                else
                                {
                                    return true;
                                }
                            }
                        }, new Predicate<MTree.Node>()
                        {
                            @Override
                            public boolean accept(MTree.Node parameter)
                            {
                                return parameter.getType() == MTree.NodeType.ID && parameter.getText().equals(variable.getName());
                            }
                        }),
                        new Visitor<MTree.Node>()
                        {
                            @Override
                            public void visit(MTree.Node item)
                            {
                                referencePositions.add(item.getPosition());
                            }
                        });

        final Rectangle viewport = editor.getVisibleRect();
        // If the viewport positions cannot be computed, these defaults treat the whole text (0 to
        // MAX_VALUE) as visible, so the earliest match is chosen.
        int selectedPosition = 0;
        int viewportEnd = Integer.MAX_VALUE;
        try
        {
            selectedPosition = editor.getPosFromPoint(viewport.getLocation());
            // Use the viewport height minus one so the end position stays
            // inside the visible area.
            viewportEnd = editor.getPosFromPoint(new Point(
                    (int)viewport.getX(), (int)(viewport.getY() + viewport.getHeight() - 1)));
        }
        catch (BadLocationException ignore)
        {
        }

        final VariableHighlightingLayer layer = VariableHighlightUtils.getVariableHighlightLayer(editor);
        // With no references, the caret is left where it is and nothing is highlighted.
        if (!referencePositions.isEmpty())
        {
            for (int position : referencePositions)
            {
                // First matching position within the visible area.
                if (position >= selectedPosition && position <= viewportEnd)
                {
                    editor.setCaretPosition(position);
                    layer.highlightNow();
                    return;
                }
            }

            // Take first match from start of file if none is visible.
            editor.setCaretPosition(referencePositions.iterator().next());
            layer.highlightNow();
        }
    }
}
