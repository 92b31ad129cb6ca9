package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FontPrefs;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.CoverageRegion;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.matlab.MatlabTokenInfo;
import com.mathworks.widgets.text.mcode.MLexer;
import com.mathworks.widgets.text.mcode.MTokenContext;

import java.awt.AlphaComposite;
import java.awt.Color;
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
import java.awt.font.TextAttribute;
import java.text.AttributedString;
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

/**
 * Responsible for rendering a bar in the code view that's colorized to reflect
 * the coverage results for the corresponding lines of code.
 *
 */
public class CodeCoverageBar extends MJPanel {

    private final EditorView fEditorView;
    private final Runnable fShowOrHide;

    // Our model (coverage data).
    private CodeCoverageModel fCoverageModel;

    // Line number to coverage percent map. Zero-based lines.
    private Map<Integer, Double> fCoverageMap;

    // Zero-based lines to coverage description text strings.
    private Map<Integer, String> fCoverageDescriptions;

    // Zero-based lines.
    private Set<Integer> fSingleHits;
    /**
     * Zero-based lines of dead regions and of regions at their max possible hits. As with
     * fSingleHits, a line covered by several regions takes the state of the last region visited in
     * updateCoverage.
     */
    private Set<Integer> fDead;
    private Set<Integer> fMaxPossible;

    // Listen to changes in the coverage model
    private ChangeListener fCoverageListener;

    /**
     * Cached on each paint. Every row in both painting passes is this font's height tall.
     */
    private FontMetrics fMetrics;

    // Drives the stretch animation in both directions.
    private Timer fStretchTimer;

    // "Is the mouse hovering over the code bar?" checker.
    private Timer fCheckTimer;

    /**
     * 0 means the thin bar and 1 means fully stretched. The stretch timer clamps the value to that
     * range before stopping.
     */
    private double fStretchRatio;
    /**
     * Per-tick step for fStretchRatio. It is reset to 0.06 when a stretch timer starts and grows
     * by 8% each tick. Example: steps of 0.0648, 0.0700, 0.0756, ... add up to 1 after 11 ticks of
     * the 10 ms timer.
     */
    private double fStretchIncrement;

    public static final String COVERAGE_BAR_PROPERTY = "coverage-bar";

    /**
     * Constructs an empty code coverage bar for the given code view.
     * @param editorView  Parent view associated with the new bar.
     * @param font        Font of the code.
     * @param showOrHide  Used for communicating with the EditorView about whether to show or hide.
     */
    CodeCoverageBar(EditorView editorView, Font font, Runnable showOrHide) {
        fEditorView = editorView;
        fShowOrHide = showOrHide;
        // Lets code holding only the component get back to this bar through
        // getClientProperty(COVERAGE_BAR_PROPERTY).
        putClientProperty(COVERAGE_BAR_PROPERTY, this);

        setName("CodeCoverageBar");
        setFont(font);

        // Only motion events start the stretch. Nothing starts without a model, while a stretch is
        // running, or once the bar is fully stretched. The timers decide when to shrink back.
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(final MouseEvent e) {
                // When hovering over the panel, start the animation and checker timers
                if (fStretchRatio == 0 && fStretchTimer == null && fCoverageModel != null)
                    startStretchTimer();
            }
        });
    }

    /**
     * Returns whether or not this code coverage bar has an associated model.
     */
    public boolean hasModel() {
        return fCoverageModel != null;
    }

    /**
     * Sets the model for this code coverage bar, and loads the related coverage data
     * for the function file in the editor already.
     */
    public void setModel(CodeCoverageModel model) {
        // Unset old model
        if (fCoverageModel != null) {
            // Detach from the old model first so its changes no longer call updateCoverage on this
            // bar.
            fCoverageModel.removeChangeListener(fCoverageListener);
        }

        // New model
        fCoverageModel = model;

        // Tools to show coverage
        fCoverageMap = new HashMap<Integer, Double>();
        // All coverage state is replaced, so nothing from the previous model survives, even when
        // the new model is null.
        fCoverageDescriptions = new HashMap<Integer, String>();
        fSingleHits = new HashSet<Integer>();
        fDead = new HashSet<Integer>();
        fMaxPossible = new HashSet<Integer>();

        // Listen for coverage model changes
        if (model != null) {
            fCoverageListener = new ChangeListener() {
                @Override public void stateChanged(final ChangeEvent e) {
                    updateCoverage();
                }
            };
            fCoverageModel.addChangeListener(fCoverageListener);
        }

        // Runs even for a null model so the bar empties and the show/hide callback still runs.
        updateCoverage();
    }

    /**
     * Re-reads coverage from the coverage model again and updates the view.
     */
    public void updateCoverage() {
        // Get code coverage descriptions for this page and add them
        fCoverageMap.clear();
        fCoverageDescriptions.clear();
        fSingleHits.clear();
        fDead.clear();
        fMaxPossible.clear();
        if (fCoverageModel != null) {
            // Coverage is shown only for the function in the editor, and only while the model is
            // enabled. Otherwise the maps stay empty and the bar collapses to zero width.
            final Function currentFunction = fEditorView.getCurrentFunction();
            if (currentFunction != null && fCoverageModel.isEnabled()) {
                // Get coverage map
                for (final CoverageRegion coverageRegion : fCoverageModel.getCoverage(currentFunction.getFile())) {
                    // Every character offset of the region is mapped to its line, so a region
                    // spanning several lines marks each of them. For a shared line, a later region
                    // overwrites the percent and flags set by an earlier one.
                    for (int i = 0; i < coverageRegion.getLength(); i++) {
                        try {
                            // Collect coverage stats for entire file
                            final int lineNum = fEditorView.getTextPane().getLineFromPos(coverageRegion.getStartIndex() + i);
                            fCoverageMap.put(lineNum, coverageRegion.getCoveragePercent());

                            // Mark lines covered exactly once inside an enclosing region that ran
                            // more than once, unless the region has reached its max possible hits
                            if (!coverageRegion.hasMaxPossibleHits() && coverageRegion.getCoveredTimes() == 1
                                && coverageRegion.getEnclosingTimes() > 1)
                            {
                                fSingleHits.add(lineNum);
                            } else {
                                fSingleHits.remove(lineNum);
                            }

                            // Keep track of dead
                            if (coverageRegion.isDead()) {
                                fDead.add(lineNum);
                            } else {
                                fDead.remove(lineNum);
                            }

                            // Keep track of max possible hits
                            if (coverageRegion.hasMaxPossibleHits()) {
                                fMaxPossible.add(lineNum);
                            } else {
                                fMaxPossible.remove(lineNum);
                            }
                        } catch (BadLocationException e) {
                            // Coverage data no longer lines up with our text--ignore
                        }
                    }
                }

                // Get code coverage description strings
                Double prevCoverage = null;
                // Only the first run of lines above 95% is labeled complete. Later runs get an
                // empty description and so no entry.
                boolean completeShown = false;
                fCoverageDescriptions = new HashMap<Integer, String>();
                // Loop over lines in edit view and look at coverage map
                for (int i = 1; i <= fEditorView.getTextPane().getNumLines(); i++) {
                    final Double percentCoverage = getCoveragePercent(i - 1);
                    // A description is placed only where the percentage differs from the line
                    // above. A run of lines with equal coverage is labeled once, on its first
                    // line, and a line without coverage ends the run.
                    if (percentCoverage != null && percentCoverage != prevCoverage &&
                            (prevCoverage == null || percentCoverage == null || !prevCoverage.equals(percentCoverage))) {
                        // Arrived at a new coverage percentage
                        String coverageDescription = "";
                        // Dead, then max possible, then single hit take precedence over the
                        // percentage, in the same order setColor uses for the colors.
                        if (fDead.contains(i - 1)) {
                            coverageDescription = CoderResources.getString("coverage.dead");
                        } else if (fMaxPossible.contains(i - 1)) {
                            coverageDescription = CoderResources.getString("coverage.max");
                        } else if (fSingleHits.contains(i - 1)) {
                            coverageDescription = CoderResources.getString("coverage.once");
                        } else if(percentCoverage > 0.95) {
                            if (!completeShown) {
                                coverageDescription = CoderResources.getString("coverage.complete");
                                completeShown = true;
                            }
                        } else if (percentCoverage == 0.0) {
                            coverageDescription = CoderResources.getString("coverage.none");
                        } else {
                            // Anything less than 1% is just rounded up to 1%
                            int roundedPercentage = (int) Math.round(percentCoverage * 100);
                            if (roundedPercentage == 0 && percentCoverage != 0) {
                                roundedPercentage = 1;
                            }
                            coverageDescription = MessageFormat.format(
                                    CoderResources.getString("coverage.fraction"), roundedPercentage);
                        }
                        // Lines with an empty description get no entry, so getCoverageDescription
                        // returns null for them.
                        if (!coverageDescription.isEmpty())
                            fCoverageDescriptions.put(i - 1, coverageDescription);
                    }
                    prevCoverage = percentCoverage;
                }
            }
        }

        // Runs after every recompute so the editor can show or hide the bar for the new data.
        fShowOrHide.run();

        // The preferred width depends on whether fCoverageMap is empty, so layout is redone and
        // not just the painting.
        revalidate();
        repaint();
    }

    /**
     * Animates stretching or shrinking of the vertical bar while hovering over it.
     */
    private void startStretchTimer() {
        // One timer drives both directions. Each tick grows the ratio while hovered and shrinks it
        // otherwise, and the timer stops itself at 1 or 0.
        if (fStretchTimer == null) {
            fStretchIncrement = 0.06;
            fStretchTimer = new Timer(10, new ActionListener() {
                @Override public void actionPerformed(final ActionEvent e) {
                    fStretchIncrement *= 1.08; //Easing effect
                    if (isHovered()) {
                        // The hover checker is started while growing, because once this timer
                        // stops at 1 nothing else would notice the pointer leaving.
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
                    // The text pane is revalidated and repainted so whatever it lays out or draws
                    // from getStretchRatio picks up the new value.
                    if (fEditorView.getTextPane() != null) {
                        fEditorView.getTextPane().revalidate();
                        fEditorView.getTextPane().repaint();
                    }
                }
            });

            fStretchTimer.setRepeats(true);
            fStretchTimer.start();
        }
    }

    /**
     * Checks to see if we are hovering over the code coverage bar or not.
     */
    private void startCheckTimer() {
        if (fCheckTimer == null) {
            // Polls the pointer every 100 ms while stretched. On leaving it restarts the stretch
            // timer, which then shrinks the bar to 0, and stops itself.
            fCheckTimer = new Timer(100, new ActionListener() {
                @Override public void actionPerformed(final ActionEvent e) {
                    // Shrink once we've moved off of the code coverage bar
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
     * Checks if the mouse has moved over the vertical bar or not.
     */
    private boolean isHovered() {
        // Uses the global pointer position, so it works from timer callbacks that have no mouse
        // event. A null pointer info counts as not hovered.
        PointerInfo info = MouseInfo.getPointerInfo();
        if (info != null) {
            Point location = info.getLocation();
            // Converts the point to this component's coordinates in place before testing
            // containment.
            SwingUtilities.convertPointFromScreen(location, this);
            return contains(location);
        } else {
            return false;
        }
    }

    /**
     * Used for code coverage when the vertical coverage bar is expanded to
     * show coverage descriptions. 0 means the bar is showing the standard,
     * thinnest version, and 1 means the bar is showing the descriptions.
     * In between, the descriptions are being scrolled over and the rest of
     * the size is occupied by the bar.
     */
    public double getStretchRatio() {
        return fStretchRatio;
    }

    /**
     * True if the line at the 0-based <code>line</code> coverage
     * only had one execution through a block that's executed multiple times.
     */
    public boolean isSingleHit(int line) {
        return fSingleHits.contains(line);
    }

    /**
     * @return Code coverage descriptions associated with lines (0-based indices).
     */
    public String getCoverageDescription(int line) {
        return fCoverageDescriptions.get(line);
    }

    /**
     * @return % coverage (as a value between 0 and 1) for a given line of code.
     */
    public Double getCoveragePercent(int line) {
        Double percentCoverage = fCoverageMap.get(line);
        // An uncovered line holding only "end" borrows the percentage of the line directly above.
        // This applies only when there is some coverage at all.
        if (percentCoverage == null && !fCoverageMap.isEmpty()) {
            // Special case for lines that only contain "end", which
            // take the coverage of the line above
            try {
                if (fEditorView.getTextPane().getLineText(line).trim().equals("end")) {
                    percentCoverage = fCoverageMap.get(line - 1);
                }
            } catch (BadLocationException e) {
                // Ignore
            }
        }
        // Clamp to [0, 1], since labels and the alpha in setColor assume that range. Example: 1.2
        // becomes 1.0 and -0.1 becomes 0.0.
        if (percentCoverage != null && (percentCoverage < 0 || percentCoverage > 1)) {
            // We received values out of range--clamp them.
            if (percentCoverage < 0) {
                percentCoverage = 0.0;
            } else if (percentCoverage > 1) {
                percentCoverage = 1.0;
            }

        }
        return percentCoverage;
    }

    /**
     * Interleave coverage colors with text of the code file.
     */
    @Override
    public void paintComponent(final Graphics g) {
        // Bar mode: the component background plus the coverage highlights across the full width,
        // with no text.
        paintComponent(g, getBackground(), true, getWidth(), new Rectangle(0, 0, getWidth(), getHeight()));
    }

    // Render the coverage bar (including all coloring and text if specified)
    // to some graphics object. If the bar specified is false, don't render the actual
    // vertical bar.
    public void paintComponent(final Graphics g, final Color background, final boolean bar,
                               final int width, final Rectangle visibleRect) {
        // With bar false the caller's background is kept, so highlights and text are drawn over
        // whatever is already there.
        if (bar)
            super.paintComponent(g);
        // Drawing happens on a copy so font, color and composite changes do not leak into the
        // caller's Graphics. The copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D)g.create();

        if (PlatformInfo.isMacintosh()) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // Saved so the fill behind pinned descriptions uses the original composite and not a
        // coverage alpha.
        final Composite normalComposite = g2.getComposite();

        g2.setFont(getFont());
        fMetrics = g2.getFontMetrics(getFont());

        // Top of the yet-to-be-painted line
        final Holder<Integer> yTop = new Holder<Integer>(0);
        // Maxium right side of text
        final Holder<Integer> textMaxRight = new Holder<Integer>(0);

        // Draw the line highlights
        fEditorView.forNonFoldedLines(new ParameterRunnable<Integer>() {
            // lineNumber is one-based. Folded lines are skipped, so yTop advances only for rows
            // that are shown.
            public void run(final Integer lineNumber) {
                // Draw a highlight matching the line's coverage percent, if any
                final Double percentCoverage = getCoveragePercent(lineNumber - 1);
                if (percentCoverage != null) {
                    setColor(g2, percentCoverage, fSingleHits.contains(lineNumber - 1),
                            fMaxPossible.contains(lineNumber - 1), fDead.contains(lineNumber - 1));
                    g2.fillRect(0, yTop.get(), width, fMetrics.getHeight());
                }

                // Draw the line text on top of the highlights when not rendering the bar
                if (!bar) {
                    try {
                        // Get text from line and replace tabs with spaces
                        final String lineText = fEditorView.getTextPane().getLineText(lineNumber - 1).replaceAll("\\t", "    ");
                        // Green and red areas look better with white text
                        final boolean isLight = percentCoverage != null && (percentCoverage > 0.5 || percentCoverage == 0);
                        if (isLight) {
                            g2.setColor(Color.WHITE);
                        } else {
                            g2.setColor(Color.BLACK);
                        }
                        // Reset to opaque, otherwise the text would take the highlight's partial
                        // alpha.
                        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        final AttributedString strikeThrough = makeKeywordsBold(lineText, isLight);
                        // drawString places text at its baseline, so the ascent is added to the
                        // row top.
                        g2.drawString(strikeThrough.getIterator(), 2, yTop.get() + fMetrics.getAscent());

                        // For calculating the max extent of the actual text
                        textMaxRight.set((int)Math.max(textMaxRight.get(),  g2.getFontMetrics().getStringBounds(lineText, g2).getWidth() + 3));
                    } catch (final BadLocationException e) {
                        // Never mind
                    }
                }

                // Line up the next color highlighted line (whether the current
                // one was highlighted or not)
                yTop.set(yTop.get() + fMetrics.getHeight());
            }
        });

        // Now draw the coverage explanations on top when the bar's fully
        // extended out, but just add on to the current text if there is any.
        if (!bar && fStretchRatio == 1) {
            // A second pass over the same rows, so it restarts at the top. Descriptions are drawn
            // only when fully stretched and only in text mode.
            yTop.set(0);
            fEditorView.forNonFoldedLines(new ParameterRunnable<Integer>() {
                public void run(final Integer lineNumber) {
                    final String coverageDescription = getCoverageDescription(lineNumber - 1);
                    final Double percentCoverage = getCoveragePercent(lineNumber - 1);

                    // Show colored space in other areas
                    if (coverageDescription != null) { // Don't color for lines that can't be covered
                        // Descriptions use the bold text font, whose width is measured here, but
                        // the row height still comes from fMetrics.
                        g2.setFont(FontPrefs.getTextFont().deriveFont(Font.BOLD));
                        final int fullStringLength = (int) g2.getFontMetrics().getStringBounds(coverageDescription, g2).getWidth();
                        // Descriptions start 30 px past the widest code line drawn in this paint.
                        int left = textMaxRight.get() + 30;
                        // Example: a visible x of 0, width 500 and a 120 px string pin left at
                        // 377. Pinning happens only when that is less than textMaxRight + 30.
                        if (visibleRect.getX() + visibleRect.getWidth() - fullStringLength - 3 < left) {
                            // The text would hang off the side, so pin it to the right edge
                            left = (int)(visibleRect.getX() + visibleRect.getWidth() - fullStringLength - 3);
                            // Cover any past code coverage strings
                            g2.setComposite(normalComposite);
                            g2.setColor(background);
                            g2.fillRect(left, yTop.get(), fullStringLength, fMetrics.getHeight());
                            // Show the coverage color behind the text
                            setColor(g2, percentCoverage, fSingleHits.contains(lineNumber - 1),
                                    fMaxPossible.contains(lineNumber - 1), fDead.contains(lineNumber - 1));
                            g2.fillRect(left, yTop.get(), fullStringLength, fMetrics.getHeight());
                        }

                        // Green and red look better with white text
                        final boolean isLight = percentCoverage > 0.5 || percentCoverage == 0;
                        if (isLight) {
                            g2.setColor(Color.WHITE);
                        } else {
                            g2.setColor(Color.BLACK);
                        }
                        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        g2.drawString(coverageDescription, left, yTop.get() + fMetrics.getAscent());
                    }

                    // Line up the next coverage text line
                    yTop.set(yTop.get() + fMetrics.getHeight());
                }
            });
        }
        g2.dispose();
    }

    /**
     * Sets the component font on the input text and colors its keywords
     * (light blue on light-text backgrounds, blue otherwise).
     * Returned is the resulting <code>AttributedString</code>.
     */
    private AttributedString makeKeywordsBold(final String text, final boolean lightBackgroud) {
        final AttributedString boldString = new AttributedString(text);
        // An empty line gets no font attribute, because AttributedString rejects an empty
        // attribute range.
        if (text.length() > 0)
            boldString.addAttribute(TextAttribute.FONT, getFont(), 0, text.length());
        // Each line is tokenized on its own, starting from the lexer's initial state.
        final MatlabTokenInfo tokenInfo = MLexer.getInstance().tokenizeLines(
                MLexer.getInstance().getInitialTokenizerState(), text.toCharArray(), 0, text.length());
        for (int i = 0; i < tokenInfo.getNumTokens(); i++) {
            if (MTokenContext.getTokenID(tokenInfo.getToken(i)).getCategory() == MTokenContext.KEYWORDS) {
                final Color keywordBlue = lightBackgroud ? new Color(197, 252, 255) : Color.BLUE;
                // Token offsets are relative to this line and so match the AttributedString
                // indices.
                boldString.addAttribute(TextAttribute.FOREGROUND, keywordBlue, tokenInfo.getOffset(i), tokenInfo.getOffset(i) + tokenInfo.getTokenLength(i));
            }
        }
        return boldString;
    }

    /**
     * Sets color and composite for a particular coverage.
     */
    private void setColor(final Graphics2D g2, double percentCoverage,
                          boolean singleHit, boolean maxHits, boolean dead) {
        // Precedence: dead, then max hits, then single hit, then the percentage. Only partial
        // coverage is translucent. Example: 0.5 gives alpha 0.15 + 0.425 = 0.575, and any coverage
        // above 0 gets at least 0.15.
        if (dead) {
            g2.setColor(new Color(180, 180, 180));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        } else if (maxHits) {
            g2.setColor(new Color(5, 112, 9));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        } else if (singleHit) {
            g2.setColor(new Color(255, 160, 118));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        } else if (percentCoverage > 0) {
            g2.setColor(new Color(5, 112, 9));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)(0.15 + percentCoverage * 0.85)));
        } else {
            // Zero coverage is opaque.
            g2.setColor(new Color(157, 38, 35));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        }
    }

    /**
     * Returns the preferred dimensions of the code coverage bar. If no file coverage
     * data is known, we collapse the bar.
     */
    @Override
    public Dimension getPreferredSize() {
        // 6 px wide when there is coverage for the current function, otherwise 0 so the bar takes
        // no space. The map is null until setModel is first called.
        return new Dimension(fCoverageMap != null && !fCoverageMap.isEmpty() ? 6 : 0, (int)super.getPreferredSize().getHeight());
    }
}
