/*
 * Holds the label texts, spacing strings, flags and component references that a DevicePanel is
 * built from, as one mutable object. Label texts start from CoderResources strings looked up when
 * the object is created. The spacing strings and the two flags start with fixed defaults, and
 * every component reference starts as null. Each setter stores its argument and returns this, so a
 * caller can configure an instance in one chained expression. The getters hand back whatever was
 * last stored, and two helper methods clear the whole production or test widget group in one call.
 */
package com.mathworks.toolbox.coder.hardware;

import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.Component;

/**
 * Defines the layout and configuration of a {@link DevicePanel}.
 *
 */
public final class DevicePanelConfig {

    /**
     * Each label default is fetched once, by resource key, when the instance is created; a setter
     * replaces it for this instance only.
     */
    private String fBoardLabelText = CoderResources.getString("hw.label.hardwareBoard");
    /**
     * Alternative board label text kept next to fBoardLabelText; this class holds both variants
     * and does not choose between them.
     */
    private String fBoardLabelTextUnshared = CoderResources.getString("hw.label.hardwareBoard.unshared");
    private String fSharedLabelText = CoderResources.getString("hw.label.device.shared");
    private String fTestRowLabelText = CoderResources.getString("hw.label.device.test");
    private String fProdRowLabelText = CoderResources.getString("hw.label.device.prod");

    /**
     * Row and column spacing are held as layout size strings, not numbers, and a replacement is
     * stored exactly as given, with no check of its format.
     */
    private String fRowPadding = "5dlu";
    private String fColPadding = "7dlu";
    /**
     * Starts true; this class only stores the flag and attaches no logic to it.
     */
    private boolean fGrow = true;

    /**
     * All component fields start null and stay null until their setter is called. They form the
     * board selector, then shared, test and production pairs of vendor and type widgets, each pair
     * with frozen counterparts, plus an error widget and a same-hardware widget.
     */
    private Component fBoardSelector;
    private Component fSharedVendorWidget;
    private Component fSharedTypeWidget;
    private Component fSharedVendorFrozenWidget;
    private Component fSharedTypeFrozenWidget;
    private Component fTestVendorWidget;
    private Component fTestTypeWidget;
    private Component fTestVendorFrozenWidget;
    private Component fTestTypeFrozenWidget;
    private Component fProdVendorWidget;
    private Component fProdTypeWidget;
    private Component fUnsupportedErrorWidget;
    private Component fProdTypeFrozenWidget;
    private Component fProdVendorFrozenWidget;
    private Component fSameHardwareWidget;

    /**
     * Starts true and, like fGrow, is only kept here.
     */
    private boolean fAppendColonsToLabels = true;

    public String getBoardLabelText() {
        return fBoardLabelText;
    }

    /**
     * Setters return this rather than void so calls can be chained, e.g. new
     * DevicePanelConfig().setGrow(false).setRowPadding("3dlu").
     */
    public DevicePanelConfig setBoardLabelText(String boardLabelText) {
        fBoardLabelText = boardLabelText;
        return this;
    }

    public String getBoardLabelTextUnshared() {
        return fBoardLabelTextUnshared;
    }

    public DevicePanelConfig setBoardLabelTextUnshared(String boardLabelTextUnshared) {
        fBoardLabelTextUnshared = boardLabelTextUnshared;
        return this;
    }

    public String getSharedLabelText() {
        return fSharedLabelText;
    }

    public DevicePanelConfig setSharedLabelText(String sharedLabelText) {
        fSharedLabelText = sharedLabelText;
        return this;
    }

    public String getTestRowLabelText() {
        return fTestRowLabelText;
    }

    public DevicePanelConfig setTestRowLabelText(String testRowLabelText) {
        fTestRowLabelText = testRowLabelText;
        return this;
    }

    public String getProdRowLabelText() {
        return fProdRowLabelText;
    }

    public DevicePanelConfig setProdRowLabelText(String prodRowLabelText) {
        fProdRowLabelText = prodRowLabelText;
        return this;
    }

    public String getRowPadding() {
        return fRowPadding;
    }

    public DevicePanelConfig setRowPadding(String rowPadding) {
        fRowPadding = rowPadding;
        return this;
    }

    public String getColPadding() {
        return fColPadding;
    }

    public DevicePanelConfig setColPadding(String colPadding) {
        fColPadding = colPadding;
        return this;
    }

    public boolean isGrow() {
        return fGrow;
    }

    public DevicePanelConfig setGrow(boolean grow) {
        fGrow = grow;
        return this;
    }

    public Component getBoardSelector() {
        return fBoardSelector;
    }

    /**
     * Any Component is accepted, including null, which returns the field to its starting state.
     */
    public DevicePanelConfig setBoardSelector(Component boardSelector) {
        fBoardSelector = boardSelector;
        return this;
    }

    public Component getSharedVendorWidget() {
        return fSharedVendorWidget;
    }

    public DevicePanelConfig setSharedVendorWidget(Component sharedVendorWidget) {
        fSharedVendorWidget = sharedVendorWidget;
        return this;
    }

    public Component getSharedTypeWidget() {
        return fSharedTypeWidget;
    }

    public DevicePanelConfig setSharedTypeWidget(Component sharedTypeWidget) {
        fSharedTypeWidget = sharedTypeWidget;
        return this;
    }

    public Component getTestVendorWidget() {
        return fTestVendorWidget;
    }

    public DevicePanelConfig setTestVendorWidget(Component testVendorWidget) {
        fTestVendorWidget = testVendorWidget;
        return this;
    }

    public Component getTestTypeWidget() {
        return fTestTypeWidget;
    }

    public DevicePanelConfig setTestTypeWidget(Component testTypeWidget) {
        fTestTypeWidget = testTypeWidget;
        return this;
    }

    public Component getProdVendorWidget() {
        return fProdVendorWidget;
    }

    public DevicePanelConfig setProdVendorWidget(Component prodVendorWidget) {
        fProdVendorWidget = prodVendorWidget;
        return this;
    }

    public Component getProdTypeWidget() {
        return fProdTypeWidget;
    }

    public DevicePanelConfig setProdTypeWidget(Component prodTypeWidget) {
        fProdTypeWidget = prodTypeWidget;
        return this;
    }

    /**
     * The error widget is not part of the production group: noProdHardwareWidgets leaves it in
     * place, even though its field sits among the production fields.
     */
    public Component getUnsupportedErrorWidget() {
        return fUnsupportedErrorWidget;
    }

    public DevicePanelConfig setUnsupportedErrorWidget(Component unsupportedErrorWidget) {
        fUnsupportedErrorWidget = unsupportedErrorWidget;
        return this;
    }

    public Component getTestVendorFrozenWidget() {
        return fTestVendorFrozenWidget;
    }

    public DevicePanelConfig setTestVendorFrozenWidget(Component testVendorFrozenWidget) {
        fTestVendorFrozenWidget = testVendorFrozenWidget;
        return this;
    }

    public Component getTestTypeFrozenWidget() {
        return fTestTypeFrozenWidget;
    }

    public DevicePanelConfig setTestTypeFrozenWidget(Component testTypeFrozenWidget) {
        fTestTypeFrozenWidget = testTypeFrozenWidget;
        return this;
    }

    public Component getProdTypeFrozenWidget() {
        return fProdTypeFrozenWidget;
    }

    public DevicePanelConfig setProdTypeFrozenWidget(Component prodTypeFrozenWidget) {
        fProdTypeFrozenWidget = prodTypeFrozenWidget;
        return this;
    }

    public Component getProdVendorFrozenWidget() {
        return fProdVendorFrozenWidget;
    }

    public DevicePanelConfig setProdVendorFrozenWidget(Component prodVendorFrozenWidget) {
        fProdVendorFrozenWidget = prodVendorFrozenWidget;
        return this;
    }

    /**
     * Like the error widget, the same-hardware widget is cleared by neither noProdHardwareWidgets
     * nor noTestHardwareWidgets.
     */
    public Component getSameHardwareWidget() {
        return fSameHardwareWidget;
    }

    public DevicePanelConfig setSameHardwareWidget(Component sameHardwareWidget) {
        fSameHardwareWidget = sameHardwareWidget;
        return this;
    }

    /**
     * The shared frozen widgets are set separately from the editable shared ones, and no helper
     * here clears the shared group.
     */
    public Component getSharedVendorFrozenWidget() {
        return fSharedVendorFrozenWidget;
    }

    public DevicePanelConfig setSharedVendorFrozenWidget(Component sharedVendorFrozenWidget) {
        fSharedVendorFrozenWidget = sharedVendorFrozenWidget;
        return this;
    }

    public Component getSharedTypeFrozenWidget() {
        return fSharedTypeFrozenWidget;
    }

    public DevicePanelConfig setSharedTypeFrozenWidget(Component sharedTypeFrozenWidget) {
        fSharedTypeFrozenWidget = sharedTypeFrozenWidget;
        return this;
    }

    public boolean isAppendColonsToLabels() {
        return fAppendColonsToLabels;
    }

    public DevicePanelConfig setAppendColonsToLabels(boolean appendColonsToLabels) {
        this.fAppendColonsToLabels = appendColonsToLabels;
        return this;
    }

    /**
     * Configure this panel to have no widgets for setting the production hardware type.
     *
     * @return this
     */
    public DevicePanelConfig noProdHardwareWidgets() {
        // Sets the four production widgets, editable and frozen, to null in one chain. The chain
        // works because each setter returns this, so the result is this same object. Test, shared
        // and board widgets keep their values.
        return setProdTypeWidget(null).setProdVendorWidget(null).setProdTypeFrozenWidget(null).setProdVendorFrozenWidget(null);
    }

    /**
     * Configure this panel to have no widgets for showing the test hardware type.
     *
     * @return this
     */
    public DevicePanelConfig noTestHardwareWidgets() {
        // Mirror of noProdHardwareWidgets for the test group. It clears both frozen and both
        // editable test widgets and returns this, leaving the production, shared, board, error and
        // same-hardware widgets untouched.
        return setTestTypeFrozenWidget(null).setTestVendorFrozenWidget(null).setTestVendorWidget(null).setTestTypeWidget(null);
    }
}
