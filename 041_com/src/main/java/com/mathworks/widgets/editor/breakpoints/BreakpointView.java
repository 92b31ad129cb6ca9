/*
 * Draws the breakpoint margin beside an editor's text and turns mouse input in it into breakpoint
 * requests. The panel from createComponent paints, under the document's read lock, one mark per
 * visible line: a breakpoint glyph where the model has breakpoints, otherwise an executable-line
 * mark where the command manager reports one. Each painted breakpoint is cached with its bounds
 * and style, so getBreakpointVisuals reports what was last drawn. A plain left press arms a line
 * and shows an intermediate glyph; a release on that same line forwards the click to the context
 * menu listener, and a popup trigger builds a menu for the line.
 */
package com.mathworks.widgets.editor.breakpoints;

import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.matlab.api.debug.BreakpointMarginPopUpMenu;
import com.mathworks.matlab.api.debug.BreakpointModel;
import com.mathworks.matlab.api.debug.BreakpointStyle;
import com.mathworks.matlab.api.debug.BreakpointUiInfoProvider;
import com.mathworks.matlab.api.debug.ContextMenuListener;
import com.mathworks.widgets.SyntaxTextPaneMultiView.ViewProviderKey;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWEditorUIUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import org.apache.commons.lang.Validate;

/**
 * Generic over the breakpoint type so that the model, the UI info provider and the popup menu all
 * agree on T; it builds a component rather than being one.
 */
public class BreakpointView<T extends Breakpoint> implements ComponentBuilder {

    private final JComponent fComponent;
    private final PopupListener fPopupListener;
    private final STPInterface fSyntaxTextPane;
    private final CmdManager fCommandManager;
    private final ViewProviderKey fKey;
    private final BreakpointModel<T> fBreakpointModel;
    private final ContextMenuListener fContextMenuListener;
    private final BreakpointUiInfoProvider<T> fBreakpointUiInfoProvider;
    /**
     * Line under a qualifying left press, or NO_LINE; mouseReleased reports a click only when the
     * release lands on this same line, and then resets it.
     */
    private int fPressedLine = NO_LINE;
    /**
     * Line where the intermediate glyph is drawn: set on press, kept while a drag stays on the
     * pressed line, NO_LINE otherwise; nothing is drawn when its y converts to a negative value.
     */
    private int fIntermediateBreakpointLine = NO_LINE;
    /**
     * Created in field initializers, which run before the constructor body, so initListeners can
     * attach them; the anonymous classes read the other fields only when events arrive.
     */
    private final MouseListener fMouseListener = createMouseListener();
    private final MouseMotionListener fMouseMotionListener = createMouseMotionListener();
    /**
     * Rebuilt line by line during painting: each painted line's entry is removed, then re-added
     * only if a breakpoint is drawn there. The TreeMap sorts by line number, so visuals come out
     * in ascending line order. Entries for lines outside the repainted clip are left as they were.
     */
    private final Map<Integer, VisualBreakpoint<T>> fVisualBreakpoints = new TreeMap<Integer, VisualBreakpoint<T>>();

    private final BreakpointMarginPopUpMenu<T> fBreakpointMarginPopUpMenu;

    /**
     * Horizontal padding added on each side of the glyph width in Background.getPreferredSize.
     */
    private static final int BORDER_PAD = 2;
    private static final int NO_LINE = -1;
    /**
     * Used as the Swing component name of the Background panel.
     */
    public static final String NAME = "BreakpointView";

    public BreakpointView(final BreakpointModel<T> breakpointModel, final ContextMenuListener contextMenuListener,
            final STPInterface syntaxTextPane, final CmdManager commandManager, final ViewProviderKey key,
            final BreakpointUiInfoProvider<T> breakpointUiInfoProvider,
            final BreakpointMarginPopUpMenu<T> breakpointMarginPopUpMenu) {
        super();
        Validate.notNull(breakpointModel, "BreakpointProvider cannot be null.");
        Validate.notNull(breakpointModel, "ContextMenuListener cannot be null.");
        Validate.notNull(syntaxTextPane, "STPInterface cannot be null.");
        Validate.notNull(commandManager, "CmdManager cannot be null.");
        Validate.notNull(key, "ViewProviderKey cannot be null.");
        Validate.notNull(breakpointMarginPopUpMenu, "PopUp Menu can not be null");
        fBreakpointModel = breakpointModel;
        fContextMenuListener = contextMenuListener;
        fSyntaxTextPane = syntaxTextPane;
        fCommandManager = commandManager;
        fKey = key;
        fBreakpointUiInfoProvider = breakpointUiInfoProvider;
        // fBreakpointMarginPopUpMenu is assigned last, but it is only read when a popup is shown,
        // which happens after construction has finished.
        fComponent = createComponent();
        fPopupListener = createPopupListener();
        
        initListeners();
        fComponent.setToolTipText(""); // Registers the component for tooltips
        fComponent.getAccessibleContext().setAccessibleName("Breakpoint display");
        fBreakpointMarginPopUpMenu = breakpointMarginPopUpMenu;
    }

    private void initListeners() {
        fComponent.addMouseListener(fMouseListener);
        fComponent.addMouseMotionListener(fMouseMotionListener);
        fComponent.addMouseListener(fPopupListener);
    }
    
    /**
     * Detaches the three listeners added by initListeners; the component and the visual cache are
     * left as they are.
     */
    public void dispose() {
        fComponent.removeMouseListener(fMouseListener);
        fComponent.removeMouseMotionListener(fMouseMotionListener);
        fComponent.removeMouseListener(fPopupListener);
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Returns a new list in ascending line order, so callers can't change the cache; the
     * VisualBreakpoint objects in it are the cached ones.
     */
    public List<VisualBreakpoint<T>> getBreakpointVisuals() {
        return new ArrayList<VisualBreakpoint<T>>(fVisualBreakpoints.values());
    }
    
    private PopupListener createPopupListener() {
        return new PopupListener() {
            protected void showPopup(MouseEvent e) {
                doShowPopup(e);
            }
        };
    }

    /**
     * Maps the click's y to a line, gathers that line's breakpoints and the count of possible
     * in-line breakpoints from the model, and lets the popup builder decide; a null menu means
     * nothing is shown. The assert only runs with assertions enabled.
     */
    private void doShowPopup(final MouseEvent event) {
        final int lineBeingClicked = pointToLineNumber(event.getPoint());
        assert lineBeingClicked >= 0 : "It is not be possible to bring up the popup for a negative line.";
        Collection<T> breakpointsAtLine = fBreakpointModel.getBreakpointsAt(lineBeingClicked);
        int numberOfPossibleInLineBreakpoints = fBreakpointModel.getNumberOfPossibleInLineBreakpoints(lineBeingClicked);
        JPopupMenu menu = fBreakpointMarginPopUpMenu.buildPopupMenu(lineBeingClicked, breakpointsAtLine, numberOfPossibleInLineBreakpoints);
        if(menu != null) {
            menu.show(fComponent, event.getX(), event.getY());
        }
    }

    public ViewProviderKey getKey() {
        return fKey;
    }

    /**
     * Converts a y coordinate to a line number through the editor UI; a BadLocationException
     * yields NO_LINE, which callers reject through isValidLineNumber.
     */
    private int pointToLineNumber(final Point point) {
        int lineNumber = -1;
        try {
            lineNumber = MWEditorUIUtils.convertYToLineNbr(point.y, fKey.getEditorUI());
        } catch (BadLocationException e) {
            lineNumber = NO_LINE;
        }
        return lineNumber;
    }

    /**
     * Inverse of pointToLineNumber; a BadLocationException gives NO_LINE (-1), which
     * paintIntermediateBreakpointIfNecessary treats as nothing to draw.
     */
    private int lineNumberToY(final int lineNumber) {
        int y = -1;
        try {
            y = MWEditorUIUtils.convertLineNbrToY(lineNumber, fKey.getEditorUI());
        } catch (BadLocationException e) {
            y = NO_LINE;
        }
        return y;
    }

    /**
     * Falls back to view index 0, the first line view, when the y can't be mapped, so painting
     * starts from the top instead of failing.
     */
    private int quietlyConvertScreenYToViewIndex(final int y) {
        int index = 0;
        try {
            index = MWEditorUIUtils.getViewIndexFromY(y, fKey.getEditorUI());
        } catch (BadLocationException exception) {
            index = 0;
        }
        return index;
    }

    /**
     * Finds the top y of a line view by mapping its start offset through the text UI; falls back
     * to 0 on BadLocationException.
     */
    private static int quietlyGetYPositionOfView(final View childView, final JTextComponent textComponent) {
        int y = 0;
        try {
            final Rectangle bounds = textComponent.getUI().modelToView(textComponent, childView.getStartOffset());
            y = bounds.y;
        } catch (BadLocationException exception) {
            y = 0;
        }
        return y;
    }

    /**
     * The anonymous Background subclass paints breakpoints on top of the panel's own painting and
     * computes a tooltip per hovered line: HTML-converted text from the UI info provider, or null
     * (no tooltip) off a valid line or when the provider returns null.
     */
    private JComponent createComponent() {
        Background background = new Background(fSyntaxTextPane) {
            @Override
            protected void paintComponent(final Graphics graphics) {
                super.paintComponent(graphics);
                paintBreakpointView(graphics);
            }

            @Override
            public String getToolTipText(final MouseEvent event) {
                String toolTipText = null;
                final int lineNumber = pointToLineNumber(event.getPoint());
                if (lineNumber >= 0) {
                    final Collection<T> breakpoints = fBreakpointModel.getBreakpointsAt(lineNumber);
                    final boolean areLive = fBreakpointModel.areBreakpointsLive();
                    final boolean wasThereAnError = fBreakpointModel.wasThereAnError();
                    final String toolTextValue = fBreakpointUiInfoProvider.generateToolTipText(breakpoints, areLive, wasThereAnError);
                    toolTipText = (toolTextValue == null) ? null : StringUtils.convertToHTML(toolTextValue, true);
                }
                return toolTipText;
            }
        };
        // Lets GUI test tooling reach this BreakpointView from the component.
        background.putClientProperty("mwjavaguitest.instance", this);
        return background;
    }

    private MouseListener createMouseListener() {
        return new MouseAdapter() {
            // Focus moves to the editor on every press, even one ignored below; only a plain left
            // press on a valid line arms the click and shows the intermediate glyph.
            public void mousePressed(MouseEvent e) {
                fKey.requestFocusInWindow();
                int lineNumber = pointToLineNumber(e.getPoint());
                if (isValidLineNumber(lineNumber) && shouldHandlePressedEvent(e)) {
                    fPressedLine = lineNumber;
                    fIntermediateBreakpointLine = fPressedLine;
                    fComponent.repaint();
                }
            }

            public void mouseReleased(MouseEvent e) {
                final int clickedLine = pointToLineNumber(e.getPoint());
                if (isValidLineNumber(clickedLine) && clickedLine == fPressedLine) {
                    doMouseClickedOnLine(clickedLine);
                }
                fPressedLine = NO_LINE;
                fIntermediateBreakpointLine = NO_LINE;
                fComponent.repaint();
            }
        };
    }

    private MouseMotionListener createMouseMotionListener() {
        return new MouseMotionAdapter() {

            @Override
            public void mouseDragged(final MouseEvent event) {
                final int currentLine = pointToLineNumber(event.getPoint());
                fIntermediateBreakpointLine = (isValidLineNumber(currentLine) && currentLine == fPressedLine) ? currentLine : NO_LINE;
                fComponent.repaint();
            }

        };
    }

    /**
     * Click handling is delegated to the context menu listener; within this class the model is
     * only read.
     */
    private void doMouseClickedOnLine(final int line) {
        fContextMenuListener.respondToClick(line);
    }

    private void clearBreakpointVisual(final int lineNumber) {
        fVisualBreakpoints.remove(lineNumber);
    }

    private void storeBreakpointVisual(final int lineNumber, final VisualBreakpoint<T> visualBreakpoint) {
        fVisualBreakpoints.put(lineNumber, visualBreakpoint);
    }


    /**
     * Paints on a copy of the Graphics so the antialiasing hint doesn't carry into later painting,
     * and disposes of the copy afterwards.
     */
    protected void paintBreakpointView(final Graphics graphics) {
        Graphics2D g2d = (Graphics2D)graphics.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintMarginIfNecessary(g2d);
        g2d.dispose();
    }

    /**
     * Paints only when the editor UI has a component and a root view. The read lock holds the
     * document's line structure steady while views are walked; quietlyPaintMargin catches every
     * Exception, so readUnlock is still reached.
     */
    private void paintMarginIfNecessary(final Graphics2D g2d) {
        MWEditorUI editorUI = (MWEditorUI)fKey.getEditorUI();
        JTextComponent textComponent = editorUI == null ? null : editorUI.getComponent();
        View rootView = MWEditorUIUtils.getRootView(textComponent);
        if (textComponent != null && rootView != null) {
            final AbstractDocument doc = (AbstractDocument)textComponent.getDocument();
            doc.readLock();
            quietlyPaintMargin(g2d, textComponent, rootView);
            doc.readUnlock();
        }
    }

    private void quietlyPaintMargin(final Graphics2D g2d, final JTextComponent textComponent, final View rootView) {
        try {
            paintMargin(g2d, textComponent, rootView);
        } catch (Exception exception) {
            Log.logException(exception);
        }
    }

    /**
     * Walks only the line views that meet the clip, from the view at the clip's top through the
     * one at its bottom, stepping y by the editor's line height from the first view's top. Each
     * view's start offset is mapped to its line element index, which is the line number given to
     * the model. The intermediate glyph is drawn last, on top.
     */
    private void paintMargin(final Graphics2D g2d, final JTextComponent textComponent, final View rootView) {
        final Element lineRootEl = rootView.getElement();
        // Get the lines to be painted from the clip area.
        final Rectangle clipRect = g2d.getClipBounds();
        int viewIndex = quietlyConvertScreenYToViewIndex(clipRect.y);
        int endIndex = quietlyConvertScreenYToViewIndex(clipRect.y + clipRect.height);
        int y = quietlyGetYPositionOfView(rootView.getView(viewIndex), textComponent);
        for (int i = viewIndex; i <= endIndex; i++){
            final View lineView = rootView.getView(i);
            final int line = lineRootEl.getElementIndex(lineView.getStartOffset());
            final int lineHeight = fKey.getEditorUI().getLineHeight();
            paintMarginForLine(g2d, line, new Rectangle(fComponent.getX(), y, fComponent.getWidth(), lineHeight));
            // With line height 15 and a first view top of 30, indices 2 to 4 are painted as rows
            // at y 30, 45 and 60.
            y += lineHeight;
        }
        paintIntermediateBreakpointIfNecessary(g2d);
    }

    private void paintMarginForLine(final Graphics2D g2d, final int lineNumber, final Rectangle visualBounds) {
        // Each painted line's cache entry is dropped first, so a removed breakpoint's visual
        // disappears once its line is repainted.
        final boolean lineHasBreakpoint = !fBreakpointModel.getBreakpointsAt(lineNumber).isEmpty();
        final boolean lineIsExecutable = fCommandManager.isExecutableLine(lineNumber);
        clearBreakpointVisual(lineNumber);
        if (lineHasBreakpoint) {
            // A breakpoint is painted even if its line is no longer executable.
            paintBreakpoint(g2d, lineNumber, visualBounds);
        } else if (lineIsExecutable) {
            BreakpointRenderUtils.paintExecutableMark(g2d, fSyntaxTextPane.getLineNumberForeColor(), BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane), visualBounds);
        }
    }

    private void paintBreakpoint(final Graphics2D g2d, final int lineNumber, final Rectangle visualBounds) {
        final Collection<T> breakpointsAtLine = fBreakpointModel.getBreakpointsAt(lineNumber);
        // Only the first breakpoint's enabled state is read; the collection is non-empty because
        // this is called only after paintMarginForLine saw breakpoints on the line.
        final boolean firstIsEnabled = breakpointsAtLine.iterator().next().isEnabled();
        final boolean hasMultipleBreakpoints = breakpointsAtLine.size() > 1;
        // The partial form is hidden only for a single disabled breakpoint when the debugger
        // supports disabled breakpoints; with one disabled and one enabled breakpoint on a line,
        // it is not hidden.
        final boolean shouldHidePartialBreakpoint = !firstIsEnabled && !hasMultipleBreakpoints && DebuggerManager.getInstance().supportsDisabledBreakpoints();
        final BreakpointStyle breakpointStyle = getBreakpointStyle(lineNumber);
        BreakpointRenderUtils.paintBreakpoint(g2d, fSyntaxTextPane.getLineNumberForeColor(), BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane),
                                              visualBounds, shouldHidePartialBreakpoint, breakpointStyle);
        // The bounds stored here are the row rectangle of this paint pass.
        storeBreakpointVisual(lineNumber, new VisualBreakpoint<T>(breakpointsAtLine, visualBounds, breakpointStyle));
    }

    /**
     * Draws the pending glyph at the armed line's y, styled from any breakpoints already on that
     * line, independently of the clip loop.
     */
    private void paintIntermediateBreakpointIfNecessary(final Graphics2D g2d) {
        final int breakpointY = lineNumberToY(fIntermediateBreakpointLine);
        if (breakpointY >= 0) {
            final int lineHeight = fKey.getEditorUI().getLineHeight();
            final Rectangle visualBounds = new Rectangle(fComponent.getX(), breakpointY, fComponent.getWidth(), lineHeight);
            final BreakpointStyle breakpointStyle = getBreakpointStyle(fIntermediateBreakpointLine);
            BreakpointRenderUtils.paintIntermediateBreakpoint(g2d, fSyntaxTextPane.getLineNumberForeColor(), BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane),
                                                              visualBounds, breakpointStyle);
        }
    }

    private static boolean isValidLineNumber(final int lineNumber) {
        return lineNumber >= 0;
    }

    /**
     * Accepts only left presses with no Shift, Alt or Control; other presses still move focus but
     * don't arm a click.
     */
    private static boolean shouldHandlePressedEvent(final MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e) && !e.isShiftDown() && !e.isAltDown() && !e.isControlDown();
    }

    /**
     * The style comes from the UI info provider, given the line's breakpoints and whether they are
     * live; for the intermediate glyph the collection may be empty.
     */
    private BreakpointStyle getBreakpointStyle(final int lineNumber) {
        Collection<T> breakpoints = fBreakpointModel.getBreakpointsAt(lineNumber);
        return fBreakpointUiInfoProvider.getBreakpointStyle(breakpoints, fBreakpointModel.areBreakpointsLive());
    }

    /**
     * Margin panel colored like the line-number gutter, with a 1-pixel white matte along its left
     * edge.
     */
    public static class Background extends MJPanel {
        private final STPInterface fSyntaxTextPane;

        public Background(final STPInterface syntaxTextPane) {
            super();
            fSyntaxTextPane = syntaxTextPane;
            setName(NAME);
            setForeground(fSyntaxTextPane.getLineNumberForeColor());
            setBackground(fSyntaxTextPane.getLineNumberBackgroundColor());
            Border rightBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.WHITE);
            setBorder(rightBorder);
        }

        @Override
        public Dimension getPreferredSize() {
            // Width is the glyph width plus BORDER_PAD on each side, so a glyph width of 12 gives
            // 12 + 2*2 = 16.
            final int preferredWidth = BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane) + (BORDER_PAD * 2);
            return new Dimension(preferredWidth, -1);
        }
    }
    
    /**
     * Snapshot of one painted breakpoint glyph: the line's breakpoints as they were at paint time,
     * the row bounds and the style.
     */
    public static class VisualBreakpoint<T extends Breakpoint> {
        
        private final Collection<Breakpoint> fBreakpoint;
        private final Rectangle fVisualBounds;
        private final BreakpointStyle fStyle;
        
        /**
         * Private, so only BreakpointView creates instances; the breakpoints are copied into a new
         * list, so later changes to the model's collection don't alter it.
         */
        private VisualBreakpoint(Collection<T> breakpoint, Rectangle visualBounds, BreakpointStyle style) {
            fBreakpoint = new ArrayList<Breakpoint>(breakpoint);
            fVisualBounds = visualBounds;
            fStyle = style;
        }
        
        public Collection<Breakpoint> getBreakpoints() {
            // Read-only view over the copied list.
            return Collections.<Breakpoint>unmodifiableCollection(fBreakpoint);
        }
        
        public Rectangle getVisualBounds() {
            return fVisualBounds;
        }
        
        public BreakpointStyle getStyle() {
            return fStyle;
        }
    }

}
