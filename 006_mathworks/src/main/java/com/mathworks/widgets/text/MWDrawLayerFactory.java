/*
 * Supplies the draw layers the styled text pane uses to color its text. A caret layer picks the
 * selection coloring from focus and context-menu state, a Japanese input layer colors its text
 * with the preferred text color, and three line layers supply colorings for highlighted, bold and
 * above-line marked lines. Each layer is identified by one of the name constants, and each
 * recomputes or returns its Coloring whenever the editor hands it a DrawContext.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayerFactory;
import org.netbeans.editor.SettingsDefaults;

/**
 * A factory for layers needed by the STyledPane
 * 
 */
public class MWDrawLayerFactory {
    public static final String CARET_LAYER_NAME = "caret-layer";
    static final String HIGHLIGHT_LINES_LAYER_NAME = "highlight-lines-layer";
    static final String BOLD_LINES_LAYER_NAME = "bold-lines-layer";
    static final String DRAW_ABOVE_LINES_LAYER_NAME = "draw-above-lines-layer";
    /**
     * The name of the Japanese input layer.
     */
    public static final String JAPANESE_INPUT_LAYER_NAME = "japanese-input-layer";
    public static final int CARET_LAYER_VISIBILITY = 10000;

    public static class JapaneseInputLayer extends DrawLayerFactory.IncSearchLayer {

        public JapaneseInputLayer() {
            super(JAPANESE_INPUT_LAYER_NAME);
        }

        @Override
        public void updateContext(final DrawContext context) {
            // The Coloring is rebuilt on every call, so a changed text-color preference shows on
            // the next paint.
            coloring = new Coloring(null, 0, null, null, null, null, EditorPrefsAccessor.getTextColor());
            if (coloring != null) {
                coloring.apply(context);
            }
        }
    };

    /**
     * Inner class for handling updates of coloring according to focus status
     */
    public static class MCaretLayer extends DrawLayerFactory.CaretLayer {
        Coloring coloring;

        public void updateContext(final DrawContext context) {
            final JTextComponent component = context.getEditorUI().getComponent();
            boolean popupActive = false;
            // The menu counts only when it is showing and was opened from this same component, so
            // right-clicking keeps the in-focus look.
            if (component != null && component instanceof STPBaseModelInterface) {
                final MJPopupMenu popup = ((STPBaseModelInterface) component).getContextMenu();
                popupActive = (popup != null && popup.isShowing() && popup.getInvoker() == component);
            }

            // Out-of-focus coloring is used only when the caret lacks focus and no such menu is
            // up.
            if (!((MWCaret) component.getCaret()).isInFocus() && !popupActive) {
                coloring = context.getEditorUI().getColoring("mw-selection-outof-focus");
            } else {
                coloring = context.getEditorUI().getColoring("mw-selection-in-focus");

            }
            if (coloring != null) {
                coloring.apply(context);
            }

        }
    };

    static class HighlightLinesLayer extends DrawLayerFactory.ColorLineLayer {

        public HighlightLinesLayer() {
            super(HIGHLIGHT_LINES_LAYER_NAME);
        }

        protected Coloring getColoring(final DrawContext context) {
            // Looked up by name from the editor UI on each call rather than kept in a field here.
            return context.getEditorUI().getColoring("highlight-lines");
        }
    }

    static class BoldLinesLayer extends DrawLayerFactory.ColorLineLayer {

        /**
         * Only the bold style of this font is applied, so line text keeps its own family and size.
         */
        private Coloring fColoring = new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.BOLD),
                Coloring.FONT_MODE_APPLY_STYLE, null, null);

        public BoldLinesLayer() {
            super(BOLD_LINES_LAYER_NAME);
        }

        protected Coloring getColoring(final DrawContext context) {
            return fColoring;
        }
    }

    static class AboveLinesLayer extends DrawLayerFactory.ColorLineLayer {

        /**
         * Static, so one Coloring is built once and shared by every instance.
         */
        private static Coloring sColoring = new Coloring(null, 7, null, null, null, null,
            null, new Color(168, 168, 168));

        public AboveLinesLayer() {
            super(DRAW_ABOVE_LINES_LAYER_NAME);
        }

        protected Coloring getColoring(final DrawContext context) {
            return sColoring;
        }
    }
}
