package com.mathworks.toolbox.coder.app.ide;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.widgets.CoderScrollPane;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.MarkPair;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.cplusplus.CLanguage;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.plain.PlainLanguage;
import com.mathworks.widgets.text.verilog.VerilogLanguage;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scrolling, focus, content-type and layout helpers bound to one EditorView; every method re-reads
 * the editor's parts and returns early while they are null.
 */
final class EditorSupport {

    private final EditorView fEditor;

    EditorSupport(EditorView editor) {
        fEditor = editor;
    }

    boolean scrollToFunction(Function function,
                             boolean mapToCurrent,
                             boolean highlight) {
        // Gives up without an entity locator, or when mapping is requested but the editor has no
        // text mapper.
        if (fEditor.getEntityLocator() == null || mapToCurrent && fEditor.getTextMapper() == null) {
            return false;
        }

        Interval signatureInterval = fEditor.getEntityLocator().getFunctionSignatureInterval(function);
        if (mapToCurrent) {
            // map to current if necessary
            signatureInterval = fEditor.getTextMapper().mapToCurrent(signatureInterval);
        }
        if (signatureInterval != null) {
            // centre on signature
            final boolean scrolled = scrollToPosition(signatureInterval.getStart(), false, true);
            if (scrolled) {
                // The highlight changes only after a successful scroll, so a failed scroll leaves
                // the previous highlight in place.
                fEditor.highlight(null, highlight ? signatureInterval : null);
            }
            return scrolled;
        }
        return false;
    }

    boolean scrollToVariable(Variable variable, boolean highlight) {
        if (fEditor.getEntityLocator() == null) {
            return false;
        }
        // Intervals are used in the collection's iteration order; the first one decides where to
        // scroll.
        Collection<Interval> variableIntervals = fEditor.getEntityLocator().getVariableIntervals(variable);
        if (!variableIntervals.isEmpty()) {
            if (highlight) {
                Interval[] highlights = new Interval[variableIntervals.size()];
                fEditor.highlight(null, variableIntervals.toArray(highlights));
            }
            // go to first with cozy spacing
            return scrollToPosition(variableIntervals.iterator().next().getStart(), true);
        }
        return false;
    }

    boolean scrollToCallSite(CallTree.CallSite callSite, boolean highlight) {
        if (fEditor.getEntityLocator() == null) {
            return false;
        }
        final Interval calleeInterval = fEditor.getEntityLocator().getCallSiteInterval(callSite);
        if (calleeInterval != null) {
            if (highlight) {
                fEditor.highlight(null, calleeInterval);
            }
            // centre on call site
            return scrollToPosition(calleeInterval.getStart(), true);
        }
        return false;
    }

    /**
     * Scrolls to a position already in current-text coordinates, with no mapping.
     */
    boolean scrollToPosition(final int position, boolean centre) {
        return scrollToPosition(position, false, centre);
    }

    boolean scrollToPosition(int position, boolean mapToCurrent, boolean centre) {
        // The position must lie inside the current text length; this is checked before any
        // mapping.
        if (fEditor.getTextPane() == null ||
            position < 0 ||
            position >= fEditor.getTextPane().getLength()) {
            return false;
        }

        if (mapToCurrent) {
            if (fEditor.getTextMapper() == null) {
                return false;
            }
            position = fEditor.getTextMapper().mapToCurrent(position);
            // A negative mapped position means the position could not be mapped, so nothing is
            // scrolled.
            if (position < 0) {
                return false;
            }
        }

        try {
            Point point = fEditor.getTextPane().getPointFromPos(position);
            final int baseY = fEditor.getTextPane().getPointFromPos(position).y;
            // Centring puts the position half a visible height below the top of the target
            // rectangle; otherwise one line of context is kept above it.
            final int advanceY =
                centre ? fEditor.getTextPane().getVisibleRect().height / 2 :
                         fEditor.getTextPane().getLineHeight();
            // Clamped at 0 so positions near the top never yield a negative y.
            int lowerBound = Math.max(baseY - advanceY, 0);
            int higherBound = Math.min(fEditor.getTextPane().getHeight() - lowerBound,
                                       lowerBound + fEditor.getTextPane().getVisibleRect().height / 2);
            // Example: visible height 400, baseY 1000, pane height 3000, centre true: advance 200,
            // lowerBound 800, height min(2200, 1000) = 1000.
            Rectangle visibleRect = new Rectangle(point.x, lowerBound, 1, higherBound);

            fEditor.getTextPane().scrollRectToVisible(visibleRect);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives focus to the text pane of the editor if the editor's window is focused,
     * and moves the caret to the start of the text.
     */
    void focusIfNecessary() {
        focusIfNecessary(0);
    }

    /**
     * Focus is requested only when the editor's window already has focus and auto focus is
     * enabled; the caret moves even without focus.
     */
    private void focusIfNecessary(int pos) {
        final Window ancestor = SwingUtilities.windowForComponent(fEditor.getComponent());
        if (ancestor != null && ancestor.isFocused() && fEditor.isAutoRequestFocus() &&
            fEditor.getTextPane() != null) {
            fEditor.getTextPane().requestFocus();
        }
        if (fEditor.getTextPane() != null &&
            fEditor.getTextPane().getText().length() > pos) {
            fEditor.getTextPane().setCaretPosition(pos);
        }
    }

    /**
     * Checks the file extension of the given file and returns the MIME type.
     *
     * @param file the file to query
     * @return the resolved MIME type. Defaults to the plain text MIME type if the given
     *          <code>file</code> is <code>null</code> or the MIME type couldn't be
     *          resolved from the file name.
     */
    static String getContentType(File file) {
        if (file != null) {
            FileLocation fileLocation = new FileLocation(file);
            // Languages are checked in this order and the first matching extension wins, so an
            // extension shared by two languages resolves to the earlier one.
            final List<EditorLanguage> toSearch = Arrays.asList(
                MLanguage.INSTANCE,
                CLanguage.INSTANCE,
                VHDLLanguage.INSTANCE,
                VerilogLanguage.INSTANCE
            );
            for (EditorLanguage language : toSearch) {
                //noinspection ForLoopReplaceableByForEach
                for (Iterator<String> itr = language.getDefaultExtensions().iterator(); itr.hasNext(); ) {
                    if (fileLocation.checkExtension(new String[]{itr.next()})) {
                        return language.getMimeType();
                    }
                }
            }
        }
        return PlainLanguage.INSTANCE.getMimeType();
    }

    /**
     * Implemented by {@link EditorSupport} clients which want access to the component.
     */
    interface CoderEditorUI {

        /**
         * Factory method for the component.
         *
         * @return the component.
         */
        JComponent createExtComponent();
    }

    /**
     * Wraps the given left side components into a single panel, placing them in a row
     * using a {@link FormLayout} with absolute measures.
     *
     * @param leftSide the first component of the row.
     * @param leftMid first optional component, placed after {@code leftSide}.
     * @param leftEnd second optional component, placed last.
     * @return a {@link MJPanel panel} wrapping the given components.
     */
    static JComponent createLeftWrapper(@NotNull final Component leftSide, @Nullable final Component leftMid, @Nullable final Component leftEnd) {
        final JComponent wrapping = new MJPanel();
        // Components sit in columns 1, 3 and 5; the 3px and 9px gaps stay even when optional
        // components are absent.
        wrapping.setLayout(new FormLayout("fill:pref, 3px, fill:pref, 9px, fill:pref", "fill:pref:grow"));
        final CellConstraints constraints = new CellConstraints();
        wrapping.add(leftSide, constraints.xy(1, 1));
        if (leftMid != null) { wrapping.add(leftMid, constraints.xy(3, 1)); }
        if (leftEnd != null) { wrapping.add(leftEnd, constraints.xy(5, 1)); }
        return wrapping;
    }

    /**
     * Wraps the given {@code leftSide} components and places them to the left of the given {@code textComponent}, and adds the
     * resulting component to the given {@code hostPane}, or to a new scroll pane if none is given.
     *
     * @param hostPane the scroll pane that will host the {@code textComponent}, or {@code null}.
     * @param textComponent the text component to wrap.
     * @param leftSide the component to place to the left of the {@code textComponent}.
     * @param leftMid first optional component to place to the left of the {@code textComponent}.
     * @param leftEnd second optional component to place to the left of the {@code textComponent}.
     * @return the scroll pane hosting the wrapped components.
     */
    static JScrollPane wrapIntoScrollPane(@NotNull final Component leftSide,
                                          @Nullable final Component leftMid,
                                          @Nullable final Component leftEnd,
                                          @NotNull final JTextComponent textComponent,
                                          @Nullable final JScrollPane hostPane) {
        final JScrollPane actualHostPane;
        // A supplied host pane keeps its own borders; only a newly created pane has them removed.
        if (hostPane != null) {
            actualHostPane = hostPane;
        } else {
            actualHostPane = new CoderScrollPane();
            actualHostPane.setBorder(null);
            actualHostPane.setViewportBorder(null);
        }
        // The panel takes its scrolling behaviour from the text component, while the left-side
        // components share the same viewport.
        final JComponent scrollPanel = new ScrollPanel(textComponent);
        scrollPanel.setLayout(new BorderLayout());
        scrollPanel.add(textComponent);
        scrollPanel.add(createLeftWrapper(leftSide, leftMid, leftEnd), BorderLayout.WEST);
        // This replaces any view the host pane already had.
        actualHostPane.setViewportView(scrollPanel);
        return actualHostPane;
    }

    /**
     * A version of {@link LayerMarkList} that detects invalid offsets and avoids
     * throwing an exception.
     *
     */
    static final class SafeMarkList {

        private final LayerMarkList fMarkList;
        private final STPBaseInterface fTextPane;

        /**
         * Create a new instance for the given {@code STPBaseInterface} instance.
         * @param textPane the given {@code STPBaseInterface} instance.
         */
        SafeMarkList(@NotNull STPBaseInterface textPane) {
            fMarkList = new LayerMarkList(textPane);
            fTextPane = textPane;
        }

        void addMark(String markType, int position, int length) {
            // Marks that start before 0, are empty, or extend past the end of the text are silently
            // dropped rather than passed on.
            if (position >= 0 && length > 0 && position + length <= fTextPane.getLength()) {
                fMarkList.addMark(markType, position, length);
            }
        }

        boolean textSelectionWithinAMark() {
            return fMarkList.textSelectionWithinAMark();
        }

        /**
         * @see LayerMarkList#size()
         */
        final int size() {
            return fMarkList.size();
        }

        /**
         * @see LayerMarkList#get(int)
         */
        MarkPair get(int i) {
            return fMarkList.get(i);
        }

        boolean isEmpty() {
            return fMarkList.isEmpty();
        }


        public void clear() {
            fMarkList.clear();
        }

        @Override
        public String toString() {
            return "SafeMarkList[" + fMarkList.toString() + ']';
        }

    }

    /**
     * Delegates scroll sizes and increments to the wrapped pane, so scrolling steps match the
     * text, not the wrapper.
     */
    private static class ScrollPanel extends MJPanel implements Scrollable {
        private final Scrollable fPane;

        ScrollPanel(Scrollable pane) {
            fPane = pane;
        }
        
        public Dimension getPreferredScrollableViewportSize() {
            return fPane.getPreferredScrollableViewportSize();
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fPane.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fPane.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        public boolean getScrollableTracksViewportWidth() {
            // Stretches to the viewport width only when the viewport is wider than the preferred
            // size; otherwise the pane scrolls horizontally.
            return getParent() != null && getParent() instanceof JViewport &&
                getParent().getWidth() > getPreferredSize().getWidth();
        }

        public boolean getScrollableTracksViewportHeight() {
            // Same rule as the width: fills a taller viewport, scrolls vertically otherwise.
            return getParent() != null && getParent() instanceof JViewport &&
                getParent().getHeight() > getPreferredSize().getHeight();
        }
    }
}
