/*
 * Shows the source file of a Function read-only in a syntax-coloured text pane with a clickable
 * line-number gutter. Build errors and warnings are drawn as underlines, one chosen error as a
 * highlight, and search results as highlights, all through LayerMarkLists tied to named
 * ColoringDrawLayers. Each load reads the file on a background thread and applies the text on the
 * event dispatch thread, and a generation counter drops the results of superseded loads.
 * File-system events and window focus changes reload the file unless build errors point into its
 * source, in which case a frozen-code hint is shown instead. A temporary display remembers the
 * previous function and paints a close button on the glass pane that returns to it.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.ColoringFactory;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.MarkPair;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.SettingsUtil;

/**
 * Owns the panel returned by getComponent, whose contents are replaced on every load. Callers must
 * call dispose to unregister the file-system and focus listeners that the constructor adds.
 */
public final class CodePane {
    private final MJPanel fComponent;
    private final Window fParentWindow;
    /**
     * Hosts the CloseButton overlay and is repainted by its hover timer.
     */
    private final GlassPaneManager fGlassPane;
    private final AnalysisTable fAnalysisTable;
    private final FileSystemListener fFileSystemListener;
    private final PopupBarManager fPopupBarManager;
    private final PropertyChangeListener fFocusListener;
    /**
     * Receives the function the user clicks into inside the text, and the function restored when a
     * temporary view is closed.
     */
    private final ParameterRunnable<Function> fSelector;

    /**
     * Stays null until the first successful load reaches the event dispatch thread. It is then
     * created once and reused, together with every mark list and layer below.
     */
    private SyntaxTextPane fTextPane;
    private ColoringDrawLayer fErrorLayer;
    private ColoringDrawLayer fWarningLayer;
    private ColoringDrawLayer fSearchLayer;
    private ColoringDrawLayer fSelectedSearchResultLayer;
    private ColoringDrawLayer fErrorHighlightLayer;
    private ColoringDrawLayer fWarningHighlightLayer;
    /**
     * Holds both error and warning underlines, told apart only by the layer name passed to
     * addMark.
     */
    private LayerMarkList fProblemMarkList;
    private LayerMarkList fSearchMarkList;
    private LayerMarkList fSelectedSearchResultMarkList;
    private LayerMarkList fErrorHighlightList;
    private LayerMarkList fWarningHighlightList;
    private MJScrollPane fScrollPane;
    /**
     * Rebuilt on every full load for the new function and text; the previous controller is
     * disposed first.
     */
    private CodePopupController fPopup;

    /**
     * Set when a full load is applied, when a load fails while still the newest one, and when a
     * left click lands in a different function.
     */
    private Function fCurrentFunction;
    /**
     * The function that was current before a temporary load, restored by the close button. It is
     * null after any non-temporary full load.
     */
    private Function fFunctionToOpenOnClose;
    /**
     * File timestamp taken just before the text was read. reloadIfNecessary compares the file's
     * timestamp against this value.
     */
    private long fLastModified;
    /**
     * May hold errors for several files; every consumer filters by the current function's file.
     */
    private List<BuildError> fBuildErrors;
    /**
     * True only when the error list is non-empty and the caller reported errors in the source.
     * While true, every reload is suppressed and the frozen-code hint is shown instead.
     */
    private boolean fErrorsInSourceCode;
    private CloseButton fCloseButton;
    /**
     * Index into fSearchMarkList of the match that currently carries the selected-result
     * highlight.
     */
    private int fCurrentMatchIndex;
    /**
     * Each load takes a new value. Its background result is applied only if no later load has
     * started: for example, load A takes 5 and load B takes 6, so A's callback sees 6, not 5, and
     * returns.
     */
    private final AtomicInteger fLoadGeneration = new AtomicInteger();

    /**
     * Client property key on the text pane that points back to this CodePane.
     */
    public static final String CODE_PANE_PROPERTY = "CodePane";

    /**
     * Each layer name is used both to name its ColoringDrawLayer and as the tag given to addMark,
     * so the two uses must match exactly.
     */
    private static final String ERROR_LAYER_NAME = "errors";
    private static final String ERROR_HIGHLIGHT_LAYER_NAME = "error-higlight";

    private static final String WARNING_LAYER_NAME = "warnings";
    private static final String WARNING_HIGHLIGHT_LAYER_NAME = "warning-highlight";

    private static final String SEARCH_LAYER_NAME = "search";
    private static final String SELECTED_SEARCH_RESULT_LAYER_NAME = "selected-search-result";

    /**
     * load is asynchronous, so the panel stays empty until the background read of the file
     * finishes.
     */
    public CodePane(final Window parentWindow,
                    final GlassPaneManager glassPane,
                    final File file,
                    final PopupBarManager popupBarManager,
                    final AnalysisTable analysisTable,
                    final ParameterRunnable<Function> selector) {

        fParentWindow = parentWindow;
        fGlassPane = glassPane;
        fPopupBarManager = popupBarManager;
        fAnalysisTable = analysisTable;
        fSelector = selector;
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fBuildErrors = new LinkedList<BuildError>();
        load(new Function(file, FunctionUtils.getFunctionName(file)));

        // Every kind of event reloads only when the event's file equals the current function's
        // file. A move checks both the old and the new path.
        fFileSystemListener = new FileSystemListener() {
            public void fileCreated(final File file) {
                reloadIfCurrentFunction(file);
            }
            public void fileMoved(final File fromFile, final File toFile) {
                reloadIfCurrentFunction(fromFile);
                reloadIfCurrentFunction(toFile);
            }
            public void fileDeleted(final File file) {
                reloadIfCurrentFunction(file);
            }
            public void fileChanged(final File file) {
                reloadIfCurrentFunction(file);
            }
        };

        // Runs a timestamp check whenever the window that contains the panel becomes the focused
        // window, which picks up edits made while the window was inactive.
        fFocusListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                if (event.getPropertyName().equals("focusedWindow")) {
                    final Window parentWindow = SwingUtilities.windowForComponent(fComponent);
                    if ((parentWindow != null) && (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == parentWindow)) {
                        reloadIfNecessary();
                    }
                }
            }
        };

        // Both registrations are undone in dispose.
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(fFocusListener);
    }

    /**
     * Copies the given list, so later changes by the caller have no effect here. updateMarkList
     * does nothing until the first load has built the mark lists. An empty list clears the frozen
     * hint and reloads if the file changed on disk since it was read.
     */
    public void setBuildErrors(final List<BuildError> buildErrors, final boolean errorsInSourceCode) {
        fBuildErrors = new ArrayList<BuildError>(buildErrors);
        // errorsInSourceCode is ignored for an empty list, so passing an empty list always
        // unfreezes reloading.
        fErrorsInSourceCode = !buildErrors.isEmpty() && errorsInSourceCode;
        updateMarkList();
        if (buildErrors.isEmpty()) {
            hideFrozenCodeMessage();
            reloadIfNecessary();
        }
    }

    /**
     * Returns the first error, in list order, in the current file whose range from position up to
     * position plus length (end excluded) contains offset, or null. For example, position 10 and
     * length 4 cover offsets 10 to 13, so offset 14 matches nothing. fCurrentFunction must already
     * be set.
     */
    public BuildError getBuildError(final int offset) {
        for(final BuildError error : fBuildErrors) {
            // Test if the build error is pointing to this function.
            if (error.getFunction().getFile().equals(fCurrentFunction.getFile())) {
                if ((error.getPosition() <= offset) && (offset < error.getPosition() + error.getLength())) {
                    return error;
                }
            }
        }
        return null;
    }

    /**
     * Moves the selected-result highlight to the next match and wraps around: with 3 matches,
     * index 2 becomes 3 and then resets to 0. The caret moves to the match start. Any exception is
     * swallowed, leaving no match highlighted.
     */
    public void findNext() {
        fSelectedSearchResultMarkList.clear();
        if (fSearchMarkList.isEmpty()) {
            return;
        }
        fCurrentMatchIndex++;
        if (fCurrentMatchIndex >= fSearchMarkList.size()) {
            fCurrentMatchIndex = 0;
        }
        try {
            final MarkPair match = fSearchMarkList.get(fCurrentMatchIndex);
            fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, match.getStartOffset(), match.getEndOffset() - match.getStartOffset());
            fTextPane.setCaretPosition(match.getStartOffset());
        } catch (Exception ignored) {
        }
    }

    /**
     * Case-insensitive search, done by upper-casing both the text and the pattern with the English
     * locale; it returns the number of matches. Carriage returns are stripped first, so offsets
     * count only the remaining characters. An empty pattern skips the loop, leaves both mark lists
     * cleared and returns 0. The text pane must already exist.
     */
    public int find(final String stringToFind) {
        fSearchMarkList.clear();
        fSelectedSearchResultMarkList.clear();
        final String pattern = stringToFind.toUpperCase(Locale.ENGLISH);
        int matches = 0;
        int firstMatch = -1;
        int firstBelowWindow = -1;
        int index = 0;
        int firstMatchIndex = 0;
        int firstBelowWindowIndex = 0;

        // Stays true until a match inside the visible area has been chosen as the selected result.
        boolean foundSelected = true;
        // Visible area captured once and used to decide whether a match lies below the window.
        final Rectangle visibleRectangle = fTextPane.getVisibleRect();
        final String text = fTextPane.getText().replaceAll("\r", "").toUpperCase(Locale.ENGLISH);
        while (!pattern.isEmpty() && (index < text.length())) {
            final int nextFound = text.indexOf(pattern, index);
            if (nextFound < 0) {
                break;
            }
            matches++;
            fSearchMarkList.addMark(SEARCH_LAYER_NAME, nextFound, pattern.length());
            if (firstMatch == -1) {
                firstMatch = nextFound;
                firstMatchIndex = fSearchMarkList.size() - 1;
            }
            try {
                final Point point = fTextPane.getPointFromPos(nextFound);
                if (foundSelected && fTextPane.getVisibleRect().contains(point)) {
                    foundSelected = false;
                    fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, nextFound, pattern.length());
                    fCurrentMatchIndex = fSearchMarkList.size() - 1;
                } else if ((firstBelowWindow == -1) && (point.getY() > visibleRectangle.getY() + visibleRectangle.getHeight())) {
                    firstBelowWindow = nextFound; // Need to scroll down to access content
                    firstBelowWindowIndex = fSearchMarkList.size() - 1;
                }
            } catch (BadLocationException ignored) {
            }
            // The search resumes after the whole match, so matches never overlap: "AA" in "AAAA"
            // is found at 0 and 2, giving 2 matches.
            index = nextFound + pattern.length();
        }

        // Used only when no match was visible: first the nearest match below the window, otherwise
        // the first match in the text.
        if (foundSelected && (firstBelowWindow > -1)) { // Favor subsequent matches on page
            fTextPane.setCaretPosition(firstBelowWindow);
            fCurrentMatchIndex = firstBelowWindowIndex;
            fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, firstBelowWindow, pattern.length());
        } else if (foundSelected && (firstMatch > -1)) {     // Then wrap around
            fTextPane.setCaretPosition(firstMatch);
            fCurrentMatchIndex = firstMatchIndex;
            fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, firstMatch, pattern.length());
        }

        return matches;
    }

    /**
     * fCurrentMatchIndex is left as it was, but findNext does nothing until find runs again
     * because the mark list is empty.
     */
    public void clearSearch() {
        fSearchMarkList.clear();
        fSelectedSearchResultMarkList.clear();
    }

    public Function getCurrentFunction() {
        return fCurrentFunction;
    }

    /**
     * Rebuilds the underlines from fBuildErrors for the current file only, and does nothing before
     * the mark lists exist. It also clears the single-error highlights that displayError placed.
     * ERROR and FATAL share the error layer; any severity other than these and WARNING adds no
     * mark.
     */
    private void updateMarkList() {
        if (fProblemMarkList != null) {
            fProblemMarkList.clear();
            fErrorHighlightList.clear();
            fWarningHighlightList.clear();

            for (final BuildError buildError : fBuildErrors) {
                final Function function = buildError.getFunction();
                if (!function.getFile().equals(fCurrentFunction.getFile())) {
                    continue;
                }
                if ((buildError.getSeverity() == BuildErrorSeverity.ERROR) || (buildError.getSeverity() == BuildErrorSeverity.FATAL)) {
                    fProblemMarkList.addMark(ERROR_LAYER_NAME, buildError.getPosition(), buildError.getLength());
                } else if (buildError.getSeverity() == BuildErrorSeverity.WARNING) {
                    fProblemMarkList.addMark(WARNING_LAYER_NAME, buildError.getPosition(), buildError.getLength());
                }
            }
        }
    }

    private void showFrozenCodeMessage() {
        fPopupBarManager.showSpecialHint(CoderResources.getString("f2f.code.frozen"));
    }

    private void hideFrozenCodeMessage() {
        fPopupBarManager.hideSpecialHint();
    }

    private void reloadIfCurrentFunction(final File file) {
        if (file != null) {
            if (fCurrentFunction != null) {
                if (fCurrentFunction.getFile().equals(file)) {
                    if (fBuildErrors.isEmpty() || !fErrorsInSourceCode) {
                        hideFrozenCodeMessage();
                        load(fCurrentFunction, 1, true);
                    } else {
                        showFrozenCodeMessage();
                    }
                }
            }
        }
    }

    /**
     * Reloads only when the file's timestamp differs from the one recorded at the last read. A
     * deleted file reports 0 from File.lastModified, which also counts as a change; the reload
     * then fails and shows the load-error label.
     */
    private void reloadIfNecessary() {
        if (fCurrentFunction != null) {
            if (fCurrentFunction.getFile().lastModified() != fLastModified) {
                // Reload
                if (fBuildErrors.isEmpty() || !fErrorsInSourceCode) {
                    hideFrozenCodeMessage();
                    load(fCurrentFunction, 1, true);
                } else {
                    showFrozenCodeMessage();
                }
            }
        }
    }

    /**
     * Non-temporary display that positions the view by function rather than by line.
     */
    public void displayFunction(final Function function) {
        displayFunction(function, 1, false);
    }

    /**
     * A lineToDisplay of 1 means "position by function" inside load; any other value scrolls to
     * that 1-based line. temporary shows the close button after a full reload.
     */
    public void displayFunction(final Function function, final int lineToDisplay, final boolean temporary) {
        load(function, lineToDisplay, false, temporary, null);
    }

    /**
     * The highlight is applied through load's post action, so it runs after new text is set (or at
     * once when the same file is shown). WARNING goes to the warning highlight; every other
     * severity goes to the error highlight.
     */
    public void displayError(final BuildError error, final boolean temporary) {
        final Runnable highlight = new Runnable() {
            public void run() {
                fErrorHighlightList.clear();
                fWarningHighlightList.clear();

                if (error.getSeverity() == BuildErrorSeverity.WARNING) {
                    fWarningHighlightList.addMark(WARNING_HIGHLIGHT_LAYER_NAME, error.getPosition(), error.getLength());
                } else {
                    fErrorHighlightList.addMark(ERROR_HIGHLIGHT_LAYER_NAME, error.getPosition(), error.getLength());
                }
            }
        };
        load(error.getFunction(), error.getLine(), false, temporary, highlight);
    }

    public SyntaxTextPane getTextPane() {
        return fTextPane;
    }

    /**
     * position is used as a line index for getLineStart, as goToLine does with line - 1, and
     * column is added to that line's start offset. Returns null before the first load.
     */
    public Point getPointForPosition(final int position, final int column) throws BadLocationException {
        if (fTextPane == null) {
            return null;
        }
        return fTextPane.getPointFromPos(fTextPane.getLineStart(position) + column);
    }

    /**
     * Finds the first whole-word occurrence of variableName, scrolls it into view and returns its
     * point shifted by 2 pixels on each axis. Returns null when there is no text pane or no match.
     * Any character that is neither a letter nor a digit counts as a boundary, so "x" matches
     * inside "a_x".
     */
    public Point getPointForVariable(final String variableName) {
        if (fTextPane == null) {
            return null;
        }
        final String text = fTextPane.getText();
        for(int index = 0; index < text.length(); index++) {
            // The loop counter is set to the found offset, so the for-step makes the next search
            // start one character later.
            index = text.indexOf(variableName, index);
            if (index == -1) {
                break;
            }

            // For "n" in "n1 = n;", offset 0 is rejected because the digit 1 follows it, and
            // offset 5 is accepted because ";" follows it.
            if (((index == 0) || (!Character.isLetter(text.charAt(index - 1)) && !Character.isDigit(text.charAt(index - 1)))) &&
                ((index + variableName.length() == text.length()) || !Character.isLetter(text.charAt(index + variableName.length())) && !Character.isDigit(text.charAt(index + variableName.length())))) {
                try {
                    final Point point = fTextPane.getPointFromPos(index);
                    fTextPane.scrollRectToVisible(new Rectangle((int)point.getX(), (int)point.getY(), 1, 1));
                    return new Point((int)point.getX() + 2, (int)point.getY() + 2);
                } catch (BadLocationException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * fPopup must already exist, so this works only after a load has completed.
     */
    public void forceHoverPointForTesting(final Point pt) {
        fPopup.forcePointForTesting(pt);
    }

    /**
     * Runs on the event dispatch thread and keeps at most one button. A call while a button is
     * already shown does nothing, so the button keeps the position computed when it was created.
     */
    private void showCloseButton() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fCloseButton == null) {
                    fCloseButton = new CloseButton();
                }
            }
        });
    }

    private void hideCloseButton() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fCloseButton != null) {
                    fCloseButton.dispose();
                    fCloseButton = null;
                }
            }
        });
    }

    /**
     * A 24-pixel circle placed 48 pixels from the right edge and 6 pixels from the top of
     * fComponent, converted into glass pane coordinates. A 20 ms repeating timer repaints the
     * glass pane so the opacity tracks the pointer.
     */
    private class CloseButton implements GlassPaneWidget {
        private final RoundRectangle2D.Double fButton;
        private final Timer fHoverTimer;

        CloseButton() {
            final Point location = SwingUtilities.convertPoint(fComponent.getParent(),
                                                               fComponent.getLocation(),
                                                               fGlassPane.getPane());
            // Corner arcs equal to the width and height turn the rounded rectangle into a circle.
            fButton = new RoundRectangle2D.Double(location.getX() + fComponent.getWidth() - 48,
                                                  location.getY() + 6,
                                                  24, 24, 24, 24);
            fHoverTimer = new Timer(20, new ActionListener() {
                public void actionPerformed(final ActionEvent actionEvent) {
                    fGlassPane.repaint();
                }
            });
            fHoverTimer.setRepeats(true);
            fHoverTimer.start();
            // Registration with the glass pane is undone in dispose, together with stopping the
            // timer.
            fGlassPane.add(this);
        }

        void dispose() {
            fHoverTimer.stop();
            fGlassPane.remove(this);
        }

        /**
         * Opacity rises as the pointer nears the centre: alpha = max(0.6, 1 - distance/500). A
         * distance of 100 gives 0.8, and any distance of 200 or more gives the 0.6 floor. The
         * pointer is converted from screen to component coordinates first.
         */
        public void paint(final Component component, final Graphics2D g) {
            double alpha = 0.6;
            final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            if (pointerInfo != null) {
                final Point point = pointerInfo.getLocation();
                if (point != null) {
                    SwingUtilities.convertPointFromScreen(point, component);
                    final double distance = point.distance(new Point((int)(fButton.getBounds().getCenterX()),
                                                                     (int)(fButton.getBounds().getCenterY())));
                    alpha = Math.max(0.6, 1 - (distance / 500.0));
                }
            }
            final Composite composite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)alpha));
            final Object hint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Draws two shadow rings, offset by 0.5 and 1 pixel, each being the shifted circle
            // minus the button. Each ring halves the opacity, so a starting 0.8 gives 0.4 and then
            // 0.2, never below 0.01.
            double alphaDecrement = 0.5;
            final double initialAlpha = alpha;
            for(int border = 1; border < 3; border++) {
                final Area area = new Area(new RoundRectangle2D.Double(fButton.getX() + border / 2.0,
                                                                       fButton.getY() + border / 2.0,
                                                                       fButton.getWidth(),
                                                                       fButton.getHeight(),
                                                                       fButton.getWidth(),
                                                                       fButton.getHeight()));
                area.subtract(new Area(fButton));
                alpha -= (alpha * alphaDecrement);
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)Math.max(0.01, alpha)));
                g.draw(area);
            }

            // The button body is drawn at the opacity computed from the pointer, not the reduced
            // shadow opacity.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)initialAlpha));

            // White disk, then a black disk inset by 3 pixels, then a white X whose strokes run
            // from 8 pixels in to 9 pixels short of the opposite edges.
            g.setColor(Color.WHITE);
            g.fill(fButton);
            g.setColor(Color.BLACK);

            final Rectangle2D bounds = fButton.getBounds();
            g.fill(new RoundRectangle2D.Double(bounds.getX() + 3, bounds.getY() + 3, bounds.getWidth() - 6, bounds.getHeight() - 6, bounds.getWidth() - 6, bounds.getHeight() - 6));

            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(new Line2D.Double(bounds.getX() + 8, bounds.getY() + 8, bounds.getX() + bounds.getWidth() - 9, bounds.getY() + bounds.getHeight() - 9));
            g.draw(new Line2D.Double(bounds.getX() + 8, bounds.getY() + bounds.getHeight() - 9, bounds.getX() + bounds.getWidth() - 9, bounds.getY() + 8));
            // Restores the composite and antialiasing hint so other glass pane widgets paint
            // unchanged.
            g.setComposite(composite);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        }

        /**
         * Hit test in glass pane coordinates against the circle's bounds shape.
         */
        public boolean contains(final int x, final int y) {
            return fButton.contains(x, y);
        }

        /**
         * Returns to the function shown before the temporary view. The selector and the popup are
         * told first. load is non-temporary, so it hides this button and clears
         * fFunctionToOpenOnClose.
         */
        public void mouseClicked(final MouseEvent mouseEvent) {
            fSelector.run(fFunctionToOpenOnClose);
            fPopup.setFunction(fFunctionToOpenOnClose);
            load(fFunctionToOpenOnClose);
        }
    }

    private void load(final Function function) {
        load(function, 1, false);
    }

    /**
     * Converts the 1-based line to the 0-based index getLineStart expects. It then scrolls a
     * 16-pixel-wide rectangle running from 4 pixels above the line to 4 pixels below it into view.
     * Any exception is swallowed, leaving the view where it was.
     */
    private void goToLine(final int lineToDisplay) {
        try {
            final int startPosition = fTextPane.getLineStart(lineToDisplay - 1);
            final Point point = fTextPane.getPointFromPos(startPosition);
            fTextPane.scrollRectToVisible(new Rectangle((int)point.getX(), (int)point.getY() - 4, 16, fTextPane.getLineHeight() + 8));
        } catch (final Exception ignored) {
        }
    }

    private void load(final Function function, final int lineToDisplay, final boolean forceReload) {
        load(function, lineToDisplay, forceReload, false, null);
    }

    /**
     * Every call takes a new generation, so even the fast path makes a pending background load
     * obsolete. The fast path runs on the event dispatch thread for the same file without
     * forceReload: it only updates the popup, scrolls and runs postAction. It leaves
     * fCurrentFunction, temporary and the close button state as they were.
     */
    private void load(final Function function,
                      final int lineToDisplay,
                      final boolean forceReload,
                      final boolean temporary,
                      final Runnable postAction) {
        final int generation = fLoadGeneration.incrementAndGet();
        // Calls off the event dispatch thread, and the first load, always take the full background
        // path.
        if ((fCurrentFunction != null) && (fTextPane != null) && SwingUtilities.isEventDispatchThread()) {
            // Empty branch: a different file or a forced reload falls through to the full read
            // below.
            if (!fCurrentFunction.getFile().equals(function.getFile()) || forceReload) {
                // File has changed, we'll need to reload
            } else {
                fPopup.setFunction(function);
                if (lineToDisplay != 1) {
                    goToLine(lineToDisplay);
                } else {
                    FunctionUtils.scrollToFunction(fTextPane, function);
                    fComponent.revalidate();
                    fComponent.repaint();
                }
                if (postAction != null) {
                    postAction.run();
                }
                return;
            }
        }

        (new Thread(new Runnable() {
            public void run() {
                try {
                    final long lastModified = function.getFile().lastModified();
                    final String content = com.mathworks.mlwidgets.explorer.util.FileSystemUtils.readText(RealFileSystem.getInstance().getEntry(new FileLocation(function.getFile())));
                    // All Swing changes are posted to the event dispatch thread; the background
                    // thread only reads the file.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (generation != fLoadGeneration.get()) {
                                return;
                            }
                            fLastModified = lastModified;
                            // Must run before fCurrentFunction is replaced, so that the function
                            // being left is what gets remembered.
                            if (temporary) {
                                fFunctionToOpenOnClose = fCurrentFunction;
                                showCloseButton();
                            } else {
                                fFunctionToOpenOnClose = null;
                                hideCloseButton();
                            }
                            fCurrentFunction = function;
                            if (fTextPane == null) {
                                fTextPane = new SyntaxTextPane();
                                fTextPane.setName("f2f.code");
                                fTextPane.putClientProperty(CODE_PANE_PROPERTY, CodePane.this);
                                fTextPane.setOpaque(false);
                                fTextPane.setEditable(false);
                                fTextPane.setContentType(MLanguage.INSTANCE.getMimeType());
                                fTextPane.setContextMenuEnabled(false, true);

                                fTextPane.addMouseListener(new MouseAdapter() {
                                    public void mouseClicked(final MouseEvent mouseEvent) {
                                        // Mac handles the popup trigger on mouse press, other
                                        // platforms on click; both paths go through handleMenu.
                                        if (!PlatformInfo.isMacintosh()) {
                                            handleMenu(mouseEvent);
                                        }
                                    }
                                    public void mousePressed(final MouseEvent mouseEvent) {
                                        if (PlatformInfo.isMacintosh()) {
                                            handleMenu(mouseEvent);
                                        }
                                    }
                                    private void handleMenu(final MouseEvent mouseEvent) {
                                        fAnalysisTable.stopEditing();
                                        // A single right click shows a Copy menu. A single left
                                        // click asks the popup controller which function contains
                                        // the offset and, if it differs, makes it current and
                                        // notifies the selector.
                                        if (mouseEvent.getClickCount() == 1 && SwingUtilities.isRightMouseButton(mouseEvent)) {
                                            final MJPopupMenu menu = new MJPopupMenu();
                                            menu.add(new MJAbstractAction(BuiltInResources.getString("action.copy")) {
                                                public void actionPerformed(final ActionEvent actionEvent) {
                                                    fTextPane.copy();
                                                }
                                            });
                                            menu.show(fTextPane, mouseEvent.getX(), mouseEvent.getY());
                                        } else if (mouseEvent.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(mouseEvent)) {
                                            try {
                                                final int offset = fTextPane.getPosFromPoint(mouseEvent.getPoint());
                                                final Function effectiveFunction = fPopup.getEffectiveFunction(offset, true);
                                                if (effectiveFunction != null) {
                                                    if (!effectiveFunction.equals(fCurrentFunction)) {
                                                        // Switching here does not reread the file; only the
                                                        // current function, the selector and the popup
                                                        // change.
                                                        fCurrentFunction = effectiveFunction;
                                                        fSelector.run(effectiveFunction);
                                                        fPopup.setFunction(effectiveFunction);
                                                    }
                                                }
                                            } catch (final BadLocationException ignored) {
                                            }
                                        }
                                    }
                                });

                                fProblemMarkList = new LayerMarkList(fTextPane);
                                fSearchMarkList = new LayerMarkList(fTextPane);
                                fErrorHighlightList = new LayerMarkList(fTextPane);
                                fWarningHighlightList = new LayerMarkList(fTextPane);
                                fSelectedSearchResultMarkList = new LayerMarkList(fTextPane);

                                // Error underline colour comes from the editor preferences.
                                // Warning colour comes from the MATLAB colour setting, with the
                                // code analyzer warning colour as the default.
                                fErrorLayer = new ColoringDrawLayer(ERROR_LAYER_NAME, ColoringFactory.createWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));
                                fWarningLayer = new ColoringDrawLayer(WARNING_LAYER_NAME, ColoringFactory.createWavyUnderline((Color)SettingsUtil.getValue(MKit.class, ColorPrefs.MatlabColor.WARNING.getKey(), CodeAnalyzerUtils.getWarningColor())));
                                fErrorHighlightLayer = new ColoringDrawLayer(ERROR_HIGHLIGHT_LAYER_NAME, ColoringFactory.createTextHighlight(new Color(255, 223, 223)));
                                fWarningHighlightLayer = new ColoringDrawLayer(WARNING_HIGHLIGHT_LAYER_NAME, ColoringFactory.createTextHighlight(new Color(255, 220, 185)));

                                // Error and warning underlines share one priority, the
                                // single-error highlights use the next value, and the search
                                // layers below use 9000 and 10000.
                                fTextPane.getEditorUI().addLayer(fErrorLayer, 500000);
                                fTextPane.getEditorUI().addLayer(fWarningLayer, 500000);
                                fTextPane.getEditorUI().addLayer(fErrorHighlightLayer, 500001);
                                fTextPane.getEditorUI().addLayer(fWarningHighlightLayer, 500001);

                                fSearchLayer = new ColoringDrawLayer(SEARCH_LAYER_NAME, ColoringFactory.createTextHighlight(new Color(255, 255, 242)));
                                fSelectedSearchResultLayer = new ColoringDrawLayer(SELECTED_SEARCH_RESULT_LAYER_NAME, ColoringFactory.createTextHighlight(new Color(255, 255, 170)));

                                fTextPane.getEditorUI().addLayer(fSearchLayer, 9000);
                                fTextPane.getEditorUI().addLayer(fSelectedSearchResultLayer, 10000);
                            }
                            // Detaches the pane from the previous Wrapper before it is wrapped
                            // again with the new text.
                            fComponent.removeAll();
                            if (fTextPane.getParent() != null) {
                                fTextPane.getParent().remove(fTextPane);
                            }
                            // updateMarkList runs after setText so the underlines refer to offsets
                            // in the new content.
                            fTextPane.setText(content);
                            fTextPane.setCaretPosition(0);
                            updateMarkList();

                            // A new Wrapper is built each time so the gutter's line count and
                            // width match the new text.
                            final Wrapper wrapper = new Wrapper(fTextPane);
                            fScrollPane = new MJScrollPane(wrapper);
                            fComponent.add(fScrollPane);
                            fComponent.revalidate();
                            fComponent.repaint();
                            // When the function shares the file's base name, or an explicit line
                            // was given, the view goes to that line. A function whose name differs
                            // from the file, such as "bar" in "foo.m", is scrolled to through a
                            // later invokeLater event.
                            if (function.getName().equals((new FileLocation(function.getFile())).getNameBeforeDot()) || (lineToDisplay != 1)) {
                                goToLine(lineToDisplay);
                            } else {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        FunctionUtils.scrollToFunction(fTextPane, function);
                                    }
                                });
                            }

                            // Focus moves into the text only when the window that contains the
                            // panel is already focused.
                            final Window window = SwingUtilities.windowForComponent(fComponent);
                            if (window != null && window.isFocused()) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        fTextPane.requestFocus();
                                    }
                                });
                            }

                            if (fPopup != null) {
                                fPopup.dispose();
                            }

                            fPopup = new CodePopupController(fParentWindow, CodePane.this, fTextPane, fAnalysisTable, function);
                            // postAction runs last, after the text, marks and popup are in place,
                            // so highlights from displayError are not cleared by updateMarkList.
                            if (postAction != null) {
                                postAction.run();
                            }
                        }
                    });
                } catch (final IOException e) {
                    // On a read failure the function still becomes current if this load is the
                    // newest, so file events for it can trigger a retry. The failure label is
                    // shown regardless of generation.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (generation == fLoadGeneration.get()) {
                                fCurrentFunction = function;
                            }
                        }
                    });
                    displayFailureToLoad(function.getFile());
                }
            }
        })).start();
    }

    /**
     * Releases the popup, the close button and the text pane, then removes both listeners
     * registered in the constructor.
     */
    public void dispose() {
        if (fPopup != null) {
            fPopup.dispose();
        }
        if (fCloseButton != null) {
            fCloseButton.dispose();
            fCloseButton = null;
        }
        if (fTextPane != null) {
            fTextPane.cleanup();
        }
        FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(fFileSystemListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(fFocusListener);
    }

    /**
     * Requires a loaded text pane.
     */
    public void goToVariable(final Variable variable) {
        FunctionUtils.scrollToVariable(fTextPane, variable);
    }

    /**
     * Replaces the whole panel with a centred label built from the resource message with the file
     * path filled in.
     */
    private void displayFailureToLoad(final File file) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final String message = MessageFormat.format(CoderResources.getString("f2f.codeLoadError"), file);
                final MJLabel label = new MJLabel(message);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                fComponent.removeAll();
                fComponent.add(label);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * Gutter that numbers the lines, underlines the line under the pointer and, on a single click,
     * opens the current function's file in the MATLAB editor at that line.
     */
    private class LineNumberPane extends MJPanel {
        private final int fLines;
        private final int fPreferredWidth;
        private int fHoverLine;
        private FontMetrics fMetrics;
        private Timer fHoverTimer;

        LineNumberPane(final String text, final Font font) {
            setFont(font);
            // String.split drops trailing empty strings, so "a\nb\n" counts 2 lines. Empty text
            // gives one element, so at least 1 line is shown.
            final String[] lines = text.split("\\n");
            fLines = lines == null || lines.length < 1 ? 1 : lines.length;
            final Graphics2D g = (Graphics2D)(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getGraphics();
            g.setFont(font);
            // Width is 6 pixels plus the width of the largest line number; for 120 lines that is
            // the width of "120" plus 6.
            fPreferredWidth = 6 + (int)Math.ceil(font.getStringBounds(Integer.toString(fLines), g.getFontRenderContext()).getWidth());
          addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(final MouseEvent event) {
                    if (fMetrics != null) {
                        final int line = (event.getY() / fMetrics.getHeight()) + 1;
                        if (line != fHoverLine) {
                            fHoverLine = line;
                            // The hand cursor is set only for a real line from 1 to fLines. The
                            // timer below restores the default cursor.
                            if ((fHoverLine > 0) && (fHoverLine <= fLines)) {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                            startHoverTimer();
                            revalidate();
                            repaint();
                        }
                    }
                    revalidate();
                    repaint();
                }
            });
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent e) {
                    if (e.getClickCount() == 1) {
                        if ((fHoverLine > 0) && (fHoverLine <= fLines)) {
                            MLEditorServices.getEditorApplication().openEditor(fCurrentFunction.getFile()).goToLine(fHoverLine, 1);
                        }
                    }
                }
            });
        }

        /**
         * A single 50 ms polling timer per gutter. When the pointer leaves on either side, goes
         * above the top, or goes below the last line, it clears the hover, stops and discards
         * itself, and restores the default cursor.
         */
        private void startHoverTimer() {
            if (fHoverTimer == null) {
                fHoverTimer = new Timer(50, new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                        if (pointerInfo != null) {
                            final Point point = pointerInfo.getLocation();
                            if (point != null) {
                                SwingUtilities.convertPointFromScreen(point, LineNumberPane.this);
                                if ((point.getX() < 0) || (point.getX() > getWidth()) || ((int)(point.getY() / fMetrics.getHeight()) + 1) > fLines || (point.getY() < 0)) {
                                    fHoverLine = 0;
                                    fHoverTimer.stop();
                                    fHoverTimer = null;
                                    setCursor(Cursor.getDefaultCursor());
                                    revalidate();
                                    repaint();
                                }
                            }
                        }
                    }
                });
                fHoverTimer.setRepeats(true);
                fHoverTimer.start();
            }
        }

        /**
         * Draws each number right-aligned 3 pixels from the right edge, one font height per row.
         * The x position is recomputed only when the digit count changes.
         */
        public void paintComponent(final Graphics g) {
            super.paintComponent(g);

            g.setFont(getFont());
            g.setColor(Color.DARK_GRAY);

            int y = 0;
            // Cached for the mouse handlers, which convert a y coordinate into a line number.
            fMetrics = g.getFontMetrics(getFont());

            int digits = 0;
            int x = 0;

            for(int line = 1; line <= fLines; line++) {
                if (digits != Math.ceil(Math.log(line + 1) / Math.log(10))) {
                    final Graphics2D gr = (Graphics2D)(g);
                    digits = (int)Math.ceil((Math.log(line + 1) / Math.log(10)));
                    x = getWidth() - 3 - (int)Math.ceil(getFont().getStringBounds(Integer.toString(line), gr.getFontRenderContext()).getWidth());
                }
                final String lineString = Integer.toString(line);
                g.drawString(lineString, x, y + fMetrics.getAscent());
                // The hovered number gets an underline one pixel below its baseline, as wide as
                // the number.
                if (line == fHoverLine) {
                    g.drawLine(x, y + fMetrics.getAscent() + 1, (int)(x + fMetrics.getStringBounds(lineString, g).getWidth()), y + fMetrics.getAscent() + 1);
                }
                y += fMetrics.getHeight();
            }
        }

        /**
         * Keeps the width fixed at the value computed in the constructor, while the height comes
         * from the layout.
         */
        public Dimension getPreferredSize() {
            return new Dimension(fPreferredWidth, (int)(super.getPreferredSize().getHeight()));
        }
    }

    /**
     * Puts the gutter to the west of the text pane inside one scrollable view. Viewport size and
     * scroll increments are taken from the text pane, so scrolling steps match the text.
     */
    private class Wrapper extends MJPanel implements Scrollable {
        private final SyntaxTextPane fPane;

        Wrapper(final SyntaxTextPane pane) {
            super(new BorderLayout());
            fPane = pane;
            add(new LineNumberPane(pane.getText(), pane.getFont()), BorderLayout.WEST);
            add(pane, BorderLayout.CENTER);
        }

        public Dimension getPreferredScrollableViewportSize() {
            return fPane.getPreferredScrollableViewportSize();
        }

        public int getScrollableUnitIncrement(final Rectangle visibleRectangle, final int orientation, final int direction) {
            return fPane.getScrollableUnitIncrement(visibleRectangle, orientation, direction);
        }

        public int getScrollableBlockIncrement(final Rectangle visibleRectangle, final int orientation, final int direction) {
            return fPane.getScrollableBlockIncrement(visibleRectangle, orientation, direction);
        }

        public boolean getScrollableTracksViewportWidth() {
            // Stretches to the viewport width only while the viewport is wider than the content.
            // Otherwise the preferred width is kept and the view scrolls horizontally.
            return (getParent() != null) && (getParent() instanceof JViewport) && (getParent().getWidth() > getPreferredSize().getWidth());
        }

        public boolean getScrollableTracksViewportHeight() {
            // Same rule as the width: fills the viewport height only when the content is shorter
            // than the viewport.
            return (getParent() != null) && (getParent() instanceof JViewport) && (getParent().getHeight() > getPreferredSize().getHeight());
        }
    }

    /**
     * Return the panel, not the text pane, because the pane is created later and is rewrapped on
     * every load.
     */
    public JComponent getComponent() {
        return fComponent;
    }
}
