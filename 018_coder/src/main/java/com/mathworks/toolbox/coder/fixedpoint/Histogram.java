/*
 * Shows, in a Swing panel, a histogram of value counts keyed by bit position, with positive counts
 * above a baseline and negative counts below. The user picks a fixed-point type by dragging a
 * rounded selection across the bit columns. The constructor widens the bit range around the data
 * and the default type, fills every missing bit with a zero count, precomputes percentages, and
 * lays out the graph, the coverage and range labels, the signed check box and the reset and help
 * buttons. The inner Graph turns the signed flag, word length and fraction length into column
 * rectangles and a selection shape in updateMetrics, paints from them, and maps mouse drags back
 * to new lengths. Every change, whether from the mouse, the check box, reset or update, is
 * followed by updateMetrics and updateLabelsAndResetAction so that geometry, coverage text and the
 * reset button match the state; listeners hear of user edits and reset, while update changes state
 * without notifying them.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.desktop.HelpAction;
import com.mathworks.toolbox.coder.model.NumericType;
import com.mathworks.toolbox.coder.model.Range;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class Histogram {
    private final MJPanel fComponent;
    private final Graph fGraph;
    private final MJCheckBox fSignedCheck;

    /**
     * Listeners added through addChangeListener; each receives a ChangeEvent whose source is this
     * Histogram.
     */
    private final MulticastChangeListener fChangeListeners = new MulticastChangeListener();

    // Background:
    private final Color fBackground;

    /**
     * Defaults given to the constructor; reset restores them, and the reset action is enabled only
     * while a current value differs from its default.
     */
    private final int fDefaultWordLength;
    private final int fDefaultFractionLength;
    private final boolean fDefaultSigned;
    /**
     * True only when both count maps were empty; getCoverage then reports 100 without looking at
     * the selection.
     */
    private final boolean fNoData;
    /**
     * Set to true in the constructor, so the negative half of the plot, the baseline, the plus and
     * minus marks and the 8 px left margin are always used.
     */
    private final boolean fAnyNegative;
    /**
     * Largest single count in either map; every bar height is a count divided by this, so the
     * tallest bar fills its half of the plot.
     */
    private final int fMaxCount;
    /**
     * The sum of both totals is the denominator of every percentage.
     */
    private final int fTotalPositive;
    private final int fTotalNegative;

    /**
     * Lowest and highest bit columns shown; after the constructor every count, percent and
     * rectangle map has exactly one key per bit in this range.
     */
    private int fMinBit;
    private int fMaxBit;
    private boolean fSigned;
    /**
     * Current type; the selection spans bits from fWordLength - fFractionLength - 1 down to
     * -fFractionLength.
     */
    private int fWordLength;
    private int fFractionLength;
    /**
     * Set while the check box is changed from code, so that its item listener does not treat the
     * change as a user edit and fire again.
     */
    private boolean fSuppressItemListener;

    /**
     * Counts after normalize, covering every bit from fMinBit to fMaxBit, with zero for bits
     * without data.
     */
    private final Map<Integer, Integer> fPositiveCounts;
    private final Map<Integer, Integer> fNegativeCounts;
    /**
     * Share of all values, positive and negative, at each bit: fPositivePercents uses the positive
     * count alone, and fTotalPercents adds the negative count.
     */
    private final Map<Integer, Double> fPositivePercents;
    private final Map<Integer, Double> fTotalPercents;
    private final MJEditorPane fCoverageLabel;
    private final MJLabel fRangeLabel;
    private final MJAbstractAction fResetAction;

    private static final Color BAR_COLOR = new Color(0, 77, 0);
    private static final Color NEGATIVE_BAR_COLOR = new Color(0, 0, 77);
    /**
     * Preferred size of the whole panel, scaled for screen DPI; the panel subclass returns it
     * whatever its contents.
     */
    public static final Dimension HISTOGRAM_SIZE = new Dimension(GuiUtils.scaleForDPI(252),
                                                                 GuiUtils.scaleForDPI(185));
    private final Runnable fShowHelp;

    /**
     * Opens a sample window with counts at bits 1 and -1 in both maps and a signed 8-bit type with
     * fraction length -1.
     */
    public static void main(String [] args) throws Exception {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        Map<Integer, Integer> positive = new HashMap<Integer, Integer>();
        Map<Integer, Integer> negative = new HashMap<Integer, Integer>();

        positive.put(1, 650);
        negative.put(1, 650);
        positive.put(-1, 144);
        negative.put(-1, 144);
        show(true, 8, -1, positive, negative, null);
    }

    /**
     * Builds a Histogram with the look-and-feel control colour as background and puts it in a new
     * frame that ends the process when closed.
     */
    public static void show(final boolean defaultSigned,
                            final int defaultWordLength,
                            final int defaultFractionLength,
                            final Map<Integer,Integer> positiveCounts,
                            final Map<Integer,Integer> negativeCounts,
                            final Runnable showHelp) {
        final Histogram histogram = new Histogram(UIManager.getColor("control"), defaultSigned,
                defaultWordLength, defaultFractionLength, positiveCounts, negativeCounts, showHelp);

        final JFrame frame = new JFrame();
        frame.add(histogram.getComponent());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.show();
    }

    /**
     * The count maps are only read; their keys are bit positions and their values are counts, and
     * a null showHelp makes the help button do nothing.
     */
    public Histogram(final Color background,
                     final boolean defaultSigned,
                     final int defaultWordLength,
                     final int defaultFractionLength,
                     final Map<Integer,Integer> positiveCounts,
                     final Map<Integer,Integer> negativeCounts,
                     final Runnable showHelp) {
        fShowHelp = showHelp;
        fComponent = new MJPanel(new GridBagLayout()) {
            public Dimension getPreferredSize() {
                return HISTOGRAM_SIZE;
            }
        };
        fBackground = background;
        fComponent.setOpaque(false);

        fDefaultWordLength = defaultWordLength;
        fDefaultFractionLength = defaultFractionLength;
        fWordLength = defaultWordLength;
        fFractionLength = defaultFractionLength;
        fDefaultSigned = defaultSigned;

        fAnyNegative = true;

        fSigned = defaultSigned;

        // Determine the data range:
        final Set<Integer> range = new TreeSet<Integer>();
        range.addAll(positiveCounts.keySet());
        range.addAll(negativeCounts.keySet());

        fNoData = range.isEmpty();

        // With no data both ends start at bit 1, so the widening below still has a base.
        fMinBit = range.isEmpty() ? 1 : Collections.min(range);
        fMaxBit = range.isEmpty() ? 1 : Collections.max(range);

        // Make sure word length fits within range, even if there's no data:
        if (fMaxBit - fMinBit + 1 < fWordLength) {
            // Grows the range upward until it holds wordLength columns; for example, with no data
            // and word length 8, max goes from 1 to 8.
            fMaxBit += fWordLength - (fMaxBit - fMinBit + 1);
        }

        // Make sure the default fraction can fit:
        if (-fFractionLength <= fMinBit) {
            // Keeps at least one column below the default least significant bit, -fractionLength;
            // for example, fraction length 4 with fMinBit 1 gives fMinBit -5.
            fMinBit = -fFractionLength - 1;
        }

        // Minimums:
        fMaxBit = Math.max(12, fMaxBit);
        // Traced with main's data: keys 1 and -1 with word length 8 give the range 1 to -1, which
        // is widened to 6 to -1; the fraction check leaves it, and these floors give 12 to -4,
        // seventeen columns.
        fMinBit = Math.min(-4, fMinBit);

        // Sums feed the percentage denominator and maxima set the bar scale; max starts at 0, so
        // an empty map gives a sum and max of 0.
        final Pair<Integer, Integer> positiveSumAndMax = sumAndMax(positiveCounts.values());
        final Pair<Integer, Integer> negativeSumAndMax = sumAndMax(negativeCounts.values());

        fTotalPositive = positiveSumAndMax.getFirst();
        fTotalNegative = negativeSumAndMax.getFirst();
        fMaxCount = Math.max(negativeSumAndMax.getSecond(), positiveSumAndMax.getSecond());

        // Normalize the count maps to range from min to max bit:
        fPositiveCounts = normalize(positiveCounts, fMinBit, fMaxBit);
        fNegativeCounts = normalize(negativeCounts, fMinBit, fMaxBit);

        // Must follow the totals above because derivePercents reads fTotalPositive and
        // fTotalNegative; both maps are normalized to the same keys, so the negative lookup in
        // signed mode always finds a value.
        fPositivePercents = derivePercents(fPositiveCounts, fNegativeCounts, false);
        fTotalPercents = derivePercents(fPositiveCounts, fNegativeCounts, true);

        final GridBagConstraints constraints = new GridBagConstraints();

        // Read-only HTML pane, transparent and borderless so it reads as a label, one point
        // smaller than the default font.
        fCoverageLabel = new MJEditorPane();
        fCoverageLabel.setContentType("text/html");
        fCoverageLabel.setBorder(null);
        fCoverageLabel.setOpaque(false);
        fCoverageLabel.setEditable(false);
        fCoverageLabel.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
        fCoverageLabel.setFont(fCoverageLabel.getFont().deriveFont(fCoverageLabel.getFont().getSize() - 1.0f));

        fRangeLabel = new MJLabel();
        fRangeLabel.setFont(fRangeLabel.getFont().deriveFont(fRangeLabel.getFont().getSize() - 1.0f));

        fGraph = new Graph();
        fSignedCheck = new MJCheckBox(CoderResources.getString("f2f.check.signed"), fSigned);

        // On Mac the check box uses the small size variant; elsewhere its font is shrunk by one
        // point.
        if (PlatformInfo.isMacintosh()) {
            fSignedCheck.putClientProperty("JComponent.sizeVariant", "small");
        } else {
            fSignedCheck.setFont(fSignedCheck.getFont().deriveFont(fSignedCheck.getFont().getSize() - 1.0f));
        }
        fSignedCheck.setOpaque(false);

        // The graph cell takes all spare width and height; later rows set weighty to 0 and keep
        // their natural height.
        constraints.weighty = 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(16, 10, 3, 10);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        fComponent.add(fGraph, constraints);
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.insets = new Insets(3, 10, 3, 12);

        // The first row holds coverage text at the centre and the signed check box on the right;
        // the second row holds the supported-range label.
        final MJPanel labelPanel = new MJPanel(new BorderLayout(0, 0));
        final MJPanel labelPanel2 = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.setOpaque(false);
        labelPanel2.setOpaque(false);

        labelPanel.add(fCoverageLabel, BorderLayout.CENTER);
        labelPanel.add(fSignedCheck, BorderLayout.EAST);

        labelPanel2.add(fRangeLabel, BorderLayout.EAST);

        fComponent.add(labelPanel, constraints);

        constraints.gridy++;
        constraints.insets = new Insets(0, 10, 0, 12);
        constraints.weighty = 0;

        fComponent.add(labelPanel2, constraints);

        fResetAction = new MJAbstractAction(CoderResources.getString("f2f.histogram.reset"),
                GuiUtils.scaleForDPI(CoderResources.getIcon("undo_ts_16.png"))) {
            public void actionPerformed(ActionEvent e) {
                reset();
            }
        };

        final MJAbstractAction helpAction = new MJAbstractAction(BuiltInResources.getString("button.help"),
                HelpAction.ICON) {
            public void actionPerformed(ActionEvent e) {
                if (fShowHelp != null) {
                    fShowHelp.run();
                }
            }
        };

        // Moves each action's name into its tooltip and clears the name, so the buttons show only
        // icons; reset starts disabled because the state equals the defaults.
        fResetAction.setTip(fResetAction.getName());
        fResetAction.setName(null);
        fResetAction.setEnabled(false);
        helpAction.setTip(helpAction.getName());
        helpAction.setName(null);

        final MJPanel buttonPanelContainer = new MJPanel();
        buttonPanelContainer.setOpaque(false);

        // Off Mac both actions sit in a non-floating toolbar on the right; on Mac a right-aligned
        // row holds a reset button and the platform help button, which forwards to helpAction.
        if (!PlatformInfo.isMacintosh()) {
            buttonPanelContainer.setLayout(new BorderLayout(0, 0));
            final MJToolBar buttonPanel = new MJToolBar();
            buttonPanel.setOpaque(false);
            buttonPanel.setFloatable(false);
            final MJButton reset = new MJButton(fResetAction);
            final MJButton help = new MJButton(helpAction);
            reset.setOpaque(false);
            help.setOpaque(false);
            buttonPanel.add(reset);
            buttonPanel.add(help);
            buttonPanelContainer.add(buttonPanel, BorderLayout.EAST);
        } else {
            buttonPanelContainer.setLayout(new FlowLayout(FlowLayout.RIGHT));
            final MJHelpButton button = new MJHelpButton();
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    helpAction.actionPerformed(e);
                }
            });
            buttonPanelContainer.add(new MJButton(fResetAction));
            buttonPanelContainer.add(button);
        }

        // The button row goes below the range label; the insets object from the previous row is
        // reused and changed in place.
        constraints.gridy++;
        constraints.insets.top = 0;
        constraints.insets.bottom = 6;
        constraints.insets.right = 3;
        fComponent.add(buttonPanelContainer, constraints);

        // Runs only for user toggles: it recomputes geometry because the selection height depends
        // on fSigned, refreshes the labels, then notifies listeners.
        fSignedCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                if (!fSuppressItemListener) {
                    fSigned = fSignedCheck.isSelected();
                    fGraph.updateMetrics();
                    fGraph.revalidate();
                    fGraph.repaint();
                    updateLabelsAndResetAction();
                    fireChange();
                }
            }
        });

        // Sets the initial coverage and range text and the reset state before the panel is shown.
        updateLabelsAndResetAction();
    }

    /**
     * Restores the three defaults and syncs the check box without letting its listener fire. It
     * then rebuilds geometry and labels and notifies listeners once, even if nothing differed.
     */
    public void reset() {
        fWordLength = fDefaultWordLength;
        fFractionLength = fDefaultFractionLength;
        fSigned = fDefaultSigned;
        fSuppressItemListener = true;
        fSignedCheck.setSelected(fSigned);
        fSuppressItemListener = false;
        fGraph.updateMetrics();
        fComponent.revalidate();
        fComponent.repaint();
        updateLabelsAndResetAction();
        fireChange();
    }

    public void addChangeListener(final ChangeListener cl) {
        fChangeListeners.addChangeListener(cl);
    }

    public void removeChangeListener(final ChangeListener cl) {
        fChangeListeners.removeChangeListener(cl);
    }

    public boolean isSigned() {
        return fSigned;
    }

    public int getWordLength() {
        return fWordLength;
    }

    public int getFractionLength() {
        return fFractionLength;
    }

    /**
     * Applies a type from outside with the same refresh steps as reset but without notifying
     * listeners.
     */
    public void update(final boolean signed, final int wordLength, final int fractionLength) {
        fSigned = signed;
        fWordLength = wordLength;
        fFractionLength = fractionLength;
        fSuppressItemListener = true;
        fSignedCheck.setSelected(signed);
        fSuppressItemListener = false;
        updateLabelsAndResetAction();
        fGraph.updateMetrics();
        fGraph.revalidate();
        fGraph.repaint();
    }

    private void fireChange() {
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * Notifies only when word or fraction length differs from the values passed in, which the drag
     * handler saves before each step; the signed flag is not compared.
     */
    private void fireChange(final int originalWordLength, final int originalFractionLength) {
        if (originalWordLength != fWordLength || originalFractionLength != fFractionLength) {
            fChangeListeners.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * For each bit, divides the positive count, plus the negative count when signed is true, by
     * the total of both maps. With main's data the total is 1588, and bit 1 gives 1300/1588, about
     * 0.82, in the signed map. A zero total gives 0.0 for every bit instead of dividing.
     */
    private Map<Integer,Double> derivePercents(final Map<Integer,Integer> positiveCounts,
                                               final Map<Integer,Integer> negativeCounts,
                                               final boolean signed) {
        final int total = fTotalNegative + fTotalPositive;
        final Map<Integer,Double> percents = new TreeMap<Integer,Double>();

        for (final Map.Entry<Integer,Integer> entry : positiveCounts.entrySet()) {
            if (total == 0) {
                percents.put(entry.getKey(), 0.0);
                continue;
            }

            double total2 = entry.getValue();

            if (signed) {
                total2 += negativeCounts.get(entry.getKey());
            }

            percents.put(entry.getKey(), total2 / total);
        }

        return percents;
    }

    /**
     * Returns the sum and the largest value of counts, in that order.
     */
    private static Pair<Integer, Integer> sumAndMax(final Collection<Integer> counts) {
        int max = 0;
        int sum = 0;

        for (final Integer count : counts) {
            sum += count;
            max = Math.max(max, count);
        }

        return new Pair<Integer, Integer>(sum, max);
    }

    /**
     * Builds a sorted map with one entry for every bit from min to max, using the given count or
     * 0; keys outside the range are dropped, but the constructor's range contains every data key.
     */
    private static Map<Integer,Integer> normalize(final Map<Integer,Integer> counts,
                                                  final int min,
                                                  final int max) {
        final Map<Integer,Integer> normalized = new TreeMap<Integer,Integer>();

        for (int i = min; i <= max; i++) {
            final Integer count = counts.get(i);
            normalized.put(i, count == null ? 0 : count);
        }

        return normalized;
    }

    public Component getComponent() {
        return fComponent;
    }

    /**
     * Percentage of all values that fall in the selected bits, truncated to an int.
     */
    public int getCoverage() {
        if (fNoData) {
            return 100;
        }

        double total = 0.0;

        // Walks from the selection's top bit down to its bottom bit, clipped to the shown range.
        // Signed types add both signs at bit i; unsigned types add only positive values from bit i
        // + 1, matching the column shift used in painting, and add nothing at fMaxBit. For
        // example, with main's data, signed, word length 8 and fraction length -1, bits 8 down to
        // 1 add 1300/1588, giving 81.
        for (int i = Math.min(fMaxBit, fWordLength - fFractionLength - 1);
            i >= Math.max(-fFractionLength, fMinBit);
            i--) {
            if (fSigned) {
                total += fTotalPercents.get(i);
            } else if (i < fMaxBit) {
                total += fPositivePercents.get(i + 1);
            }
        }

        return (int) (total * 100.0);
    }

    private static double log2(final double val) {
        return Math.log(val) / Math.log(2);
    }

    /**
     * Plain decimal with up to four fraction digits; when that is longer than seven characters a
     * short scientific form is used instead, so 127 stays as written while 2147483647 switches.
     */
    private static String format(final double effectiveDouble) {
        String result = new DecimalFormat("##############################0.####").format(effectiveDouble);

        if (result.length() > 7) {
            result = GuiDefaults.configureDecimalFormat(new DecimalFormat("0.0#E0")).format(effectiveDouble);
        }

        return result;
    }

    /**
     * Takes the supported minimum and maximum from a NumericType built from the current values and
     * fills both labels through localized message patterns. It enables reset only while some value
     * differs from its default.
     */
    private void updateLabelsAndResetAction() {
        final NumericType numericType = new NumericType(fSigned, fWordLength, fFractionLength, false);
        final Range range = numericType.getSupportedRange();
        fCoverageLabel.setText(MessageFormat.format(CoderResources.getString("f2f.coverage"), getCoverage()));
        fRangeLabel.setText(MessageFormat.format(CoderResources.getString("f2f.supportedRange"),
                                   format(range.getMin().doubleValue()),
                                   format(range.getMax().doubleValue())));
        fResetAction.setEnabled(fSigned != fDefaultSigned ||
                                fWordLength != fDefaultWordLength ||
                                fFractionLength != fDefaultFractionLength);
    }

    /**
     * Chosen on mouse press from where the pointer is relative to the selection, and read on each
     * drag.
     */
    private enum DragMode {
        NONE,
        MOVE,
        RESIZE_RIGHT,
        RESIZE_LEFT;
    }

    /**
     * Paints the histogram and selection and turns drags into new lengths; its geometry fields are
     * valid only after updateMetrics, which runs on resize, after every state change, and on first
     * paint.
     */
    private class Graph extends MJPanel {
        /**
         * Column rectangle for each bit from fMinBit to fMaxBit, used both to place the selection
         * and to map mouse points to bits.
         */
        private Map<Integer, Rectangle2D> fFullBitRects;
        /**
         * Rounded selection shape, plus two outlines inset by 1 and 2 px that are drawn faintly
         * inside it.
         */
        private Shape fSelection;
        private Shape fShadow1;
        private Shape fShadow2;
        private DragMode fDragMode = DragMode.NONE;
        private double fDragStartX;
        /**
         * Pointer offset from the selection's left edge at press time; MOVE uses it so the
         * selection keeps the same grip point under the pointer.
         */
        private double fDragAnchor;
        private int fAnchorBit;
        /**
         * Repeating timer that polls the pointer while it is over a drag zone; null when not
         * running.
         */
        private Timer fHoverTimer;

        /**
         * Horizontal layout: left margin, gap after bit 0 for the decimal point, usable width and
         * per-column width.
         */
        private double fLeft;
        private double fDecimalPointSpace;
        private double fGraphWidth;
        private double fBoxWidth;
        /**
         * Vertical layout: top margin, plot height, and the height of the positive half above the
         * baseline.
         */
        private double fY;
        private double fEffectiveHeight;
        private double fPositiveHeight;

        Graph() {
            setOpaque(false);
            setName("f2f.histogram");

            addMouseListener(new MouseAdapter() {
                public void mousePressed(final MouseEvent e) {
                    requestFocus();

                    // The interior test comes first, then the two edges; a press anywhere else
                    // sets NONE, so the following drags change nothing.
                    if (isOverSelection(e.getPoint())) {
                        fDragMode = DragMode.MOVE;
                    } else if (isOverLeftMargin(e.getPoint())) {
                        fDragMode = DragMode.RESIZE_LEFT;
                    } else if (isOverRightMargin(e.getPoint())) {
                        fDragMode = DragMode.RESIZE_RIGHT;
                        fAnchorBit = -fFractionLength;
                    } else {
                        fDragMode = DragMode.NONE;
                    }

                    fDragStartX = e.getX();
                    fDragAnchor = e.getX() - fSelection.getBounds().getX();
                }

                // Ends the drag and rebuilds geometry so the selection snaps to the final column
                // boundaries.
                public void mouseReleased(final MouseEvent e) {
                    updateCursor();
                    fDragMode = DragMode.NONE;
                    updateMetrics();
                    revalidate();
                    repaint();
                }

                public void mouseClicked(final MouseEvent e) {
                    updateCursor();
                    if (e.getClickCount() == 2) {
                        // Reset:
                        reset();
                    }
                }
            });

            // Recompute the layout whenever the graph is resized:
            addComponentListener(new ComponentAdapter() {
                public void componentResized(final ComponentEvent e) {
                    updateMetrics();
                }
            });

            addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(final MouseEvent e) {
                    updateCursor();
                }

                // Saves the lengths before this step so that fireChange notifies only when the
                // step really changed them.
                public void mouseDragged(final MouseEvent e) {
                    final int wordLength = fWordLength;
                    final int fractionLength = fFractionLength;

                    if (fDragMode == DragMode.RESIZE_RIGHT) {
                        // Keeps the top bit fixed and moves the bottom bit to the column under the
                        // pointer, but only if it is not above the top bit, so word length stays
                        // at least 1. For example, bits 8 to 1 (word length 8, fraction length -1)
                        // dragged to bit -2 give fraction length 2 and word length 8 - (-1 + -2) =
                        // 11, still topped at bit 8.
                        final int decimalPosition = getBitFromRight(e.getPoint(), true);

                        if (decimalPosition != Integer.MIN_VALUE
                                && decimalPosition <= fWordLength - fFractionLength - 1) {
                            fFractionLength = -decimalPosition;
                            fWordLength -= fractionLength + decimalPosition;
                            fireChange(wordLength, fractionLength);
                        }

                        updateMetrics();
                        updateLabelsAndResetAction();
                        revalidate();
                        repaint();
                    } else if (fDragMode == DragMode.RESIZE_LEFT) {
                        // Keeps the bottom bit fixed and makes the column under the pointer the
                        // new top bit; nothing changes unless the pointer is at least 5 px left of
                        // the selection's right edge. For example, fraction length 2 with the
                        // pointer on bit 10 gives word length 10 + 2 + 1 = 13.
                        final double distanceRight = e.getX() - fSelection.getBounds().getX();

                        if (fSelection.getBounds().getWidth() - distanceRight >= 5.0) {
                            final int index = getBitFromLeft(e.getPoint(), true);

                            if (index != Integer.MIN_VALUE) {
                                fWordLength = index + fFractionLength + 1;
                                fireChange(wordLength, fractionLength);
                            }

                            updateMetrics();
                            updateLabelsAndResetAction();
                            revalidate();
                            repaint();
                        }
                    } else if (fDragMode == DragMode.MOVE) {
                        // Keeps word length and shifts the selection: the candidate rectangle
                        // follows the pointer at the offset recorded on press.
                        final Rectangle2D rect = new Rectangle2D.Double(e.getX() - fDragAnchor,
                                                                        fSelection.getBounds().getY(),
                                                                        fSelection.getBounds().getWidth(),
                                                                        fSelection.getBounds().getHeight());

                        final Point newPoint = new Point((int) rect.getX(), getHeight() / 2);

                        // If the candidate would start left of the leftmost column, the bit half a
                        // column inside its right end becomes the new bottom bit; otherwise the
                        // bit under its left edge becomes the new top bit. For example, word
                        // length 8 with the left edge over bit 5 gives fraction length 8 - 5 - 1 =
                        // 2, covering bits 5 down to -2.
                        if (rect.getX() < fFullBitRects.get(fMaxBit).getX()) {
                            final int index = getBitFromRight(new Point((int) (rect.getMaxX() - fBoxWidth / 2),
                                                                        getHeight() / 2), false);

                            if (index != Integer.MIN_VALUE) {
                                fFractionLength = -index;
                                fireChange(wordLength, fractionLength);
                            }
                        } else {
                            final int index = getBitFromLeft(newPoint, false);

                            if (index != Integer.MIN_VALUE) {
                                fFractionLength = fWordLength - index - 1;
                                fireChange(wordLength, fractionLength);
                            }
                        }

                        updateLabelsAndResetAction();
                        updateMetrics();
                        revalidate();
                        repaint();
                    }
                }
            });
        }

        /**
         * Reads the global pointer position, since timer ticks carry no mouse event, converts it
         * to this component and chooses the cursor by zone. While the pointer is over a zone the
         * hover timer keeps polling, so the default cursor returns after the pointer leaves; a
         * missing pointer position stops the timer.
         */
        private void updateCursor() {
            final PointerInfo info = MouseInfo.getPointerInfo();

            if (info != null) {
                final Point mousePoint = info.getLocation();

                if (mousePoint != null) {
                    SwingUtilities.convertPointFromScreen(mousePoint, this);

                    if (isOverSelection(mousePoint)) {
                        // Mac uses the hand cursor for moving; other platforms use the move
                        // cursor.
                        setCursor(Cursor.getPredefinedCursor(PlatformInfo.isMacintosh() ? Cursor.HAND_CURSOR : Cursor.MOVE_CURSOR));
                        startHoverTimer();
                    } else if (isOverLeftMargin(mousePoint)) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                        startHoverTimer();
                    } else if (isOverRightMargin(mousePoint)) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                        startHoverTimer();
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        stopHoverTimer();
                    }

                    return;
                }
            }

            // If we got here, something didn't work right:
            stopHoverTimer();
        }

        /**
         * Starts a repeating 5 ms poll only if none is running, so repeated calls share one timer.
         */
        private void startHoverTimer() {
            if (fHoverTimer == null) {
                fHoverTimer = new Timer(5, new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        updateCursor();
                    }
                });

                fHoverTimer.setRepeats(true);
                fHoverTimer.start();
            }
        }

        private void stopHoverTimer() {
            if (fHoverTimer != null) {
                fHoverTimer.stop();
                fHoverTimer = null;
            }
        }

        /**
         * Inside counts only when the pointer is more than 2 px from both edges on its own row,
         * which leaves the bands near the edges to the resize tests.
         */
        private boolean isOverSelection(final Point p) {
            return getXDistanceFromLeft(p, fSelection) > 2 && getXDistanceFromRight(p, fSelection) < -2;
        }

        /**
         * The left band runs from 2 px outside to 1 px inside the left edge; the right band
         * mirrors it.
         */
        private boolean isOverLeftMargin(final Point p) {
            return checkRangeInclusive(-2, 1, getXDistanceFromLeft(p, fSelection));
        }

        private boolean isOverRightMargin(final Point p) {
            return checkRangeInclusive(-1, 2, getXDistanceFromRight(p, fSelection));
        }

        /** Negative if p.x < minX. */
        private int getXDistanceFromLeft(final Point p, final Shape r) {
            // Scans right from the bounds' left edge for the first pixel the shape contains on the
            // pointer's row, which follows the rounded corners near the top and bottom. If the row
            // misses the shape, the scan stops past the bounds' x plus height and returns
            // Integer.MIN_VALUE, which fails every zone test.
            int minX = (int) r.getBounds().getX();

            while (!r.contains(new Point(minX, (int) p.getY()))) {
                if (minX > r.getBounds().getX() + r.getBounds().getHeight()) {
                    return Integer.MIN_VALUE;
                }

                minX++;
            }

            return (int) p.getX() - minX;
        }

        /** Negative if p.x < maxX. */
        private int getXDistanceFromRight(final Point p, final Shape r) {
            // Mirror of the left scan, moving leftward from the last pixel of the bounds; it
            // returns Integer.MAX_VALUE when the row misses the shape, which also fails every zone
            // test.
            int maxX = (int) (r.getBounds().getX() + r.getBounds().getWidth() - 1);

            while (!r.contains(new Point(maxX, (int) p.getY()))) {
                if (maxX < r.getBounds().getX()) {
                    return Integer.MAX_VALUE;
                }

                maxX--;
            }

            return ((int) p.getX()) - maxX;
        }

        private boolean checkRangeInclusive(final int min, final int max, final int val) {
            return val >= min && val <= max;
        }

        /**
         * Tests bits from fMinBit upward; a point inside a column resolves to that column, and
         * with increaseZone each column is stretched by 30% on its right, which adds hits only
         * past the rightmost column. Returns Integer.MIN_VALUE when nothing matches.
         */
        private int getBitFromRight(final Point p, final boolean increaseZone) {
            for (int i = fMinBit; i <= fMaxBit; i++) {
                final Rectangle2D rect = fFullBitRects.get(i);
                final Rectangle2D.Double widerRect = new Rectangle2D.Double(rect.getX(),
                                                                            rect.getY(),
                                                                            rect.getWidth() * 1.3,
                                                                            rect.getHeight());
                if (rect.contains(p) || increaseZone && widerRect.contains(p)) {
                        return i;
                    }
            }

            return Integer.MIN_VALUE;
        }

        /**
         * Tests bits from fMaxBit downward; a point inside a column resolves to that column, and
         * with increaseZone each column is stretched by 30% on its left, which adds hits only
         * before the leftmost column. Returns Integer.MIN_VALUE when nothing matches.
         */
        private int getBitFromLeft(final Point p, final boolean increaseZone) {
            for (int i = fMaxBit; i >= fMinBit; i--) {
                final Rectangle2D.Double rect = new Rectangle2D.Double(fFullBitRects.get(i).getX(),
                                                                       fFullBitRects.get(i).getY(),
                                                                       fFullBitRects.get(i).getWidth(),
                                                                       fFullBitRects.get(i).getHeight());
                final Rectangle2D.Double widerRect = new Rectangle2D.Double(fFullBitRects.get(i).getX()
                                                                            - fFullBitRects.get(i).getWidth() * 0.3,
                                                                            fFullBitRects.get(i).getY(),
                                                                            fFullBitRects.get(i).getWidth() * 1.3,
                                                                            fFullBitRects.get(i).getHeight());
                if (rect.contains(p) || increaseZone && widerRect.contains(p)) {
                        return i;
                    }
            }

            return Integer.MIN_VALUE;
        }

        /**
         * Left x of a bit's column, truncated to whole pixels; bits above fMaxBit are extrapolated
         * leftward from fLeft by whole columns, so a selection can begin off the graph. Bit -1 is
         * shifted 2 px right.
         */
        private double getLeftBitX(final int bit) {
            final double baseX = bit <= fMaxBit && bit >= fMinBit ? (int) fFullBitRects.get(bit).getX() : fLeft - fBoxWidth * (bit - fMaxBit);
            return bit == -1 ? baseX + 2 : baseX;
        }

        /**
         * Rebuilds all geometry from the current size and type. Columns run left to right from
         * fMaxBit down to fMinBit, with a 6 px gap after bit 0. For example, width 232 gives a
         * graph width of 224 and, for 17 columns, a column width of (224 - 6) / 17, about 12.8 px.
         */
        private void updateMetrics() {
            fFullBitRects = new TreeMap<Integer, Rectangle2D>();

            // Horizontal metrics:
            fLeft = fAnyNegative ? 8 : 2;
            fDecimalPointSpace = 6;
            fGraphWidth = getWidth() - fLeft;
            fBoxWidth = (fGraphWidth - fDecimalPointSpace) / (fMaxBit - fMinBit + 1);

            // Vertical metrics:
            double fullBoxWidth = 0;
            fY = 6;
            fEffectiveHeight = getHeight() - 12;
            fPositiveHeight = fAnyNegative ? fEffectiveHeight /2 : fEffectiveHeight;

            // Bits 0 and -1 get rectangles 3 px wider, and -1 starts 3 px early, so each half of
            // the decimal-point gap belongs to a neighbouring column for hit tests.
            for (int i = fMaxBit; i >= fMinBit; i--) {
                fFullBitRects.put(i, new Rectangle2D.Double(fLeft + fullBoxWidth -
                                                             (i == -1 ? fDecimalPointSpace / 2 : 0),
                                                            fY,
                                                            fBoxWidth + (i == 0 || i == -1 ? fDecimalPointSpace / 2 : 0),
                                                            fEffectiveHeight));

                fullBoxWidth += fBoxWidth;

                if (i == 0) {
                    fullBoxWidth += fDecimalPointSpace;
                }
            }

            // Leftmost and rightmost bit positions covered by the selection:
            final int left = fWordLength - fFractionLength - 1;
            // right is the least significant bit, -fractionLength; for example, word length 8 with
            // fraction length -1 gives left 8 and right 1.
            final int right = left - fWordLength + 1;

            final double leftX = getLeftBitX(left);

            double width;

            // When the bottom bit is on screen the width runs to that column's right edge, for
            // example eight columns for bits 8 to 1; otherwise it is whole columns plus 10 px when
            // the span crosses the decimal point.
            if (right >= fMinBit && right <= fMaxBit) {
                final Rectangle2D rightRect = fFullBitRects.get(right);
                width = rightRect.getX() - leftX + rightRect.getWidth();
            } else {
                width = fBoxWidth * fWordLength;

                // Leave room for the decimal point when the selection spans it:
                if (left >= 0 && right < 0) {
                    width += 10;
                }
            }

            // Trims 2 px when the selection ends at bit 0 or starts at bit -1, the two columns
            // whose rectangles reach into the decimal-point gap.
            if (right == 0 || left == -1) {
                width -= 2;
            }

            // Signed selections span both halves of the plot; unsigned ones cover only the
            // positive half above the baseline. Corners use 10 px arcs.
            fSelection = new RoundRectangle2D.Double(leftX,
                                                     fY,
                                                     width,
                                                     fSigned ? fEffectiveHeight : fPositiveHeight,
                                                     10,
                                                     10);

            final Rectangle2D selectionBounds = fSelection.getBounds();

            fShadow1 = new RoundRectangle2D.Double(selectionBounds.getX() + 1,
                                                    selectionBounds.getY() + 1,
                                                    selectionBounds.getWidth() - 2,
                                                    selectionBounds.getHeight() - 2,
                                                    10,
                                                    10);

            fShadow2 = new RoundRectangle2D.Double(selectionBounds.getX() + 2,
                                                    selectionBounds.getY() + 2,
                                                    selectionBounds.getWidth() - 4,
                                                    selectionBounds.getHeight() - 4,
                                                    10,
                                                    10);
        }

        /**
         * Drawing order matters: white selection, baseline ticks, bars, then a fading background
         * colour over everything outside the selection so bars there look dimmed, then outlines
         * and labels on top.
         */
        public void paintComponent(final Graphics g) {
            // Covers a first paint that comes before any resize event has built the geometry.
            if (fSelection == null) {
                updateMetrics();
            }

            final Graphics2D g2 = (Graphics2D) g;

            g2.setColor(new Color(0, 0, 0, 0));
            g2.fillRect(0, 0, getWidth(), getHeight());

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setColor(Color.WHITE);
            g2.fill(fSelection);

            // Draw the bit tick marks on the baseline:
            for (final Map.Entry<Integer, Rectangle2D> entry : fFullBitRects.entrySet()) {
                // Skips bit -1 because its rectangle starts inside the decimal-point gap rather
                // than at a column edge.
                if (entry.getKey() != -1) {
                    final Rectangle2D rect = entry.getValue();

                    g2.setColor(Color.LIGHT_GRAY);
                    g2.draw(new Line2D.Double(rect.getX(), fY + fPositiveHeight + 2, rect.getX(), fY + fPositiveHeight - 1.5));
                }
            }

            if (fAnyNegative) {
                g2.setColor(Color.LIGHT_GRAY);
                g2.draw(new Line2D.Double(0, fY + fPositiveHeight, getWidth(), fY + fPositiveHeight));
            }

            double xOffset = 0.0f;

            for (int i = fMaxBit; i >= fMinBit; i--) {
                // Unsigned mode draws the positive count of bit i + 1 in column i, the same shift
                // getCoverage uses, so the fMaxBit column has no positive bar; negative bars
                // always use bit i.
                final int weIncluded = fSigned ? i : i + 1;

                Double thisValueHeight = 0.0;

                if (weIncluded <= fMaxBit) {
                    // Bar height is the count as a fraction of fMaxCount, scaled to the half
                    // height minus 2 px.
                    thisValueHeight = (double) fPositiveCounts.get(weIncluded) / fMaxCount;
                }

                final Double thisValueNegativeHeight = (double) fNegativeCounts.get(i) / fMaxCount;

                final Rectangle2D rect = new Rectangle2D.Double(fLeft + xOffset,
                                                               fY + fPositiveHeight - thisValueHeight * (fPositiveHeight - 2),
                                                               fBoxWidth,
                                                               thisValueHeight * (fPositiveHeight - 2));

                g2.setColor(BAR_COLOR);
                g2.fill(rect);
                g2.setColor(Color.LIGHT_GRAY);
                g2.draw(rect);

                if (fAnyNegative) {
                    final Rectangle2D rectNegative = new Rectangle2D.Double(fLeft + xOffset,
                                                                             fY + fPositiveHeight,
                                                                             fBoxWidth,
                                                                             thisValueNegativeHeight * (fPositiveHeight - 2));

                    g2.setColor(NEGATIVE_BAR_COLOR);
                    g2.fill(rectNegative);
                    g2.setColor(Color.LIGHT_GRAY);
                    g2.draw(rectNegative);
                }

                xOffset += fBoxWidth;

                // After the bit 0 column, draws the decimal-point dot and skips the gap so the
                // following columns line up with fFullBitRects.
                if (i == 0) {
                    g2.setColor(Color.BLACK);
                    final RoundRectangle2D dot = new RoundRectangle2D.Double(xOffset + fLeft + 1, fPositiveHeight + 2, 4, 4, 4, 4);
                    g2.fill(dot);
                    xOffset += fDecimalPointSpace;
                }
            }

            // Covers everything except the bottom 14 px and the selection. It is filled with the
            // background colour fading from alpha 170 at the top to 0 at the bottom, which dims
            // bars outside the selection.
            final Area area = new Area(new Rectangle2D.Double(0, 0, getWidth(), getHeight() - 14));
            area.subtract(new Area(fSelection));

            final GradientPaint paint = new GradientPaint(0.0f, 0.0f, new Color(fBackground.getRed(),
                            fBackground.getGreen(), fBackground.getBlue(), 170),
                    0.0f, getHeight(), new Color(fBackground.getRed(), fBackground.getGreen(), fBackground.getBlue(), 0));
            g2.setPaint(paint);
            g2.fill(area);

            g2.setColor(new Color(0.6f, 0.6f, 0.6f, 1.0f));
            g2.draw(fSelection);

            g2.setColor(new Color(0.4f, 0.4f, 0.4f, 0.3f));
            g2.draw(fShadow1);

            g2.setColor(new Color(0.4f, 0.4f, 0.4f, 0.1f));
            g2.draw(fShadow2);

            // Plus and en dash marks label the positive and negative halves at the left margin.
            if (fAnyNegative) {
                g2.setColor(new Color(110, 110, 110));
                g2.drawString("+", 1.0f, (float) fPositiveHeight);
                g2.drawString("\u2013", 2, (float) (fPositiveHeight + g2.getFontMetrics().getAscent() + 3));
            }

            g2.setColor(Color.LIGHT_GRAY);
            g2.draw(new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, 10, 10));

            // Restores the default antialiasing hint on the shared Graphics after painting.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
    }
}
