/*
 * Gathers the layer name constants and the draw layers that color the editor's text. Each nested
 * layer overrides one hook from the NetBeans draw layer classes. The input mode and caret layers
 * set the coloring of the draw context in updateContext, and the three line layers return a
 * Coloring from getColoring. The outer class only groups these and cannot be created.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Font;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayerFactory;
import org.netbeans.editor.SettingsDefaults;

/**
 * Draw layer implementations for the editor.
 * 
 */
public class MWDrawLayerFactory {
    public static final String CARET_LAYER_NAME = "caret-layer";
    static final String HIGHLIGHT_LINES_LAYER_NAME = "highlight-lines-layer";
    static final String BOLD_LINES_LAYER_NAME = "bold-lines-layer";
    static final String DRAW_ABOVE_LINES_LAYER_NAME = "draw-above-lines-layer";
    public static final String INPUT_MODE_LAYER_NAME = "input-mode-layer";

    public static final int CARET_LAYER_VISIBILITY = 10000;
    
    /** Prevent instantiation. */
    private MWDrawLayerFactory() { }


    /** Draw layer for the MW input mode.
     */
    static public class InputModeLayer extends DrawLayerFactory.IncSearchLayer {
        /** Create new input mode layer */
        public InputModeLayer() {
            // The layer is registered under INPUT_MODE_LAYER_NAME, so code can find it by that
            // name.
            super(INPUT_MODE_LAYER_NAME);
        }
    
    
        public void updateContext(DrawContext ctx) {
            // A new Coloring is built on every call, so changes to the editor's text color
            // preference show on the next draw.
            coloring = new Coloring(null, 0, null, null, null, null, EditorPrefsAccessor.getTextColor());
            coloring.apply(ctx);
        }
    }
    
    static public class MCaretLayer extends DrawLayerFactory.CaretLayer
    {
        /**
         * Update the parameters of the Coloring based on the current parameters
         * of the editor.
         * @param ctx the draw context
         */
        public void updateContext (DrawContext ctx) {
            // The component must not be null, and its caret must be an MWCaret, or the cast below
            // fails with a ClassCastException.
            JTextComponent component = ctx.getEditorUI().getComponent();
            assert(component != null);
            boolean inFocus = false;
    
            // Contextual menus are attached to the component holding them,
            // therefore as long as the menu is displayed assume 
            // the component is in focus
            if (component instanceof STPBaseModelInterface) {
                MJPopupMenu m = ((STPBaseModelInterface) component).getContextMenu();
                // The menu counts only while it is showing and was opened from this same
                // component.
                if (m != null && m.isShowing() && m.getInvoker() == component) {
                    inFocus = true;
                }
            }
    
            // The in-focus selection coloring is used when either the caret reports focus or the
            // context menu check above set inFocus.
            Coloring coloring = 
                ((MWCaret) component.getCaret()).isInFocus() || inFocus ?
                                ctx.getEditorUI().getColoring("mw-selection-in-focus") :
                                ctx.getEditorUI().getColoring("mw-selection-outof-focus");
            // If no coloring is registered under the chosen name, the draw context is left as it
            // was.
            if (coloring != null) {
                coloring.apply(ctx);
            }
        }
    }


    static class HighlightLinesLayer extends DrawLayerFactory.ColorLineLayer {
        HighlightLinesLayer() {
            super(HIGHLIGHT_LINES_LAYER_NAME);
        }
    
        protected Coloring getColoring(DrawContext ctx) {
            // The coloring is looked up by name on each draw, so it follows the editor UI's
            // current settings.
            return ctx.getEditorUI().getColoring("highlight-lines");
        }
    }
    
    static class BoldLinesLayer extends DrawLayerFactory.ColorLineLayer {
        private Coloring coloring;
    
        BoldLinesLayer() {
            super(BOLD_LINES_LAYER_NAME);
            // The bold font is derived once per layer instance from the default editor font.
            coloring = new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.BOLD), 
                                        2, null, null);
        }
    
        protected Coloring getColoring(DrawContext ctx) {
            return coloring;
        }
    
        /**
         * Returning false keeps the line coloring from running past the end of the line's text.
         */
        public boolean extendsEOL() {
            return false;
        }
    }
    
    static class AboveLinesLayer extends DrawLayerFactory.ColorLineLayer {
        /**
         * One static Coloring, built when the class loads, is shared by all instances and uses the
         * cell break and code fold color.
         */
        private static Coloring sColoring 
            = new Coloring(null, 7, null, null, null, null, null, MWSettingsDefaults.defaultCellBreak_CodeFold_Color);
    
        AboveLinesLayer() {
            super(DRAW_ABOVE_LINES_LAYER_NAME);
        }
    
        protected Coloring getColoring(DrawContext ctx) {
            return sColoring;
        }
    }
}
