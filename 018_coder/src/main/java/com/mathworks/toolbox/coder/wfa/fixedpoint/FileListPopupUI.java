/*
 * Shows each combo item as a file name over its dimmed full path, with a left icon that toggles
 * the file's inclusion in the test-file subset and a right icon that removes it through the data
 * adapter. The popup's list listeners record the mouse point and row before handing events to the
 * default handlers. Whenever the shared renderer is laid out for a row, it stores that row's icon
 * bounds in a converter that later maps the mouse point to the action under it. Releases over an
 * icon are kept from the list, so the click runs the action rather than selecting.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.plaf.LightweightComboBoxUI;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.model.TestFileSubset;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.WidePopupComboPopup;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.toolstrip.plaf.ToolstripIcons;
import com.mathworks.util.Converter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code ComboPopup} UI customized to show a multi-line, custom file item,
 * plus an option to 'toggle' the File between enabled (included in the simulation session) or
 * disabled (excluded from the simulation session).
 */
public final class FileListPopupUI extends LightweightComboBoxUI {

    /** Property on combo items to get parent popup UI */
    static final String POPUP_UI_DELEGATE = "coder-filelistpopupui";

    /** Action to remove a test-file */
    static final String FAUX_ACTION_REMOVE = "filelist-remove";

    /** Action to toggle the enabled-state of a test-file */
    static final String FAUX_ACTION_TOGGLE = "filelist-toggle-enabled";

    /** The base color of our custom {@link FauxAction action-icons} */
    private static final Color BASE_ICON_COLOR = new Color(50, 50, 50);

    /** A color for ghosting icons; lurching towards the white background of the popup's cells. */
    private static final Color GHOST_ICON_COLOR = new Color(167, 167, 167);

    /**
     * Supplies the excluded-file set read for ghost icons, tooltips and isIndexExcluded, and
     * receives toggles from the left action.
     */
    private final TestFileSubset fTestFileSubset;
    /**
     * Receives removals from the right action.
     */
    private final FixedPointDataAdapter fDataAdapter;
    /**
     * One renderer instance serves every row, so any per-row state needed after painting lives in
     * its converter map.
     */
    private final FileListCellRenderer fRenderer;
    /**
     * Toggle first, remove second; the renderer places the first in the left icon column and the
     * second in the right one.
     */
    private final List<FauxAction> fFauxActions;

    /** Outer-list mouse-point (null if outside) */
    private Point fMousePoint;

    /** Cell row the mouse is over (or -1) */
    private int fMouseRow = -1;

    FileListPopupUI(final TestFileSubset testFileSubset,
                    final FixedPointDataAdapter dataAdapter)
    {
        fTestFileSubset = testFileSubset;
        fDataAdapter = dataAdapter;

        final FauxAction toggle = createToggleFauxAction();

        // Two 16 px close icons: dark for plain rows, and white for the hovered or selected state
        // chosen by FauxAction.getIcon.
        final Icon removeIcon = GuiDefaults.createCloseIcon(16, BASE_ICON_COLOR, 2f);
        final Icon removeIconRollover = GuiDefaults.createCloseIcon(16, Color.WHITE, 2f);
        final FauxAction remove = new FauxAction(FAUX_ACTION_REMOVE, removeIcon, removeIconRollover,
                CoderResources.getString("wfa.fixedpoint.testFileCombo.removeTooltip"), true) {
            void run(final int selectedIndex, final File file) {
                fDataAdapter.removeTestFile(file);
                // Hiding and reopening the popup makes it show again straight after the item list
                // has changed.
                comboBox.hidePopup();
                comboBox.showPopup();
            }
        };
        fFauxActions = Arrays.asList(toggle, remove);

        fRenderer = new FileListCellRenderer(fFauxActions.get(0), fFauxActions.get(1));
    }


    /**
     * Return the center point of an action for the given row. The point is in screen-coordinates.
     * Returns null if the row has no action for {@code actionId}.
     */
    @Nullable
    public Point getPointForRowAction(final int row, @NotNull final String actionId) {
        // An ID that matches no action falls through to the exception below; a known ID on a row
        // that has never been laid out, and so has no converter, yields null.
        for (final FauxAction action : fFauxActions) {
            if (action.getActionId().equals(actionId)) {
                // Check given row for a point for the action.
                final ActionRectConverter rectConverter = fRenderer.getActionRectConverterForRow(row);
                final Point point = rectConverter != null ? rectConverter.pointForAction(action) : null;
                if (point != null) {
                    // The converter's point is relative to the cell, so the cell's top-left is
                    // moved to screen coordinates and added: a cell origin of (300, 520) plus an
                    // icon center of (12, 9) gives (312, 529).
                    final Point listPoint = popup.getList().indexToLocation(row);
                    SwingUtilities.convertPointToScreen(listPoint, popup.getList());
                    point.setLocation(listPoint.getX() + point.getX(), listPoint.getY() + point.getY());
                    return point;
                } else {
                    return null;
                }
            }
        }
        throw new IllegalArgumentException(String.format("Unknown action ID '%s'", actionId));
    }

    /**
     * Return <code>true</code> if this index has been excluded by the simulation-session.
     */
    public boolean isIndexExcluded(final int index) {
        // Looks the row up in the combo model, so non-File items are checked as null.
        return fTestFileSubset.getExcludedFiles().contains(fileAt(index));
    }

    /**
     * Returns the longest getAbsolutePath().length(), grab renderer width, and ask for its height.
     */
    int getMaximumItemWidth() {
        // Length is counted in characters of the absolute path, not pixels; the strict comparison
        // keeps the first of equally long paths, so lengths 10, 25, 25 pick index 1.
        int longestLengthYet = 0;
        int longestIndex = -1;
        File longestEntry = null;
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            final Object item = comboBox.getItemAt(i);
            if (item instanceof File) {
                final int length;
                if ((length = ((File)item).getAbsolutePath().length()) > longestLengthYet) {
                    longestLengthYet = length;
                    longestEntry = (File)item;
                    longestIndex = i;
                }
            }
        }

        // The chosen file is rendered as selected and focused and its preferred pixel width is
        // returned; with no File items the width is 0.
        return longestEntry != null ?
                fRenderer.getListCellRendererComponent(listBox, longestEntry, longestIndex, true, true)
                         .getPreferredSize().width :
                0;
    }

    /**
     * Builds the left action: a checkbox icon flattened into dark and white variants, plus a
     * separate ghost icon padded to 16x16 that is shown for excluded files whatever the rollover
     * or selection state.
     */
    private FauxAction createToggleFauxAction() {
        final ImageIcon baseIcon =
                GuiDefaults.flattenIcon(comboBox, ToolstripIcons.CHECKBOX_CHECKED_POPUPLIST.getIcon(),
                                        BASE_ICON_COLOR);
        final ImageIcon rolloverIcon =
                GuiDefaults.flattenIcon(comboBox, ToolstripIcons.CHECKBOX_CHECKED_POPUPLIST.getIcon(),
                                        Color.WHITE);

        final Icon ghostIcon = Widgets.padAndCenterIcon(
                ToolstripIcons.CHECKBOX_CHECK_ROLLOVER.getIcon(), 16, 16);
        return new FauxAction(FAUX_ACTION_TOGGLE, baseIcon, rolloverIcon,
                CoderResources.getString("wfa.fixedpoint.testFileCombo.enabledTooltip"),
                true) {
                    void run(final int selectedIndex, final File file) {
                        // Flips the file between included and excluded in the subset.
                        fTestFileSubset.toggleIncluded(file);
                    }

                    @Override
                    Icon getIcon(final File file, final boolean mouseOverIndex,
                                 final boolean isSelected)
                    {
                        // Excluded files always get the ghost icon; included ones fall back to the
                        // shared rollover and selection choice.
                        return !isExcluded(file) ?
                                super.getIcon(file, mouseOverIndex, isSelected) :
                                ghostIcon;
                    }

                    @Override
                    String getTooltipText(final Object value) {
                        return !isExcluded(value) ?
                                super.getTooltipText(value) :
                                CoderResources.getString("wfa.fixedpoint.testFileCombo.disabledTooltip");
                    }

                    private boolean isExcluded(final Object value) {
                        return fTestFileSubset.getExcludedFiles().contains(value);
                    }
                };
    }

    @Nullable
    public File fileAt(final int index) {
        // Reads the combo model directly; non-File elements give null.
        final Object item = comboBox.getModel().getElementAt(index);
        return item instanceof File ? (File)item : null;
    }

    private int numFiles() {
        // Counts every model element, whether it is a File or not.
        return comboBox.getModel().getSize();
    }

    @Nullable
    @SuppressWarnings("unused")
    private File getSelectedFile() {
        return (File) comboBox.getSelectedItem();
    }


    protected ComboPopup createPopup() {
        // Installs the custom popup whose list and mouse listeners drive the action handling.
        return new FileListPopup(comboBox);
    }

    @Nullable
    private Point getMousePointInCell(final int cellIndex) {
        // No point is recorded while the mouse is outside the list.
        if (fMousePoint == null) {
            return null;
        }

        // Translates the list-space mouse point into the cell's own space, which is the space the
        // icon label bounds use; for example, a mouse at (40, 130) over a cell at (0, 120) gives
        // (40, 10). A point outside this cell gives null, so only the row actually under the mouse
        // can report an action.
        final Rectangle bounds = listBox.getCellBounds(cellIndex, cellIndex);
        if (bounds != null && bounds.contains(fMousePoint)) {
            return new Point(fMousePoint.x - bounds.x, fMousePoint.y - bounds.y);
        } else {
            return null;
        }

    }

    private static FormLayout createListCellLayout() {
        // Column 2 holds the toggle icon, 4 the name, 6 the remove icon and 5 the growing filler;
        // row 2 holds the name and icons, and row 4 holds the path, which the renderer spans over
        // columns 4 and 5.
        return new FormLayout(
                // cols
                // padding, toggle icon, gap, text, filler, remove icon, padding
                "4dlu, left:d, 6dlu, left:d, 4dlu:grow, right:d, 4dlu",
                // rows
                // padding, name and icons, gap, path, padding
                "1dlu, center:p:grow, 0dlu, p:grow, 1dlu");
    }


    /**
     * Custom popup used by {@link FileListPopupUI}.
     */
    private class FileListPopup extends WidePopupComboPopup {

        /**
         * Shared handler that updates the outer UI's mouse state; the wrapping listeners below
         * call it before the default list handlers, so the state is current when those run.
         */
        private final MouseAdapter fMouseAdapter;

        FileListPopup(final JComboBox comboBox) {
            super(comboBox, 400);
            fMouseAdapter = new MouseAdapter() {

                // Additionally listen for move
                public void mouseMoved(final MouseEvent mouseEvent) {
                    // Broadcast where the mouse is for our cell renderers
                    fMousePoint = list.getMousePosition();
                    // locationToIndex gives the nearest row, so below the last cell this still
                    // names the last row; the bounds check in getMousePointInCell stops an action
                    // from being reported there.
                    fMouseRow = list.locationToIndex(mouseEvent.getPoint());
                    // Repainting renders every row again with the new rollover row, and each
                    // layout refreshes that row's converter.
                    list.repaint();

                    // Show a hand cursor over an action
                    final int index = list.locationToIndex(mouseEvent.getPoint());
                    final boolean actionAtIndex = fRenderer.isMouseOverAction(index);
                    // isMouseOverAction needs the stored converter for the row, which exists only
                    // once that row has been laid out.
                    list.setCursor(index != -1 && actionAtIndex ?
                            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) :
                            Cursor.getDefaultCursor());
                }

                public void mouseReleased(final MouseEvent mouseEvent) {
                    // Presses and releases refresh the mouse state first, so a click acts on the
                    // current point even without a preceding move.
                    mouseMoved(mouseEvent);
                }

                public void mousePressed(final MouseEvent mouseEvent) {
                    mouseMoved(mouseEvent);
                }

                // While this can be entered/exited mid-drag, these should all go stale once
                // the mouse is released; so should be fine.
                public void mouseEntered(final MouseEvent mouseEvent) {
                    mouseMoved(mouseEvent);
                }

                public void mouseExited(final MouseEvent mouseExited) {
                    // Clearing both makes every converter return null and removes the rollover
                    // look.
                    fMousePoint = null;
                    fMouseRow = -1;
                    list.repaint();
                }

                public void mouseClicked(final MouseEvent mouseEvent) {
                    // Runs the action under the mouse, if there is one; clicks elsewhere do
                    // nothing here and are left to the default handler.
                    fRenderer.fireActionIfNeeded();
                }
            };
        }

        protected JList createList() {
            return new MJList(comboBox.getModel()) {

                // Keep the selection's generic data renderer out
                public void setCellRenderer(final ListCellRenderer renderer) {
                    // Once a FileListCellRenderer is installed, any later renderer passed in, such
                    // as the combo box's own, is ignored.
                    if (getCellRenderer() == null ||
                        !(getCellRenderer() instanceof FileListCellRenderer))
                    {
                        super.setCellRenderer(renderer);
                    }
                }

                // Custom tooltips for custom cells
                public String getToolTipText(final MouseEvent mouseEvent) {
                    // Tooltips use the same converter lookup as the cursor: an icon's tooltip when
                    // the mouse is over one, otherwise the absolute path of a File item, otherwise
                    // the default.
                    final int index = list.locationToIndex(mouseEvent.getPoint());
                    final boolean actionAtIndex = fRenderer.isMouseOverAction(index);
                    if (index != -1 && actionAtIndex) {
                        final FauxAction action = fRenderer.getMouseOverAction(index);
                        return action.getTooltipText(list.getModel().getElementAt(index));
                    } else {
                        final Object element = list.getModel().getElementAt(index);
                        return element instanceof File ? ((File)element).getAbsolutePath()
                                                       : super.getToolTipText(mouseEvent);
                    }
                }

            };
        }


        protected void configureList() {
            // The superclass installs its usual renderer first; the override in createList still
            // accepts ours afterwards because the installed one is not a FileListCellRenderer.
            super.configureList();

            // Add the 'parent' UI so renderers can get it (a slight hack)
            list.putClientProperty(POPUP_UI_DELEGATE, FileListPopupUI.this);

            // Custom renderer for cells
            list.setCellRenderer(fRenderer);
        }


        protected MouseListener createListMouseListener() {
            // Wraps the default listener so the shared adapter always runs first.
            final MouseListener innerMouseListener = super.createListMouseListener();

            return new MouseListener() {

                public void mouseClicked(final MouseEvent mouseEvent) {
                    // The action fires from mouseClicked, which follows the release, so it sees
                    // the state the release call just set.
                    fMouseAdapter.mouseClicked(mouseEvent);
                    innerMouseListener.mouseClicked(mouseEvent);
                }

                public void mousePressed(final MouseEvent mouseEvent) {
                    fMouseAdapter.mousePressed(mouseEvent);
                    innerMouseListener.mousePressed(mouseEvent);
                }

                public void mouseReleased(final MouseEvent mouseEvent) {
                    fMouseAdapter.mouseReleased(mouseEvent);
                    /*
                     * If not over an action, let the list handle any selection(s). Otherwise the
                     * release is not passed on to the list.
                     */
                    if (!fRenderer.isMouseOverAction()) {
                        // Passing the release on would let the default popup handler select the
                        // row and close the popup.
                        innerMouseListener.mouseReleased(mouseEvent);
                    }
                }

                public void mouseEntered(final MouseEvent mouseEvent) {
                    fMouseAdapter.mouseEntered(mouseEvent);
                    innerMouseListener.mouseEntered(mouseEvent);
                }

                public void mouseExited(final MouseEvent mouseEvent) {
                    fMouseAdapter.mouseExited(mouseEvent);
                    innerMouseListener.mouseExited(mouseEvent);
                }

            };
        }

        protected MouseMotionListener createListMouseMotionListener() {
            // Motion is wrapped the same way, so hover tracking runs before the default handler.
            final MouseMotionListener innerMouseMotionListener = super.createListMouseMotionListener();

            return new MouseMotionListener() {

                public void mouseDragged(final MouseEvent mouseEvent) {
                    // MouseAdapter leaves mouseDragged empty, so drags update no hover state here.
                    fMouseAdapter.mouseDragged(mouseEvent);
                    innerMouseMotionListener.mouseDragged(mouseEvent);
                }

                public void mouseMoved(final MouseEvent mouseEvent) {
                    fMouseAdapter.mouseMoved(mouseEvent);
                    innerMouseMotionListener.mouseMoved(mouseEvent);
                }

            };
        }

    }



    /** Renders stuff inside each popup-item's cell. */
    private class FileListCellRenderer extends MJPanel implements ListCellRenderer<Object> {

        /**
         * Maps a row index to the converter captured when that row was last laid out; each new
         * layout of a row replaces its entry.
         */
        private final Map<Integer, ActionRectConverter> fMouseOverConverters;
        /**
         * Kept in the same order as the actions passed in, so index i here matches index i of a
         * converter's captured bounds.
         */
        private final List<FauxActionLabel> fActionComponents;
        private final JLabel fMainLabel;
        private final JLabel fFileLabel;

        /**
         * The row most recently passed to getListCellRendererComponent, or -1 before the first
         * call; setBounds uses it to know which row it is laying out.
         */
        private int fRenderingIndex = -1;


        FileListCellRenderer(final FauxAction fauxActionA, final FauxAction fauxActionB) {
            super(createListCellLayout());

            fMouseOverConverters = new TreeMap<>();

            fMainLabel = new MJLabel();

            final CellConstraints cc = new CellConstraints();
            add(fMainLabel, cc.xy(4, 2));

            final FauxActionLabel actionLabA = new FauxActionLabel(fauxActionA);
            final FauxActionLabel actionLabB = new FauxActionLabel(fauxActionB);

            fActionComponents = Arrays.asList(actionLabA, actionLabB);
            add(actionLabA, cc.xy(2, 2));
            add(actionLabB, cc.xy(6, 2));

            fFileLabel = Widgets.convertToEndBiasedLabel(new MJLabel());
            // Indented 10 px within the name column and set in italics.
            fFileLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            fFileLabel.setFont(fFileLabel.getFont().deriveFont(Font.ITALIC));
            add(fFileLabel, cc.xyw(4, 4, 2));
        }

        boolean isMouseOverAction() {
            // Uses the last recorded mouse row, which is what the release and click handlers need.
            return isMouseOverAction(fMouseRow);
        }

        boolean isMouseOverAction(final int rowIndex) {
            // True only if the row has a converter and the mouse point lies inside that row's cell
            // and inside one of its captured icon bounds.
            return fMouseOverConverters.containsKey(rowIndex) &&
                   fMouseOverConverters.get(rowIndex).convert(rowIndex) != null;
        }

        FauxAction getMouseOverAction(final int rowIndex) {
            // Null when the row has no converter or the mouse is over no icon.
            return fMouseOverConverters.containsKey(rowIndex) ? fMouseOverConverters.get(
                    rowIndex).convert(rowIndex) : null;
        }

        void fireActionIfNeeded() {
            if (isMouseOverAction()) {
                // Runs the action with the current row and its model file, which is null for
                // non-File items.
                fMouseOverConverters.get(fMouseRow).convert(fMouseRow).run(fMouseRow,
                        fileAt(fMouseRow));
            }
        }

        @Nullable
        ActionRectConverter getActionRectConverterForRow(final int rowIndex) {
            return fMouseOverConverters.get(rowIndex);
        }

        // Listen for this early, before render calls paint, and convert the now-current mouse
        // point to this index-cell so the sub-components can get whether they are roll-over'd
        // in their called paint
        public void setBounds(final int x,
                              final int y,
                              final int width,
                              final int height)
        {
            // Bounds are set first; the icon labels still carry their bounds from the previous
            // layout, and those are what get captured.
            super.setBounds(x, y, width, height);

            // Nothing is captured before the first render call, or while fActionComponents is
            // still unassigned during construction.
            if (fRenderingIndex == -1 || fActionComponents == null) {
                return;
            }

            // getBounds returns copies, so this snapshot keeps its values even after later layouts
            // move the labels.
            final List<Rectangle> additionalBounds = new ArrayList<>(fActionComponents.size());
            for (final FauxActionLabel actionLabel : fActionComponents) {
                additionalBounds.add(actionLabel.getBounds());
            }

            fMouseOverConverters.put(fRenderingIndex, new ActionRectConverter() {
                @Override
                public FauxAction convert(final Integer input) {
                    // Allow sub-actions to check if they are tracking the mouse
                    final Point point = getMousePointInCell(input);
                    // Null means the mouse is outside this row's cell; otherwise the first
                    // captured icon rectangle that holds the point decides the action.
                    if (point != null) {
                        for (int i = 0; i < additionalBounds.size(); i++) {
                            // Tell this action if the mouse-point is over it
                            if (additionalBounds.get(i).contains(point)) {
                                return fActionComponents.get(i).getFauxAction();
                            }
                        }
                    }
                    return null;
                }

                @Override
                @Nullable
                public Point pointForAction(@NotNull final FauxAction action) {
                    // Unlike convert, this reads the labels' live bounds, so it reflects the
                    // latest layout; for example, bounds of (4, 3, 16, 16) give a center of (12,
                    // 11) in cell coordinates.
                    for (final FauxActionLabel actionLabel : fActionComponents) {
                        if (actionLabel.getFauxAction().equals(action)) {
                            final Rectangle rect = actionLabel.getBounds();
                            return new Point((int)rect.getCenterX(), (int)rect.getCenterY());
                        }
                    }
                    return null;
                }
            });
        }

        public Component getListCellRendererComponent(final JList<?> jList,
                                                      final Object fileObj,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus)
        {
            // Recorded before anything else so that the setBounds call that follows for this row
            // stores its converter under the right index.
            fRenderingIndex = index;

            final Color backgroundColor;
            final Color textColor;
            if (isSelected) {
                backgroundColor = jList.getSelectionBackground();
                textColor = jList.getSelectionForeground();
            } else {
                backgroundColor = jList.getBackground();
                textColor = jList.getForeground();
            }

            fMainLabel.setForeground(textColor);
            fFileLabel.setBackground(backgroundColor);

            setForeground(textColor);
            setBackground(backgroundColor);


            // Unselected path text is shifted 20% from the main text color to look subdued;
            // selected rows use the selection color unchanged.
            fFileLabel.setForeground(isSelected ? textColor :
                    GuiDefaults.brightenOrDarken(textColor, .2f));

            if (fileObj instanceof File) {
                final File file = (File) fileObj;

                // Update the index-dependent icons
                final boolean isRollover = fMouseRow == index;
                for (final FauxActionLabel actionLabel : fActionComponents) {
                    // Tell each action label whether this row is rolled over.
                    actionLabel.updateLabel(file, isRollover, isSelected);
                }

                /* Update the label */
                // Main label: Just the simple filename
                fMainLabel.setText(file.getName());
                // Then the full path, trimmed to fit.
                fFileLabel.setText(GuiDefaults.trimToLength(file.getAbsolutePath(),
                        fFileLabel.getFontMetrics(fFileLabel.getFont()), /* max width px */ 600,
                        /* vertical */ false));
                fFileLabel.setVisible(true);

            } else {
                // Non-File items show only their text, and the path row is hidden.
                fMainLabel.setText(fileObj.toString());
                fFileLabel.setVisible(false);
            }

            // The same panel is returned for every row, so all per-row state has to be set above
            // on each call.
            return this;
        }

    }


    /**
     * Actions which may appear at the start and end, or whichever far edges, of each popup list
     * item's cell. These correspond directly to the {@link FauxActionLabel} and its {@link
     * Rectangle bounds} in each displayed popup-cell by index.
     */
    private static abstract class FauxAction {

        private final String fActionId;
        private final Icon fIcon;
        private final Icon fRolloverIcon;
        private final String fTooltipText;
        /**
         * When false, the icon appears only on the row under the mouse; both actions here pass
         * true.
         */
        private final boolean fShowNonRollover;

        FauxAction(final String actionId,
                   final Icon icon,
                   @Nullable final Icon rolloverSelectedIcon,
                   final String tooltipText,
                   final boolean showNonRollover)
        {
            fActionId = actionId;
            fIcon = icon;
            fRolloverIcon = rolloverSelectedIcon;
            fTooltipText = tooltipText;
            fShowNonRollover = showNonRollover;
        }

        @NotNull
        String getActionId() {
            return fActionId;
        }

        Icon getIcon(final File file,
                     final boolean mouseOverThisIndex,
                     final boolean isSelected)
        {
            // The rollover icon is used when the mouse is over the row, or when the row is
            // selected and a rollover icon exists; a row that is selected but not hovered, with no
            // rollover icon, still gets the base icon.
            return !mouseOverThisIndex && (!isSelected || fRolloverIcon == null) ? fIcon
                                                                                 : fRolloverIcon;
        }

        boolean isShowNonRollover() {
            return fShowNonRollover;
        }

        String getTooltipText(final Object value) {
            return fTooltipText;
        }

        /**
         * Called from fireActionIfNeeded with the clicked row and its file.
         */
        abstract void run(int selectedIndex, File file);
    }


    /** Cell displayer for each {@link FauxAction}. */
    private static class FauxActionLabel extends MJLabel {

        private final FauxAction fFauxAction;

        FauxActionLabel(@NotNull final FauxAction fauxAction) {
            super();
            fFauxAction = fauxAction;
        }

        void updateLabel(@Nullable final File file,
                         final boolean mouseOverThisIndex,
                         final boolean isSelected)
        {
            if (file != null) {
                // A null file leaves the previous icon in place but hides the label.
                setIcon(fFauxAction.getIcon(file, mouseOverThisIndex, isSelected));
            }
            setVisible(file != null && (mouseOverThisIndex || fFauxAction.isShowNonRollover()));
        }

        FauxAction getFauxAction() {
            return fFauxAction;
        }

    }


    /** Maps a row to the action under the mouse, and an action to its center point in the cell. */
    private interface ActionRectConverter extends Converter<Integer, FauxAction> {

        /**
         * Returns the action's center in cell coordinates, or null if the action is not one of
         * this renderer's labels.
         */
        @Nullable
        Point pointForAction(@NotNull FauxAction action);

    }


    /**
     * Context giving access to the test-file subset and the data adapter.
     */
    interface FileListContext {

        /**
         * Exposes the same two collaborators that this UI's constructor takes.
         */
        TestFileSubset getTestFileSubset();
        FixedPointDataAdapter getDataAdapter();

    }

}
