/*
 * Draws a narrow strip beside an editor with one colored row per visible line, where the color
 * shows how many times that line ran. Hovering widens it into a tip view that shows the source
 * text and per-line hit counts. setModel attaches a change listener, and updateCoverage then
 * rebuilds three maps keyed by line index: hit counts, lines hit only once, and description text.
 * Painting asks the client for each non-folded one-based line, subtracts one to look up the maps,
 * and moves down one font height per line. Two Swing timers animate fStretchRatio between 0 and 1:
 * one grows it while the pointer is over the bar, and the other notices when the pointer leaves so
 * the first can shrink it again.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FontPrefs;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.CoverageRegion;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link MJPanel} subclass to draw color-coded code coverage bars,
 * representing executed vs. unexecuted lines.
 */
public class CodeCoverageBar extends MJPanel
{
    /**
     * Supplies line lookups, the shown file and layout notifications, and is fixed for the life of
     * the bar.
     */
    private final CoverageBarClient fBarClient;
    private CodeCoverageModel fCoverageModel;
    /**
     * Maps a line index to its covered count. It stays null until the first setModel, which is why
     * getPreferredSize checks for null.
     */
    private Map<Integer, Integer> fCoverageMap;
    /**
     * Holds tip text only at lines whose count differs from the line directly above.
     */
    private Map<Integer, String> fCoverageDescriptions;
    /**
     * Lines hit exactly once inside a function called more than once, painted with
     * SINGLE_HIT_COLOR whatever their count.
     */
    private Set<Integer> fSingleHits;
    /**
     * Kept so setModel can detach it from the old model before switching.
     */
    private ChangeListener fCoverageListener;

    /**
     * Reset on every paint from the bar's font, and supplies both row height and text ascent.
     */
    private FontMetrics fMetrics;

    /**
     * Non-null only while animating, which lets the mouse listener and startStretchTimer avoid
     * starting a second timer.
     */
    private Timer fStretchTimer;
    /**
     * Polls the pointer every 100 ms once stretching has begun, until the pointer is found outside
     * the bar.
     */
    private Timer fCheckTimer;
    /**
     * 0 means collapsed and 1 means fully widened; the stretch timer clamps it to that range.
     */
    private double fStretchRatio;
    /**
     * Amount added or removed per tick; it grows 8% each tick, so the motion speeds up.
     */
    private double fStretchIncrement;

    /**
     * Client property key under which the bar stores itself.
     */
    public static final String COVERAGE_BAR_PROPERTY = "coverage-bar";

    /**
     * Used only while there is coverage to show; otherwise the preferred width is 0.
     */
    private static final int COVERAGE_BAR_WIDTH = GuiUtils.scaleForDPI(6);

    // For logarithmic scaling of coverage gradient:
    private static final Color DEAD_CODE_COLOR = new Color(0x9D, 0x26, 0x23);
    /**
     * Overrides the count-based colors for lines in fSingleHits.
     */
    private static final Color SINGLE_HIT_COLOR = new Color(0xFF, 0xA0, 0x76);
    private static final Color LOW_COVERAGE_COLOR = new Color(0x7C, 0xB4, 0x7C);
    private static final Color MEDIUM_COVERAGE_COLOR = new Color(0x32, 0x96, 0x32);
    private static final Color HIGH_COVERAGE_COLOR = new Color(0x0A, 0x6E, 0x0A);

    /**
     * Adapts an EditorView to the client interface. A null showOrHide makes show/hide
     * notifications do nothing.
     */
    public CodeCoverageBar(@NotNull final EditorView editorView,
                           @NotNull Font codeFont,
                           @Nullable final Runnable showOrHide)
    {
        this(new StpCoverageBarClient(editorView.getComponent()) {
            @Override
            protected SyntaxTextPane getTextPane() {
                return editorView.getTextPane();
            }

            @Override
            public File getViewFile() {
                return editorView.getCurrentFile();
            }

            @Override
            public void showOrHideNotify() {
                if (showOrHide != null) {
                    showOrHide.run();
                }
            }

            @Override
            public void forNonFoldedLines(@NotNull final ParameterRunnable<Integer> runnable) {
                editorView.forNonFoldedLines(runnable);
            }
        }, codeFont);
    }

    public CodeCoverageBar(@NotNull final CoverageBarClient barClient,
                           final Font codeFont)
    {
        fBarClient = barClient;

        // Stores the bar under its own key so code holding only the component can reach it.
        putClientProperty(COVERAGE_BAR_PROPERTY, this);

        setName("CodeCoverageBar");
        setFont(codeFont);

        // Only a move over a collapsed, idle bar that has a model starts stretching. After that
        // the timers alone drive expansion and collapse, so further moves change nothing.
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                if (fStretchRatio == 0 && fStretchTimer == null && fCoverageModel != null) {
                    startStretchTimer();
                }
            }
        });
    }

    public boolean hasModel() {
        return fCoverageModel != null;
    }

    /**
     * A null model leaves empty maps, so nothing is colored and the preferred width drops to 0.
     */
    public void setModel(@Nullable final CodeCoverageModel model) {
        if (fCoverageModel != null) {
            fCoverageModel.removeChangeListener(fCoverageListener);
        }

        fCoverageModel = model;
        fCoverageMap = new HashMap<Integer, Integer>();
        fCoverageDescriptions = new HashMap<Integer, String>();
        fSingleHits = new HashSet<Integer>();

        if (fCoverageModel != null) {
            fCoverageListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    updateCoverage();
                }
            };
            fCoverageModel.addChangeListener(fCoverageListener);
        }

        // Rebuilds at once, so the new model shows without waiting for a change event.
        updateCoverage();
    }

    public void updateCoverage() {
        fCoverageMap.clear();
        fCoverageDescriptions.clear();
        fSingleHits.clear();

        if (fCoverageModel != null) {
            final File currentFile = fBarClient.getViewFile();
            if (currentFile != null && fCoverageModel.isEnabled()) {
                // Populate map of line number -> covered times
                for (CoverageRegion region : fCoverageModel.getCoverage(currentFile)) {
                    // Every character position of a region maps to a line, so a region spanning
                    // several lines marks them all. Where regions share a line, the last one
                    // visited sets both the count and the single-hit flag.
                    for (int i = 0; i < region.getLength(); i++) {
                        try {
                            // Positions the client cannot resolve throw BadLocationException and
                            // are skipped.
                            final int lineNum = fBarClient.getLineFromPos(region.getStartIndex() + i);
                            final int coveredTimes = region.getCoveredTimes();
                            fCoverageMap.put(lineNum, coveredTimes);
                            if (coveredTimes == 1 && region.getFcnCalls() > 1) {
                                // Hit only once although the function was called several times
                                fSingleHits.add(lineNum);
                            } else {
                                // Clearing the flag keeps it in step when a later region
                                // overwrites a line that an earlier region marked as a single hit.
                                fSingleHits.remove(lineNum);
                            }
                        } catch (BadLocationException e) { /* no-op */ }
                    }
                }

                // Populate a map of current line number -> coverage data drill-down tip text, but
                // only where the coveredTimes number changes, from the map of coverage data
                // generated above.  This special text is displayed when the coverage bar is in its
                // max (stretched) width mode.
                fCoverageDescriptions = new HashMap<Integer, String>();
                // Worked example: counts 5, 5, none, 5, 3 on indexes 0 to 4 give descriptions at
                // 0, 3 and 4. Index 3 gets one because the uncovered line between resets the
                // previous count to null.
                Integer previousCoveredTimes = null;
                for (int i = 1; i <= fBarClient.getNumLines(); i++) {
                    final Integer coveredTimes = getCoveredTimes(i - 1);
                    if (coveredTimes != null && !coveredTimes.equals(previousCoveredTimes)) {
                        // Pads the number to ten characters so the counts line up in the tip
                        // column.
                        final String coveredTimesString = String.format("%10d", coveredTimes);
                        fCoverageDescriptions.put(i - 1,
                                MessageFormat.format(CoderResources.getString("coverage.calls"),
                                                     coveredTimesString));
                    }
                    previousCoveredTimes = coveredTimes;
                }
            }
        }

        // Sent after the maps are rebuilt, so the client sees the final state when deciding
        // whether to show the bar.
        fBarClient.showOrHideNotify();

        // The preferred width depends on whether the map is empty, so layout must run again.
        revalidate();
        repaint();
    }

    /**
     * One 10 ms timer serves both directions. Each tick grows the step, then raises the ratio
     * while hovered or lowers it otherwise, and stops at 1 or 0. Worked example: from 0 the steps
     * are 0.0648, 0.07, and so on, reaching 1 after 11 ticks, about 110 ms.
     */
    private void startStretchTimer() {
        if (fStretchTimer == null) {
            fStretchIncrement = 0.06;
            fStretchTimer = new Timer(10, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fStretchIncrement *= 1.08;
                    if (isHovered()) {
                        // Starting the check timer here means collapse can still begin after this
                        // timer stops at 1.
                        startCheckTimer();
                        fStretchRatio += fStretchIncrement;
                        if (fStretchRatio >= 1) {
                            fStretchRatio = 1;
                            fStretchTimer.stop();
                            fStretchTimer = null;
                        }
                    } else {
                        fStretchRatio -= fStretchIncrement;
                        if (fStretchRatio <= 0) {
                            fStretchRatio = 0;
                            fStretchTimer.stop();
                            fStretchTimer = null;
                        }
                    }

                    // Update the view window with the new parent width
                    fBarClient.updateViewTarget();
                }
            });
            fStretchTimer.setRepeats(true);
            fStretchTimer.start();
        }
    }

    /**
     * When the pointer is found outside, it restarts the stretch timer and stops itself. The
     * stretch timer then shrinks the bar because isHovered is false. If the stretch timer is still
     * running, the restart does nothing, and the running timer reverses on its own.
     */
    private void startCheckTimer() {
        if (fCheckTimer == null) {
            fCheckTimer = new Timer(100, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!isHovered()) {
                        startStretchTimer();
                        fCheckTimer.stop();
                        fCheckTimer = null;
                    }
                }
            });
            fCheckTimer.setRepeats(true);
            fCheckTimer.start();
        }
    }

    /**
     * Reads the global pointer position instead of relying on mouse events, so it still works
     * while the pointer is outside the bar. It returns false when no pointer information is
     * available.
     */
    private boolean isHovered() {
        final PointerInfo mouseInfo = MouseInfo.getPointerInfo();
        if (mouseInfo != null) {
            final Point mousePos = mouseInfo.getLocation();
            SwingUtilities.convertPointFromScreen(mousePos, this);
            return contains(mousePos);
        }
        return false;
    }

    public double getStretchRatio() {
        return fStretchRatio;
    }


    public boolean isSingleHit(final int lineNum) {
        return fSingleHits.contains(lineNum);
    }

    public String getCoverageDescription(final int lineNum) {
        return fCoverageDescriptions.get(lineNum);
    }

    /**
     * Null means the line has no coverage data, and painting leaves such rows uncolored.
     */
    @Nullable
    public Integer getCoveredTimes(final int lineNum) {
        return fCoverageMap.get(lineNum);
    }

    /**
     * Normal Swing painting draws only the colored bar at the component's own size.
     */
    @Override
    public void paintComponent(final Graphics g) {
        paintComponent(g, getBackground(), true, getWidth(), new Rectangle(0, 0, getWidth(), getHeight()));
    }

    /**
     * With bar false it draws tip mode instead: colored rows plus source text, and the hit-count
     * descriptions once the ratio reaches 1. The caller chooses the fill width and the visible
     * rectangle used to keep descriptions on screen.
     */
    public void paintComponent(@NotNull final Graphics g, @NotNull final Color background,
                               final boolean bar, final int width, @NotNull final Rectangle visibleRect) {
        if (bar) {
            super.paintComponent(g);
        }

        // Works on a copy so the font, composite and hints do not leak into the caller's Graphics.
        // The copy is disposed at the end.
        final Graphics2D g2d = (Graphics2D) g.create();
        if (PlatformInfo.isMacintosh()) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        final Composite originalComposite = g2d.getComposite();

        g2d.setFont(FontPrefs.getCodeFont().deriveFont(Font.BOLD));
        // Row height comes from the component's font, not the bold code font used for drawing.
        fMetrics = g2d.getFontMetrics(getFont());

        // The anonymous callbacks can only capture final locals, so the running y and the widest
        // text width live in holders.
        final Holder<Integer> y = new Holder<Integer>(0);
        final Holder<Integer> textWidth = new Holder<Integer>(0);
        fBarClient.forNonFoldedLines(new ParameterRunnable<Integer>() {
            @Override
            public void run(final Integer lineNum) {
                // The client passes one-based numbers, while the maps are keyed by index.
                final int index = lineNum - 1;
                final Integer coveredTimes = getCoveredTimes(index);

                // Paint the coverage color for this line:
                if (coveredTimes != null) {
                    setColor(g2d, coveredTimes, fSingleHits.contains(index));
                    g2d.fillRect(0, y.get(), width, fMetrics.getHeight());
                }

                // If drawing the tip text vs. the bar, paint the line of source code:
                if (!bar) {
                    try {
                        // Tabs become four spaces before drawing and measuring, so the recorded
                        // width matches what is shown.
                        final String text = fBarClient.getLineText(index).replaceAll("\\t", "    ");
                        // Dead-code rows are filled with dark red, so their text is drawn in
                        // white. All other rows use black.
                        final boolean deadCode = (coveredTimes != null && (coveredTimes.intValue() == 0));

                        g2d.setColor(deadCode ? Color.WHITE : Color.BLACK);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                        g2d.drawString(text, 2, y.get() + fMetrics.getAscent());
                        // Records the widest line plus 3 pixels, so descriptions can start to the
                        // right of all the text.
                        textWidth.set((int) Math.max(
                                textWidth.get(),
                                g2d.getFontMetrics().getStringBounds(text, g2d).getWidth() + 3));
                    } catch (BadLocationException e) { /* no-op */ }
                }

                // y advances for uncolored rows too, keeping every row in step with its line.
                y.set(y.get() + fMetrics.getHeight());
            }
        });

        // If the bar has reached its maxed-out width and we've been told to draw the tip text
        // instead of the bar, continue and draw the hit-counter tips next to their corresponding
        // lines:
        if (!bar && fStretchRatio == 1) {
            // The second pass needs the final textWidth from the first, so it runs after it with y
            // reset to the top.
            y.set(0);
            fBarClient.forNonFoldedLines(new ParameterRunnable<Integer>() {
                @Override
                public void run(final Integer lineNum) {
                    final int index = lineNum - 1;

                    final String coverageDescription = getCoverageDescription(index);
                    final Integer coveredTimes = getCoveredTimes(index);
                    if (coverageDescription != null) {
                        g2d.setFont(FontPrefs.getCodeFont().deriveFont(Font.BOLD));

                        // Adjust right-hand starting x position of tip next to content if line
                        // would get cut
                        int descriptionX = textWidth.get() + 30;
                        // Measured with the bold code font set just above.
                        final int descriptionWidth = (int) g2d.getFontMetrics().getStringBounds(coverageDescription, g2d).getWidth();
                        // Worked example: visible x 0, width 400, description width 120 and text
                        // width 300 give a start of 330. Since 400 - 120 - 3 = 277 is less than
                        // 330, the description moves to 277, and a patch of the background and
                        // then the row color is painted first to cover the source text beneath it.
                        if (visibleRect.getX() + visibleRect.getWidth() - descriptionWidth - 3
                                < descriptionX) {
                            descriptionX = (int) (visibleRect.getX() + visibleRect.getWidth()
                                    - descriptionWidth - 3);
                            g2d.setComposite(originalComposite);
                            g2d.setColor(background);
                            g2d.fillRect(descriptionX, y.get(), descriptionWidth, fMetrics.getHeight());
                            setColor(g2d, coveredTimes, fSingleHits.contains(index));
                            g2d.fillRect(descriptionX, y.get(), descriptionWidth, fMetrics.getHeight());
                        }

                        // Paint tip text next to corresponding line:
                        final boolean deadCode = (coveredTimes != null && (coveredTimes.intValue() == 0));
                        g2d.setColor(deadCode ? Color.WHITE : Color.BLACK);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                        g2d.drawString(coverageDescription, descriptionX,
                                y.get() + fMetrics.getAscent());
                    }

                    y.set(y.get() + fMetrics.getHeight());
                }
            });
        }

        g2d.dispose();
    }

    /**
     * Picks the color for a line: single hits get their own color, otherwise 0 = dead code,
     * 1-10 = low, 11-1000 = medium, more than 1000 = high coverage.
     */
    private static void setColor(@NotNull final Graphics2D g2d, @NotNull final Integer coveredTimes,
                                 final boolean singleHit) {
        // The single-hit check comes first, so it wins over any count. Counts of zero or below
        // fall through to the dead-code color. The boundaries follow from the logarithm: 10 gives
        // exactly 1, so it is low, and 1000 gives exactly 3, so it is medium.
        final Color coverageColor;
        if (singleHit) {
            coverageColor = SINGLE_HIT_COLOR;
        } else if (coveredTimes > 0) {
            // Computing a log10(value) will allow the coverage to be differentiated across a very large range
            final double log = Math.log10(coveredTimes.intValue());
            if (log <= 1) {
                coverageColor = LOW_COVERAGE_COLOR;
            } else if (log <= 3) {
                coverageColor = MEDIUM_COVERAGE_COLOR;
            } else {
                coverageColor = HIGH_COVERAGE_COLOR;
            }
        } else {
            coverageColor = DEAD_CODE_COLOR;
        }

        g2d.setColor(coverageColor);
        // Forces an opaque composite, so fills fully cover what was drawn before.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
    }

    /**
     * The bar takes no horizontal space when there is no coverage. The height comes from the
     * superclass.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(
                (fCoverageMap != null && !fCoverageMap.isEmpty() ? COVERAGE_BAR_WIDTH : 0),
                (int)super.getPreferredSize().getHeight());
    }

    /**
     * Separates the bar from any particular editor by providing text lookups, the shown file,
     * notifications and iteration over visible lines.
     */
    public interface CoverageBarClient {
        void updateViewTarget();

        File getViewFile();

        void showOrHideNotify();

        /**
         * Throws for positions that cannot be resolved, and updateCoverage skips those.
         */
        int getLineFromPos(int pos) throws BadLocationException;

        int getNumLines();

        String getLineText(int lineNum) throws BadLocationException;

        /**
         * Receives one-based line numbers. Painting moves down one row per call, so lines must
         * arrive from top to bottom.
         */
        void forNonFoldedLines(@NotNull final ParameterRunnable<Integer> runnable);
    }

    /**
     * Implements the lookups over a SyntaxTextPane supplied by a subclass. When the pane is null,
     * it returns -1 for a line, 0 lines, or empty text. updateViewTarget lays out and repaints the
     * given component.
     */
    public static abstract class StpCoverageBarClient implements CoverageBarClient {
        private final Component fComponent;

        protected StpCoverageBarClient(Component component) {
            fComponent = component;
        }

        abstract protected SyntaxTextPane getTextPane();

        @Override
        public void updateViewTarget() {
            fComponent.revalidate();
            fComponent.repaint();
        }

        @Override
        public int getLineFromPos(int pos) throws BadLocationException {
            return (getTextPane() != null ? getTextPane().getLineFromPos(pos) : -1);
        }

        @Override
        public int getNumLines() {
            return (getTextPane() != null ? getTextPane().getNumLines() : 0);
        }

        @Override
        public String getLineText(int lineNum) throws BadLocationException {
            return (getTextPane() != null ? getTextPane().getLineText(lineNum) : "");
        }
    }
}
