/*
 * Stand-in for the host editor's tool set factory (com.mathworks.mde.editor.EditorToolSetFactory): the
 * pause tool's parameters and labels, and the decorators a tool set adds to the editor's run tools.
 * Called members only.
 */
package com.mathworks.mde.editor;

import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.Dimension;
import java.awt.FontMetrics;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class EditorToolSetFactory {
    private EditorToolSetFactory() {
    }

    public static String getPauseLabel() {
        return "Pause";
    }

    public static String getPausingLabel() {
        return "Pausing";
    }

    /** The editor's Pause tool, under the name the caller gives it. */
    public static TSToolSetContents.ToolParameters createPauseExecutionToolParameters(String toolName) {
        return new TSToolSetContents.ToolParameters(toolName)
                .setType(TSToolSetContents.ToolType.BUTTON)
                .setLabel(getPauseLabel())
                .setDescription("Pause the running program");
    }

    /** Gives a button the width of the widest of the labels, so swapping labels keeps its size. */
    public static TSToolSet.ToolDecorator createMatchingWidthDecorator(final String[] labels) {
        return new TSToolSet.ToolDecorator() {
            public void decorateTool(final JComponent component, TSToolSet.ToolLocation location) {
                if (!(component instanceof AbstractButton)) {
                    return;
                }
                // Once the tab has given the button its orientation, which sets its height.
                SwingUtilities.invokeLater(() -> {
                    if (component.getFont() == null) {
                        return;
                    }
                    FontMetrics metrics = component.getFontMetrics(component.getFont());
                    int widest = 0;
                    for (String label : labels) {
                        widest = Math.max(widest, metrics.stringWidth(label));
                    }
                    Dimension size = component.getPreferredSize();
                    int width = Math.max(size.width, widest + component.getInsets().left + component.getInsets().right);
                    component.setPreferredSize(new Dimension(width, size.height));
                    component.revalidate();
                });
            }
        };
    }

    /** Shows the tool's action description as its tooltip. */
    public static TSToolSet.ToolDecorator createToolTipRegistrationDecorator() {
        return new TSToolSet.ToolDecorator() {
            public void decorateTool(JComponent component, TSToolSet.ToolLocation location) {
                if (component instanceof AbstractButton && ((AbstractButton) component).getAction() != null) {
                    Object text = ((AbstractButton) component).getAction().getValue(javax.swing.Action.SHORT_DESCRIPTION);
                    if (text != null) {
                        component.setToolTipText(text.toString());
                    }
                }
            }
        };
    }
}
