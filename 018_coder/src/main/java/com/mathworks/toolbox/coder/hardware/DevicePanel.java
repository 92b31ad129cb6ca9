package com.mathworks.toolbox.coder.hardware;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out hardware selection widgets with faded vendor/type labels and an unsupported hardware
 * message. Depending on which widgets are provided, various rows may appear:
 * 1) The host or target board
 * 2) An unsupported error message
 * 3) The vendor and type used to run both test and production code
 * 4) The test machine vendor and type
 * 5) The production machine vendor and type
 * 6) Labels naming the vendor and type columns
 * 7) A row that specifies whether the same hardware is used
 * In "shared mode" the shared row is shown and the test and production rows are hidden.
 * Each vendor/type cell can toggle between an editable and a frozen widget.
 *
 * @see DevicePanelConfig
 */
public final class DevicePanel {
    /**
     * A zero-height spec, used to collapse the gap above a hidden row.
     */
    private static final RowSpec ZERO_ROW = new RowSpec(Sizes.ZERO);

    /**
     * Content rows are the odd rows 1 to 13. Each even row is the gap above the next content row,
     * matching the 13-row spec built in the constructor.
     */
    private static final int ROW_BOARD_SELECTOR = 1;
    private static final int ROW_UNSUPPORTED_ERROR = ROW_BOARD_SELECTOR + 2;
    private static final int ROW_DEVICE_SHARED = ROW_UNSUPPORTED_ERROR + 2;
    private static final int ROW_DEVICE_TEST = ROW_DEVICE_SHARED + 2;
    private static final int ROW_DEVICE_PROD = ROW_DEVICE_TEST + 2;
    private static final int ROW_LABELS = ROW_DEVICE_PROD + 2;
    private static final int ROW_SAME_HARDWARE = ROW_LABELS + 2;

    /**
     * Padding is applied to the gap above each listed row. The labels row is not listed, so its
     * gap keeps its 0px spec. A duplicate entry only sets the same spec twice.
     */
    private static final int[] ALL_CONTENT_ROWS = new int[] {
            ROW_BOARD_SELECTOR, ROW_UNSUPPORTED_ERROR, ROW_DEVICE_PROD, ROW_DEVICE_SHARED,
            ROW_DEVICE_TEST, ROW_UNSUPPORTED_ERROR, ROW_SAME_HARDWARE
        };

    /**
     * Row => components in it (each row may contain multiple widgets)
     */
    private final Map<Integer, RowContext> fRowComponents;

    /**
     * Configuration object for this device panel
     */
    private final DevicePanelConfig fConfig;
    /**
     * Layout manager for all the hardware widgets
     */
    private final FormLayout fLayout;
    /**
     * Content pane that hosts all the hardware widgets
     */
    private final JComponent fPanel;
    /**
     * Wrapper component that hosts the board selector and, while busy, the busy affordance
     * as a sibling of the board selector.
     */
    private final JComponent fBoardWrapper;
    /**
     * Label of the board selector row
     */
    private final JLabel fBoardSelectorLabel;

    /**
     * Per-row vendor and type widgets. Each container shows either its editable or its
     * frozen component.
     */
    private final ToggledHardwareContainer fSharedVendor;
    private final ToggledHardwareContainer fSharedType;
    private final ToggledHardwareContainer fTestVendor;
    private final ToggledHardwareContainer fTestType;
    private final ToggledHardwareContainer fProdVendor;
    private final ToggledHardwareContainer fProdType;

    /**
     * Shows the processing hourglass
     */
    private final BusyAffordance fBusyAffordance;

    /**
     * Specifies the space pad between rows
     */
    private final RowSpec fRowPadding;

    DevicePanel(@NotNull DevicePanelConfig config) {
        fConfig = config;
        fRowComponents = new HashMap<Integer, RowContext>();

        // The config string is decoded as a FormLayout row spec. With none, rows get no padding.
        fRowPadding = config.getRowPadding() != null ? RowSpec.decode(config.getRowPadding()) : ZERO_ROW;
        fSharedVendor = new ToggledHardwareContainer(config.getSharedVendorWidget(), config.getSharedVendorFrozenWidget());
        fSharedType   = new ToggledHardwareContainer(config.getSharedTypeWidget(), config.getSharedTypeFrozenWidget());
        fTestVendor   = new ToggledHardwareContainer(config.getTestVendorWidget(), config.getTestVendorFrozenWidget());
        fTestType     = new ToggledHardwareContainer(config.getTestTypeWidget(), config.getTestTypeFrozenWidget());
        fProdVendor   = new ToggledHardwareContainer(config.getProdVendorWidget(), config.getProdVendorFrozenWidget());
        fProdType     = new ToggledHardwareContainer(config.getProdTypeWidget(), config.getProdTypeFrozenWidget());

        fBusyAffordance = GuiDefaults.getBusyAffordance();

        fBoardWrapper = createBoardWrapper();
        // Column 1 holds labels, column 2 the configured padding, column 3 vendor, column 4 a 4dlu
        // gap, and column 5 type. The padding must be a single column spec. With "4dlu" and grow,
        // this gives "left:d,4dlu,fill:max(80dlu;p):grow, 4dlu, fill:max(80dlu;p):grow".
        final String columnSpec = "left:d," +
            config.getColPadding() + (config.isGrow() ?
                                      ",fill:max(80dlu;p):grow, 4dlu, fill:max(80dlu;p):grow" :
                                      ",fill:max(80dlu;p), 4dlu, fill:max(80dlu;p)");
        fLayout = new FormLayout(columnSpec, "d,0px,d,0px,d,0px,d,0px,d,0px,d,0px,d");
        // Hidden components take no space. Together with a zero gap above it, a hidden row
        // collapses entirely.
        fLayout.setHonorsVisibility(true);
        fPanel = new MJPanel(fLayout);
        fPanel.setOpaque(false);

        final CellConstraints cc = new CellConstraints();
        if (hasBoardSelector()) {
            fBoardSelectorLabel = createFieldLabel(config.getBoardLabelText());
            // Added without a constraint, so the selector takes the wrapper's center. The busy
            // affordance later goes east of it.
            fBoardWrapper.add(nameIfNotNamed(config.getBoardSelector(), "hw.board.combo"));
            addWidget(fBoardSelectorLabel, cc.xy(1, ROW_BOARD_SELECTOR));
            // The board selector spans columns 3 to 5.
            addWidget(fBoardWrapper, cc.xyw(3, ROW_BOARD_SELECTOR, 3));
        } else {
            fBoardSelectorLabel = null;
        }

        if (hasErrorWidget()) {
            addWidget(
                nameIfNotNamed(config.getUnsupportedErrorWidget(), "hw.unsupported.label"),
                cc.xyw(1, ROW_UNSUPPORTED_ERROR, 5));
        }

        if (hasSharedWidgets()) {
            addWidget(createFieldLabel(config.getSharedLabelText()), cc.xy(1, ROW_DEVICE_SHARED));
            addWidget(fSharedVendor, cc.xy(3, ROW_DEVICE_SHARED));
            addWidget(fSharedType, cc.xy(5, ROW_DEVICE_SHARED));

            // Only the editable widgets get default names. A row may exist with only frozen
            // widgets, so null is passed through untouched.
            nameIfNotNamed(config.getSharedVendorWidget(), "hw.shared.vendor.combo");
            nameIfNotNamed(config.getSharedTypeWidget(), "hw.shared.type.combo");
        }

        if (hasTestWidgets()) {
            addWidget(createFieldLabel(config.getTestRowLabelText()), cc.xy(1, ROW_DEVICE_TEST));
            addWidget(fTestVendor, cc.xy(3, ROW_DEVICE_TEST));
            addWidget(fTestType, cc.xy(5, ROW_DEVICE_TEST));

            nameIfNotNamed(config.getTestVendorWidget(), "hw.test.vendor.combo");
            nameIfNotNamed(config.getTestTypeWidget(), "hw.test.type.combo");
        }

        if (hasProdWidgets()) {
            addWidget(createFieldLabel(config.getProdRowLabelText()), cc.xy(1, ROW_DEVICE_PROD));
            addWidget(fProdVendor, cc.xy(3, ROW_DEVICE_PROD));
            addWidget(fProdType, cc.xy(5, ROW_DEVICE_PROD));

            nameIfNotNamed(config.getProdVendorWidget(), "hw.prod.vendor.combo");
            nameIfNotNamed(config.getProdTypeWidget(), "hw.prod.type.combo");
        }

        // Show labels that show the meaning of vendor and type fields.
        if (hasSharedWidgets() || hasTestWidgets() || hasProdWidgets()) {
            addWidget(
                createFadedLabel(CoderResources.getString("wfa.generateCode.hardware.vendor")),
                cc.xy(3, ROW_LABELS));
            addWidget(
                createFadedLabel(CoderResources.getString("wfa.generateCode.hardware.type")),
                cc.xy(5, ROW_LABELS));
        }

        if (hasSameHardwareWidget()) {
            // Set the spacing above the same hardware row from 0px to 1dlu
            fLayout.setRowSpec(12, new RowSpec(Sizes.dluY(1)));
            addWidget(
                nameIfNotNamed(config.getSameHardwareWidget(), "hw.sameHardware.checkbox"),
                cc.xyw(1, ROW_SAME_HARDWARE, 5));
        }

        // Pads the gap above every content row with the configured padding.
        applyRowPaddingBefore(null, (int[])null);
    }

    /**
     * Records each component under its grid row, so a row can later be hidden, disabled or tested
     * for presence as a unit.
     */
    private void addWidget(Component c, CellConstraints cc) {
        fPanel.add(c, cc);
        RowContext context = fRowComponents.get(cc.gridY);
        if (null == context) {
            context = new RowContext();
            fRowComponents.put(cc.gridY, context);
        }

        context.addComponent(c);
    }

    /**
     * A null spec means the configured padding, and null rows mean all content rows. For row 7,
     * the spec of gap row 6 is set. Row 1 has no gap above it.
     */
    private void applyRowPaddingBefore(@Nullable RowSpec applyHere, @Nullable int ... rows) {
        final RowSpec padding = null != applyHere ? applyHere : fRowPadding;
        for (final int row : (null != rows ? rows : ALL_CONTENT_ROWS)) {
            if (row > 1) {
                fLayout.setRowSpec(row - 1, padding);
            }
        }

        getComponent().revalidate();
        getComponent().repaint();
    }

    /**
     * Disables every registered widget, labels included, while busy.
     */
    public void setBusy(boolean busy) {
        // Freeze all pickers
        for (final RowContext rowWidgets : fRowComponents.values()) {
            for (final Component widget : rowWidgets.getComponents()) {
                widget.setEnabled(!busy);
            }
        }

        if (busy) {
            // Shown beside the board selector inside its wrapper.
            fBoardWrapper.add(fBusyAffordance.getComponent(), BorderLayout.EAST);
            fBusyAffordance.start();
        } else {
            fBusyAffordance.stop();
            fBoardWrapper.remove(fBusyAffordance.getComponent());
        }

        fBoardWrapper.revalidate();
        fBoardWrapper.repaint();
    }

    void dispose() {
        // Stops the affordance so its animation does not keep running.
        fBusyAffordance.stop();
    }

    /**
     * Requires a board selector. Without one, the board label is null.
     */
    void setShared(boolean shared) {
        // In shared mode only the shared row is visible, otherwise the test and production rows
        setRowsVisible(!shared, ROW_DEVICE_PROD, ROW_DEVICE_TEST);
        setRowsVisible(shared, ROW_DEVICE_SHARED);

        fBoardSelectorLabel.setText(shared ? fConfig.getBoardLabelText() : fConfig.getBoardLabelTextUnshared());
    }

    void setUnsupportedMode(final boolean unsupported) {
        setRowsVisible(unsupported, ROW_UNSUPPORTED_ERROR);
    }

    /**
     * true selects the test row and false the production row. Nothing happens if that row was
     * never populated.
     */
    void setDeviceRowEditable(final boolean test, final boolean editable) {
        if (fRowComponents.containsKey(test ? ROW_DEVICE_TEST : ROW_DEVICE_PROD)) {
            (test ? fTestVendor : fProdVendor).setEditable(editable);
            (test ? fTestType : fProdType).setEditable(editable);
            getComponent().revalidate();
            getComponent().repaint();
        }
    }

    void setSharedRowEditable(boolean editable) {
        // Nothing happens if the shared row was never populated.
        if (fRowComponents.containsKey(ROW_DEVICE_SHARED)) {
            fSharedVendor.setEditable(editable);
            fSharedType.setEditable(editable);
            getComponent().revalidate();
            getComponent().repaint();
        }
    }

    public Component getComponent() {
        return fPanel;
    }

    /**
     * Toggle the visibility and spacing for this row and recompute the layout
     *
     * @param visible The new visibility. If <code>false</code>, then space is being collapsed
     * @param rows The rows to toggle
     */
    private void setRowsVisible(boolean visible, int ... rows) {
        // Hiding collapses the gap above the row to zero. Showing restores the configured padding.
        // Rows that were never populated are skipped, so their gaps are left alone.
        final RowSpec override = !visible ? ZERO_ROW : null;
        for (final int row: rows) {
            if (!fRowComponents.containsKey(row)) {
                continue;
            }

            RowContext context = fRowComponents.get(row);
            context.setVisible(visible);

            for (final Component c : context.getComponents()) {
                c.setVisible(visible);
            }

            applyRowPaddingBefore(override, row);
        }
    }

    private boolean hasBoardSelector() {
        return fConfig.getBoardSelector() != null;
    }

    private boolean hasErrorWidget() {
        return fConfig.getUnsupportedErrorWidget() != null;
    }

    private boolean hasSharedWidgets() {
        // Both the vendor and the type cell need at least one of an editable or a frozen widget.
        return (fConfig.getSharedVendorWidget() != null || fConfig.getSharedVendorFrozenWidget() != null) &&
                (fConfig.getSharedTypeWidget() != null || fConfig.getSharedTypeFrozenWidget() != null);
    }

    private boolean hasTestWidgets() {
        return (fConfig.getTestVendorFrozenWidget() != null || fConfig.getTestVendorWidget() != null) &&
                (fConfig.getTestTypeFrozenWidget() != null || fConfig.getTestTypeWidget() != null);
    }

    private boolean hasProdWidgets() {
        return (fConfig.getProdVendorFrozenWidget() != null || fConfig.getProdVendorWidget() != null) &&
                (fConfig.getProdTypeFrozenWidget() != null || fConfig.getProdTypeWidget() != null);
    }

    private boolean hasSameHardwareWidget() {
        return fConfig.getSameHardwareWidget() != null;
    }

    private JComponent createBoardWrapper() {
        JComponent wrapper = new MJComponent() {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                // Swing does not pass setEnabled down to children, so the board selector is
                // updated here.
                if (fConfig.getBoardSelector() != null) {
                    fConfig.getBoardSelector().setEnabled(enabled);
                }
            }
        };
        // A 10px horizontal gap separates the selector from the busy affordance.
        wrapper.setLayout(new BorderLayout(10, 0));
        return wrapper;
    }

    private static Component nameIfNotNamed(@Nullable Component comp, String name) {
        // Keep any name the caller already gave
        if (null != comp && comp.getName() == null) {
            comp.setName(name);
        }

        return comp;
    }
    
    private JLabel createFieldLabel(String text) {
        return new MJLabel(fConfig.isAppendColonsToLabels() ? text + ":" : text);
    }

    private static Component createFadedLabel(String text) {
        final JLabel label = new MJLabel(text);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setForeground(FileSetEditor.DESCRIPTION_FOREGROUND);
        return label;
    }

    /**
     * Container that toggles between two mutually exclusive components: an editable one
     * and a frozen one. It overrides {@link #doLayout()} so the shown component fills the
     * whole container.
     */
    private static class ToggledHardwareContainer extends MJComponent {
        private final Component fEditableComponent;
        private final Component fFrozenComponent;

        ToggledHardwareContainer(@Nullable Component editableComponent,
                                 @Nullable Component frozenComponent) {
            // This container does not use a LayoutManager but rather makes sure the child
            // component is always occupying the entire container's bounds. 
            setLayout(null);

            fEditableComponent = editableComponent;
            fFrozenComponent = frozenComponent;

            // Show the editable component first
            setEditable(true);
        }

        /**
         * Overridden to call {@link #setBounds(int,int,int,int)} on all children with width and height identical
         * to that of the container.
         */
        @Override
        public void doLayout() {
            for (final Component c : getComponents()) {
                c.setBounds(0, 0, getWidth(), getHeight());
            }
        }

        void setEditable(boolean editable) {
            // Keeps at most one child at a time.
            removeAll();

            // If the requested component is null, the container stays empty.
            if (editable && fEditableComponent != null) {
                add(fEditableComponent);
            } else if (!editable && fFrozenComponent != null) {
                add(fFrozenComponent);
            }

            revalidate();
            repaint();
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Both components are updated, so the hidden one already has the right state when
            // swapped in.
            super.setEnabled(enabled);

            if (fEditableComponent != null) {
                fEditableComponent.setEnabled(enabled);
            }

            if (fFrozenComponent != null) {
                fFrozenComponent.setEnabled(enabled);
            }
        }


        /**
         * Over-ridden to return the size of the primary component we aggregate
         * since we do not have a layout.
         *
         * @return The preferred size of the one component we aggregate
         */
        @Override
        public Dimension getPreferredSize() {
            // An empty container falls back to the default size.
            return (getComponentCount() > 0) ? getComponent(0).getPreferredSize() :
                    super.getPreferredSize();
        }
    }

    /**
     * Components placed in one layout row, kept in insertion order.
     */
    private static class RowContext {
        private final List<Component> fComponents;
        private boolean fVisible;

        RowContext() {
            fComponents = new LinkedList<Component>();
        }

        void addComponent(Component c) {
            fComponents.add(c);
        }

        List<Component> getComponents() {
            return fComponents;
        }

        boolean isVisible() {
            return fVisible;
        }

        void setVisible(boolean visible) {
            fVisible = visible;
        }
    }
}
