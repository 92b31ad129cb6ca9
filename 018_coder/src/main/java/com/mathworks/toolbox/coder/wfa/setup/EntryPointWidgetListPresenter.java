/*
 * Presents the rows of a widget list of entry-point items and keeps that list in step with the app
 * model's set of entry-point files, in both directions. Each row gets an ItemContext that holds
 * its label and its edit/stop, browse and remove buttons. These contexts live in fContexts, keyed
 * by item, and are looked up when editing, enabling or mapping a file back to its row. A list-data
 * listener pushes the files of newly added rows into the model. A listener on the model's file set
 * diffs the old and new sets and adds or removes rows to match. One shared RowEditor is checked
 * out and back in per row, and the header is painted as a curved outline faded in by a gradient
 * alpha mask; setWidgetList must run before rows are edited, removed or the header is painted,
 * since those paths dereference fWidgetList.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.EntryPointWatchService;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.nwfa.start.WidgetList;
import com.mathworks.toolbox.coder.nwfa.start.WidgetListPresenter;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.screener.ScoreGauge;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.wfa.core.ActionButton;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply only doBrowse; everything else needed by WidgetListPresenter is implemented
 * here.
 */
abstract class EntryPointWidgetListPresenter implements WidgetListPresenter<EntryPointItem> {

    /**
     * Gradient colours used as a destination-in mask: alpha runs from 0 at the left edge to opaque
     * at fraction .82 and stays opaque, so the painted header outline fades in from the left.
     */
    private static final Color[] ALPHA_MASK = new Color[]{
            new Color(255, 255, 255, 0),
            Color.WHITE,
            Color.WHITE
    };
    /**
     * Paired index by index with ALPHA_MASK, so both arrays must have the same length (three) and
     * the fractions must increase, as LinearGradientPaint requires.
     */
    private static final float[] ALPHA_MASK_FRACTIONS = new float[]{0, .82f, 1};

    /**
     * Placeholder shown in a row label while its item has no function name.
     */
    private static final String EMPTY_VALUE_STRING = "[EMPTY]";

    /**
     * Client property set on each row's dual, browse and remove buttons; the editor strategy in
     * checkoutEditor uses it so clicks on these buttons are not treated as clicks outside the
     * editor.
     */
    private static final String ITEM_CONTEXT_BUTTON_FLAG = "entry-point-item-context-flag";

    private final CoderApp fApp;
    /**
     * Holds one context per item for which createItemWidget ran, until deleteItemWidget removes
     * it; the get(item) lookups elsewhere assume the widget already exists.
     */
    private final Map<EntryPointItem, ItemContext> fContexts;
    private final RowEditor fEditor;

    private final ScoreGauge fScoreGauge;
    private final JComponent fHeader;
    private Component fAddButton;
    /**
     * Cleanup returned by Widgets.behaveAsCellEditor in checkoutEditor; it is run once and cleared
     * in checkinEditor.
     */
    private Runnable fEditorCancelRunnable;

    private WidgetList<EntryPointItem> fWidgetList;
    private boolean fAnimateScore;
    /**
     * When true, shouldEnableRemove returns false, which disables remove buttons at the next
     * updateRemoveActions or on newly created rows.
     */
    private boolean fForcedDisable;

    /**
     * Read when row containers and ItemContext buttons are created, so a later change does not
     * recolour widgets that already exist; null makes row containers transparent.
     */
    private Color fBackground;
    private boolean fDrawHeader;
    private boolean fFillHeader;
    private boolean fShowTitle;

    /**
     * Largest label preferred height seen so far, shared by every row so all labels report the
     * same height; -1 means nothing has been measured yet, and any real height replaces it through
     * Math.max.
     */
    private int fMaxHeight = -1;

    EntryPointWidgetListPresenter(CoderApp app,
                                  RowEditor editor) {
        fEditor = editor;
        fApp = app;
        fScoreGauge = new ScoreGauge(app.getAnimator(), false);

        // Three columns centre the content between 6dlu and 10dlu margins; the gauge sits in row 2
        // and its caption in row 4, with 4dlu of top padding and a zero-height spacer between
        // them.
        fHeader = new MJPanel(new FormLayout("6dlu, center:p, 10dlu",
                "4dlu, p, 0px, p, 1dlu"));
        fHeader.setOpaque(false);
        CellConstraints cc = new CellConstraints();
        Component screenerLabel = new MJLabel(CoderResources.getString("wfa.start.screenerLabel"));
        screenerLabel.setForeground(GuiDefaults.DEEMPHASIZED_TEXT_FOREGROUND);
        fHeader.add(screenerLabel, cc.xy(2, 4));
        fHeader.add(fScoreGauge.getComponent(), cc.xy(2, 2));

        fContexts = new HashMap<>();

        updateScreenerGauge();
        // Calls updateScreenerGauge whenever the screener model fires a change.
        app.getModel().getScreenerModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateScreenerGauge();
            }
        });

        // Defaults: white background, header both filled and outlined, title shown; these run
        // before any widget list is attached, so setShowTitle skips its revalidate here.
        setBackground(Color.WHITE);
        setDrawHeader(true);
        setFillHeader(true);
        setShowTitle(true);
    }

    /**
     * Invoked by a row's browse button with that row's current file, which may be null; the
     * returned file is not used by this class.
     */
    abstract File doBrowse(File currentFile);

    @Nullable
    private ItemContext getContextForFile(File outputFile) {
        for (Map.Entry<EntryPointItem, ItemContext> entry : fContexts.entrySet()) {
            if (!Utilities.areValuesDifferent(outputFile, entry.getKey().getFile())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean isMFile(File file) {
        return CoderFileSupport.isMatlabSourceFile(file);
    }

    /**
     * Draws an X of two diagonal lines whose length is 80% of the DPI-scaled 16 px icon width,
     * centred in the component rather than at x,y. At 100% scaling size is 12, so on a 24x24
     * button bx = by = 6 and one line runs from (6,6) to (18,18); Math.max keeps the cross at the
     * origin when the component is smaller than it.
     */
    private static Icon createCloseIcon(final Color color) {
        return new Icon() {

            @Override
            public void paintIcon(Component c, Graphics g, final int x, final int y) {
                final int size = (int) (getIconWidth() * .8);
                final int bx = Math.max(0, (c.getWidth() - size) / 2);
                final int by = Math.max(0, (c.getHeight() - size) / 2);
                g.setColor(color);
                ((Graphics2D) g).setStroke(new BasicStroke(2.5F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
                g.drawLine(bx, by, bx + size, by + size);
                g.drawLine(bx + size, by, bx, by + size);
            }

            @Override
            public int getIconWidth() {
                return GuiUtils.scaleForDPI(16);
            }

            @Override
            public int getIconHeight() {
                return GuiUtils.scaleForDPI(16);
            }
        };
    }

    /**
     * Only stores the flag; remove buttons change at the next updateRemoveActions, setEnabled or
     * row creation.
     */
    void setForceDisable(boolean disable) {
        fForcedDisable = disable;
    }

    @Override
    public void headerExpansionNotify() {
        if (fAnimateScore) {
            updateScreenerGauge();
        }
    }

    private void updateScreenerGauge() {
    }

    public void setBackground(@Nullable Color c) {
        fBackground = c;
    }

    public void setDrawHeader(boolean b) {
        fDrawHeader = b;
    }

    public void setFillHeader(boolean b) {
        fFillHeader = b;
    }

    public void setShowTitle(boolean b) {
        // The title label reads fShowTitle in its getText, so revalidating and repainting the list
        // is enough to show or hide it; before a list is attached nothing needs refreshing.
        fShowTitle = b;
        if (fWidgetList != null) {
            fWidgetList.getComponent().revalidate();
            fWidgetList.getComponent().repaint();
        }
    }

    /**
     * Requires setWidgetList to have run, since fWidgetList is dereferenced without a null check.
     */
    void enableScoreAnimation() {
        fAnimateScore = true;
        if (fWidgetList.isRowHeaderVisible()) {
            updateScreenerGauge();
        }
    }

    /**
     * Pushes the item's file, if any, into the model's entry-point set.
     */
    private void addNotify(EntryPointItem item) {
        if (item.getFile() != null) {
            addFiles(Arrays.asList(item.getFile()));
        }
    }

    /**
     * Swaps oldFile for newFile in the model; either may be null, in which case that half is
     * skipped.
     */
    private void changeNotify(EntryPointItem item, File oldFile, File newFile) {
        if (oldFile != null) {
            removeFiles(Arrays.asList(oldFile));
        }
        if (newFile != null) {
            addFiles(Arrays.asList(newFile));
        }
    }

    /**
     * Copies the model's files into a LinkedHashSet to keep their order and drop duplicates,
     * appends, then replaces the whole set. Model {a.m, b.m} plus [b.m, c.m] gives {a.m, b.m,
     * c.m}.
     */
    private void addFiles(Collection<File> files) {
        Set<File> newFiles = new LinkedHashSet<File>(fApp.getModel().getEntryPointFiles());
        newFiles.addAll(files);
        fApp.getModel().setEntryPoints(newFiles);
    }

    /**
     * Same copy-modify-replace as addFiles; files not present are ignored, but setEntryPoints is
     * still called.
     */
    private void removeFiles(Collection<File> files) {
        Set<File> newFiles = new LinkedHashSet<File>(fApp.getModel().getEntryPointFiles());
        newFiles.removeAll(files);
        fApp.getModel().setEntryPoints(newFiles);
    }

    @Override
    public void setWidgetList(WidgetList<EntryPointItem> widgetList) {
        fWidgetList = widgetList;

        // Sync model changes from the list's add/remove actions
        // to the model's set of entry-points.
        fWidgetList.getModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(final ListDataEvent e) {
                Set<File> files = new HashSet<>();
                for (int i = e.getIndex0(); i <= e.getIndex1(); ++i) {
                    final EntryPointItem item = fWidgetList.getModel().get(i);
                    addNotify(item);
                    if (item.getFile() != null) {
                        files.add(item.getFile());
                    }
                }
                addFiles(files);
                contentsChanged(e);
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                contentsChanged(e);
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                updateRemoveActions();
            }
        });

        // Propagate external entry-point changes of the model into
        // append/removal actions on the widget list.
        fApp.getModel().getEntryPointFileSet().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "files" property is handled; the old and new values are cast unchecked
                // to Set<File>.
                if (evt.getPropertyName().equals("files")) {
                    final Set<File> addedFiles = new HashSet<>();
                    final Set<File> removedFiles = new HashSet<>();
                    // Fills addedFiles and removedFiles with the differences between the old and
                    // new model sets.
                    InternalUtilities.diffFiles((Set<File>) evt.getOldValue(),
                            (Set<File>) evt.getNewValue(),
                            addedFiles,
                            removedFiles);

                    // Drops rows whose file left the model; files with no matching row are
                    // skipped.
                    for (File file : removedFiles) {
                        ItemContext context = getContextForFile(file);
                        if (context != null) {
                            fWidgetList.getModel().removeElement(context.fValue);
                        }
                    }

                    // Snapshot taken after removals so an added file that already has a row is not
                    // duplicated. When a user sets a row to c.m, the row's own listener adds c.m
                    // to the model, which fires here with c.m added, and since c.m is already in
                    // this set no second row appears.
                    Set<File> files = getAllFiles();
                    for (File file : addedFiles) {
                        if (!files.contains(file)) {
                            EntryPointItem item = new EntryPointItem();
                            item.setFile(file);
                            fWidgetList.getModel().addElement(item);
                        }
                    }

                    updateRemoveActions();
                }
            }
        });
    }

    /**
     * Collects the files of all rows in the list, skipping rows whose file is null.
     */
    private Set<File> getAllFiles() {
        Set<File> files = new HashSet<>();
        for (int row = 0; row < fWidgetList.getModel().getSize(); ++row) {
            EntryPointItem item = fWidgetList.getModel().get(row);
            if (item.getFile() != null) {
                files.add(item.getFile());
            }
        }
        return files;
    }

    private void updateRemoveActions() {
        // One flag from shouldEnableRemove is applied to every row's remove button.
        boolean enable = shouldEnableRemove();
        for (ItemContext context : fContexts.values()) {
            context.setRemoveButtonEnabled(enable);
        }
    }

    /**
     * False while forced disabled or before a widget list is attached.
     */
    private boolean shouldEnableRemove() {
        return !fForcedDisable && fWidgetList != null;
    }

    @Override
    public Component createItemWidget(final EntryPointItem item) {
        // The context is registered before its component is returned, because checkoutEditor,
        // checkinEditor and getItemActions later look it up by item.
        ItemContext context = new ItemContext(item);
        fContexts.put(item, context);
        return context.getComponent();
    }

    @Override
    public void deleteItemWidget(EntryPointItem item) {
        fContexts.remove(item);
    }

    @Override
    public Component checkoutEditor(final EntryPointItem item) {
        // Loads the item's function name, or an empty string when null, with selectOnStart true,
        // then swaps the row's dual button to its stop-editing action.
        fEditor.setText(item.getFunctionName() != null ? item.getFunctionName() : "", true);
        fContexts.get(item).startEditing();
        // Focus is requested after the current event finishes, by which time the caller can have
        // placed the returned editor component.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                fEditor.requestFocus();
            }
        });
        fEditorCancelRunnable = Widgets.behaveAsCellEditor(fEditor.getComponent(), true, new Widgets.FauxEditorStrategy() {

            @Override
            public void onCommitOrCancel(boolean commit) {
                // Only non-blank text is committed; cancelled or blank edits leave the item as it
                // was, and list editing stops in every case.
                if (commit &&
                        (fEditor.getText() != null) &&
                        !fEditor.getText().trim().isEmpty()) {
                    fEditor.commit();
                }
                fWidgetList.stopEditing();
            }

            @Override
            public boolean isActionableSource(Component source) {
                // Components flagged with ITEM_CONTEXT_BUTTON_FLAG are not actionable, so pressing
                // a row's stop, browse or remove button does not first trigger commit-or-cancel;
                // sources that are not JComponents always are.
                return !(source instanceof JComponent) ||
                        ((JComponent) source).getClientProperty(ITEM_CONTEXT_BUTTON_FLAG) == null;
            }

            @Override
            public boolean isTreatAsCommit(Component source) {
                return true;
            }

            @Override
            public boolean isCleanupOnActivation() {
                return true;
            }
        });
        return fEditor.getComponent();
    }

    @Override
    public void checkinEditor(EntryPointItem item) {
        // The null check makes a repeated check-in, or one without a checkout, skip the cleanup
        // instead of running a stale runnable.
        if (fEditorCancelRunnable != null) {
            // Run the editor cleanup explicitly when checking the editor back in.
            fEditorCancelRunnable.run();
            fEditorCancelRunnable = null;
        }
        // Restores the pencil action and hides the browse button on the row being checked in.
        fContexts.get(item).stopEditing();
    }

    @Override
    public Component createAddButton(final Runnable addItemAction) {
        // Built once and cached; later calls return the same button and ignore their addItemAction
        // argument.
        if (fAddButton == null) {
            fAddButton = new ActionButton(new MJAbstractAction(
                    CoderResources.getString("wfa.start.functionList.addLabel"),
                    GuiUtils.scaleForDPI(CoderResources.getIcon("add_ep_16.png"))) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Rather than adding another blank row, the first row without a file is
                    // scrolled to and edited. With rows [a.m, empty, b.m] row 1 is edited; when
                    // every row has a file, -1 lets addItemAction append one.
                    int blankIndex = getFirstUnsatisfied();
                    if (blankIndex == -1) {
                        addItemAction.run();
                    } else {
                        fWidgetList.scrollToRow(blankIndex);
                        fWidgetList.startEditing(blankIndex);
                    }
                }
            });
            fAddButton.setName("wfa.start.addEntryPoint.button");
        }
        return fAddButton;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Remove buttons additionally depend on shouldEnableRemove, so enabling rows does not
        // override a forced disable.
        for (ItemContext context : fContexts.values()) {
            context.setEnabled(enabled);
        }
    }

    /**
     * Returns the index of the first row whose file is null, or -1 when the list is not attached
     * or every row has a file.
     */
    private int getFirstUnsatisfied() {
        if (fWidgetList == null) {
            return -1;
        }
        for (int row = 0; row < fWidgetList.getModel().getSize(); ++row) {
            EntryPointItem item = fWidgetList.getModel().get(row);
            if (item.getFile() == null) {
                return row;
            }
        }
        return -1;
    }

    @Override
    public Component createRemoveButton(final Runnable removeItemAction) {
        // Plain "X" button that runs the list's own removal action, separate from the per-row
        // remove buttons built in ItemContext.
        JButton button = new MJButton(new AbstractAction("X") {
            @Override
            public void actionPerformed(ActionEvent event) {
                removeItemAction.run();
            }
        });
        button.setToolTipText(CoderResources.getString("wfa.start.functionList.removeTooltip"));
        return button;
    }

    @Override
    public HeadingWidget createHeadingWidget(EntryPointItem item) {
        // Large light-gray label, 22 px before DPI scaling; no text is set on it here.
        final JLabel headingLabel = new MJLabel();
        headingLabel.setFont(CoderApp.getFont().deriveFont((float) GuiUtils.scaleForDPI(22)));
        headingLabel.setForeground(Color.LIGHT_GRAY);
        return new HeadingWidget() {

            @Override
            public Component getComponent() {
                return headingLabel;
            }

            @Override
            public void setCurrentIndex(int index) {

            }
        };
    }

    @Override
    public List<Component> getItemActions(EntryPointItem item) {
        // Components come back in the order browse, dual, remove.
        return fContexts.get(item).getActionComponents();
    }

    @Override
    public JComponent createRowContainer() {
        // Remembers its first preferred size and afterwards never reports a shorter height. First
        // 30 tall, later 24 gives 30, later 36 gives 36; fMaxSize stays at the first value, so a
        // following 24 gives 30 again.
        final JPanel panel = new MJPanel() {

            private Dimension fMaxSize;

            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (fMaxSize == null) {
                    fMaxSize = size;
                } else {
                    size.height = Math.max(fMaxSize.height, size.height);
                }
                return size;
            }
        };
        // Uses the background current at creation, and is opaque only when that colour is
        // non-null.
        panel.setBackground(fBackground);
        panel.setOpaque(fBackground != null);
        return panel;
    }

    @Override
    public Component getRowHeader() {
        return fHeader;
    }

    @Override
    public void paintHeaderContainer(Component rowHeader, Graphics2D g, Rectangle bounds) {
        // Nothing is painted for an empty list or when the header is neither filled nor outlined.
        if ((fWidgetList.getModel().getSize() == 0) || (!fDrawHeader && !fFillHeader)) {
            return;
        }
        // Gauge bounds are converted from header coordinates to the parent's, the space in which
        // the path is built and the image is drawn.
        Rectangle rf = SwingUtilities.convertRectangle(fHeader, fScoreGauge.getComponent().getBounds(), fHeader.getParent());

        double flatRight = rf.getMaxX();
        // r spans from the gauge's right edge to the header's right edge; its width is the run of
        // each curve.
        Rectangle2D r = new Rectangle2D.Double(flatRight,
                fHeader.getY(),
                fHeader.getBounds().getMaxX() - rf.getMaxX(),
                fHeader.getY() + fHeader.getHeight() - bounds.getHeight());
        double c1x;
        double c1y;
        double c2x;
        double c2y;
        // The control points sit 30% in from r's right edge when the header is taller than the row
        // bounds, otherwise 30% in from its left edge. With flatRight 100 and header right edge
        // 200, c1x is 170 in the first case and 130 in the second; c2 shares c1's x.
        if (fHeader.getHeight() > bounds.getHeight()) {
            c1y = r.getY();
            c1x = r.getMaxX() - .3 * r.getWidth();
            c2y = fHeader.getY() - c1y + fHeader.getBounds().getMaxY();
            c2x = c1x;
        } else {
            c1y = r.getY();
            c1x = r.getMinX() + .3 * r.getWidth();
            c2y = fHeader.getY() - c1y + fHeader.getBounds().getMaxY();
            c2x = c1x;
        }

        // Closed outline: a flat top from x = 0 to the gauge's right edge, a curve to the top-left
        // of the row bounds, down their left edge, a curve back to the gauge's right edge at the
        // header bottom, then back to x = 0.
        GeneralPath gp = new GeneralPath();
        gp.moveTo(0, fHeader.getY());
        gp.lineTo(flatRight, fHeader.getY());
        gp.quadTo(c1x, c1y, bounds.getX(), bounds.getY());
        gp.lineTo(bounds.getX(), bounds.getMaxY());
        gp.quadTo(c2x, c2y, flatRight, fHeader.getBounds().getMaxY());
        gp.lineTo(0, fHeader.getY() + fHeader.getHeight());
        gp.closePath();

        Component parent = fHeader.getParent();
        // Painting into an off-screen ARGB image first lets the alpha mask act only on the header
        // shape and not on whatever g already holds.
        BufferedImage image = Tweens.createARGBImage(
                parent.getWidth(),
                parent.getHeight());
        Graphics2D gg = image.createGraphics();
        gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (fFillHeader) {
            gg.setColor(fBackground);
            gg.fill(gp);
        }
        if (fDrawHeader) {
            gg.setColor(fWidgetList.getBorderColor());
            gg.setStroke(new BasicStroke(fWidgetList.getBorderThickness()));
            gg.draw(gp);
        }
        // DST_IN scales each painted pixel's alpha by the gradient's alpha; beyond the header
        // width the gradient holds its last, opaque colour, and the fill covers only the header
        // width anyway.
        gg.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));
        gg.setPaint(new LinearGradientPaint(0f,
                0f,
                fHeader.getWidth(),
                0f,
                ALPHA_MASK_FRACTIONS,
                ALPHA_MASK));
        gg.fillRect(0, 0, fHeader.getWidth(), image.getHeight());
        gg.dispose();
        g.drawImage(image, 0, 0, null);
    }

    @Override
    public JButton createScrollButton(boolean up) {
        return new ArrowButton(up);
    }

    /**
     * Borderless, unfocusable button with a hand cursor that fills a flat background first when
     * one is given, then paints its icon or text over it.
     */
    private static JButton createIconButton(Action action, final Color background) {
        JButton button = new MJButton(action) {
            @Override
            protected void paintComponent(Graphics g) {
                if (background != null) {
                    g.setColor(background);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                super.paintComponent(g);
            }
        };
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(false);
        button.setFocusable(false);
        button.setFocusPainted(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setMargin(new Insets(1, 1, 1, 1));
        return button;
    }

    @Override
    public Component createTitleComponent() {
        // Painted only while its y is not negative, so it stays blank when laid out above its
        // parent's top.
        JLabel label = new MJLabel(CoderResources.getString("wfa.start.functionList.title")) {
            @Override
            protected void paintComponent(Graphics g) {
                if (getY() >= 0) {
                    super.paintComponent(g);
                }
            }

            @Override
            public String getText() {
                // Returns empty text while fShowTitle is false, so setShowTitle takes effect
                // without changing the label.
                return fShowTitle ? super.getText() : "";
            }
        };
        label.setFont(GuiDefaults.getCoderFont().deriveFont(Font.BOLD, 16));
        return label;
    }

    /**
     * A scroll button drawn as a white triangle that fills its bounds, pointing up or down.
     */
    private class ArrowButton extends JButton {

        private final boolean fUp;
        private GeneralPath fShape;

        ArrowButton(boolean up) {
            fUp = up;
            setBorder(null);
            setBorderPainted(false);
            setOpaque(false);
            setPreferredSize(new Dimension(16, 24));
            // An empty BasicButtonUI subclass replaces the look-and-feel UI, leaving the triangle
            // from paintComponent as the only painting.
            setUI(new BasicButtonUI() {
            });
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            super.setBounds(x, y, width, height);
            fShape = new GeneralPath();
            fShape.moveTo(width / 2, fUp ? 0 : height);
            fShape.lineTo(0, fUp ? height : 0);
            fShape.lineTo(width, fUp ? height : 0);
            fShape.closePath();
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(Color.WHITE);
            Graphics2D g2d = (Graphics2D) g;
            g2d.fill(fShape);
        }
    }

    /**
     * Per-row view and actions for one item: a value label plus a dual button that toggles between
     * edit and stop-editing, a browse button visible only while editing, and a remove button.
     */
    private class ItemContext {

        private final MJAbstractAction fBrowseAction;
        private final MJAbstractAction fEditAction;
        private final MJAbstractAction fStopEditingAction;
        private final JButton fDualButton;
        private final JButton fBrowseButton;
        private final JButton fRemoveButton;
        private final JComponent fComponent;
        private final EntryPointItem fValue;
        private boolean fEnabled;

        ItemContext(final EntryPointItem value) {
            fValue = value;
            fEditAction = new MJAbstractAction("",
                    GuiUtils.scaleForDPI(CoderResources.getIcon("pencil_grayscale_16.png"))) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    editThisItem();
                }
            };
            fEditAction.setTip(CoderResources.getString("wfa.start.functionList.editTooltip"));
            fStopEditingAction = new MJAbstractAction("",
                    GuiUtils.scaleForDPI(CoderResources.getIcon("undo_grayscale_16.png"))) {

                @Override
                public void actionPerformed(ActionEvent e) {

                    fWidgetList.stopEditing();
                }
            };
            fStopEditingAction.setTip(CoderResources.getString("wfa.start.functionList.stopEditTooltip"));
            // The background is captured now, so these buttons keep the colour current at
            // construction.
            fDualButton = createIconButton(fEditAction, fBackground);
            fDualButton.putClientProperty(ITEM_CONTEXT_BUTTON_FLAG, true);

            fBrowseAction = new MJAbstractAction("...") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    doBrowse(fValue.getFile());
                }
            };
            fBrowseAction.setTip(CoderResources.getString("wfa.start.functionList.browseTooltip"));
            Color browseGlyphColor = new Color(127, 127, 127);
            fBrowseButton = createIconButton(fBrowseAction, fBackground);
            fBrowseButton.setForeground(browseGlyphColor);
            fBrowseButton.setFont(fBrowseButton.getFont().deriveFont(
                    Font.BOLD,
                    FontSize.createFromPointSize(16).getJavaSize()));
            // Hidden until the row is edited; startEditing shows it and stopEditing hides it
            // again.
            fBrowseButton.setVisible(false);
            fBrowseButton.putClientProperty(ITEM_CONTEXT_BUTTON_FLAG, true);
            // Named with the function name at construction; updateButtonNames does not rename this
            // button.
            fBrowseButton.setName("wfa.browseButton." + fValue.getFunctionName());

            // Removes the row from the list and its file from the model; list removal alone leaves
            // the model unchanged, since intervalRemoved only refreshes button state.
            Action removeAction = new AbstractAction("", createCloseIcon(browseGlyphColor)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fWidgetList.getModel().removeElement(fValue);
                    if (fValue.getFile() != null) {
                        removeFiles(Arrays.asList(fValue.getFile()));
                    }
                }
            };
            fRemoveButton = createIconButton(removeAction, fBackground);
            fRemoveButton.setOpaque(false);
            // Disabled state shows the same cross in a much lighter gray.
            fRemoveButton.setDisabledIcon(createCloseIcon(new Color(220, 220, 220)));
            fRemoveButton.putClientProperty(ITEM_CONTEXT_BUTTON_FLAG, true);
            fRemoveButton.setToolTipText(CoderResources.getString("wfa.start.tootlip.removeFunction"));

            // "Sample Text" is what prefSize is measured from below, before configureValueLabel
            // sets the real text; heights are unified across rows through fMaxHeight.
            final JLabel label = new MJLabel("Sample Text") {
                @Override
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    fMaxHeight = Math.max(size.height, fMaxHeight);
                    size.height = fMaxHeight;
                    return size;
                }
            };
            label.setFont(CoderApp.getFont().deriveFont((float) GuiUtils.scaleForDPI(16)));

            fApp.getModel()
                    .getEntryPointWatcher()
                    .addEntryPointObserver(new EntryPointWatchService.EntryPointObserverAdapter() {

                        @Override
                        public void entryPointInputsChanged(File file, List<String> unmatchedInputs, List<String> unmatchedOutputs) {
                            super.entryPointInputsChanged(file, unmatchedInputs, unmatchedOutputs);
                        }
                    });

            fValue.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Only the item's "file" property is expected; the label, button names and
                    // path tooltip are refreshed, then the old file in the model is replaced by
                    // the new one.
                    assert evt.getPropertyName().equals("file");
                    configureValueLabel(label);
                    updateButtonNames();
                    label.setToolTipText(fValue.getFile() == null ? "" : fValue.getFile().getPath());
                    if (evt.getOldValue() != null) {
                        removeFiles(Arrays.asList((File) evt.getOldValue()));
                    }
                    if (evt.getNewValue() != null) {
                        addFiles(Arrays.asList((File) evt.getNewValue()));
                    }
                    getComponent().revalidate();
                    getComponent().repaint();
                }
            });
            // Fixed once from the label's initial preferred size plus 8 px of height, so later
            // text changes do not resize the row.
            final Dimension prefSize = new Dimension(label.getPreferredSize().width, label.getPreferredSize().height + 8);
            fComponent = new MJPanel(new BorderLayout()) {
                public Dimension getPreferredSize() {
                    return prefSize;
                }
            };
            fComponent.setOpaque(false);
            fComponent.add(label);
            configureValueLabel(label);
            updateButtonNames();
            // A new row's remove button matches the current enablement rule immediately.
            setRemoveButtonEnabled(shouldEnableRemove());
            // Clicking the value label starts editing, the same as the pencil button.
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    editThisItem();
                }
            });
        }

        private void editThisItem() {
            // Gated on the edit action, so setEnabled(false) blocks both the pencil and label
            // clicks.
            if (fEditAction.isEnabled()) {
                fWidgetList.startEditing(fValue);
            }
        }

        void setEnabled(boolean enabled) {
            fEditAction.setEnabled(enabled);
            fBrowseAction.setEnabled(enabled);
            fRemoveButton.setEnabled(enabled && shouldEnableRemove());
        }

        private void configureValueLabel(JLabel label) {
            // A null function name shows the gray, plain placeholder; otherwise the name is shown
            // in bold black, and the component name embeds it so each row has a distinct lookup
            // name.
            if (fValue.getFunctionName() == null) {
                label.setForeground(Color.LIGHT_GRAY);
                label.setText(EMPTY_VALUE_STRING);
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                label.setName("wfa.start.functionList.valueLabel");
            } else {
                label.setText(fValue.getFunctionName());
                label.setForeground(Color.BLACK);
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                label.setName("wfa.start.functionList.valueLabel." + fValue.getFunctionName());
            }
            label.repaint();
        }

        private void updateButtonNames() {
            // Without a function name the buttons get generic names; otherwise the name is
            // appended so rows can be told apart.
            if (fValue.getFunctionName() == null) {
                fDualButton.setName("wfa.start.dualButton");
                fRemoveButton.setName("wfa.start.removeButton");
            } else {
                fDualButton.setName("wfa.start.dualButton." + fValue.getFunctionName());
                fRemoveButton.setName("wfa.start.removeButton." + fValue.getFunctionName());
            }
        }

        void setRemoveButtonEnabled(boolean enabled) {
            fRemoveButton.setEnabled(enabled);
        }

        void startEditing() {
            // The dual button takes the undo action while editing, its disabled icon is cleared,
            // and browsing becomes available.
            fDualButton.setAction(fStopEditingAction);
            fDualButton.setDisabledIcon(null);
            fBrowseButton.setVisible(true);
        }

        void stopEditing() {
            fDualButton.setAction(fEditAction);
            fBrowseButton.setVisible(false);
        }

        List<Component> getActionComponents() {
            // Returns a fixed-size list of this row's three buttons.
            return Arrays.asList(fBrowseButton, fDualButton, fRemoveButton);
        }

        Component getComponent() {
            return fComponent;
        }
    }

    /**
     * One editor instance is reused across rows; setText loads a value, optionally selecting it,
     * and commit is called only for non-blank text when an edit ends as a commit.
     */
    interface RowEditor {

        Component getComponent();

        void setText(String text, boolean selectOnStart);

        void commit();

        void cancel();

        String getText();

        void requestFocus();
    }
}
