/*
 * Builds the uninstaller's product-selection panel: a table with one checkbox per installed
 * product, a checkbox for also removing preferences, and Uninstall and Cancel buttons.
 * Construction gathers the products and silent-mode options, and init then fills fProductVector
 * through fillList. If that list is empty, init shows an error and marks the panel as having
 * nothing to uninstall; otherwise it lays out the text, table and buttons. The Uninstall button or
 * Enter in the table runs UninstallAction, which records the preferences choice and collects the
 * checked products through getCheckedProducts. That call also sets file-association flags. When
 * dependency checks are on, checkDependencies may ask for confirmation before the status panel is
 * shown. PreferencesListener keeps the preferences checkbox enabled only while the MATLAB row is
 * checked.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandler;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.actions.DoNothingAction;
import com.mathworks.instwiz.actions.FocusNextComponentAction;
import com.mathworks.instwiz.actions.FocusPreviousComponentAction;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * There are two ways to build the panel: the private constructor, used by getInstance, reads
 * global installer state, and the public one takes every input as an argument.
 */
public final class UninstallerPanel extends InstallerPanel {
    /**
     * These are resource-bundle keys, but the getString calls below pass the same strings as
     * literals, so renaming a key means changing both places.
     */
    static final String UNINSTALL_TITLE = "uninstall.title";
    static final String UNINSTALL_QUIT_TITLE = "uninstall.quit.title";
    static final String PREFS = "prefs";
    static final String LIST_ERROR_TITLE = "list.error.title";
    static final String LIST_ERROR_MSG1 = "list.error.msg1";
    static final String UNINSTALL_ERROR_TITLE1 = "uninstall.error.title1";
    static final String UNINSTALL_ERROR_MSG1 = "uninstall.error.msg1";
    /**
     * A single instance is shared by every panel; it reads the Uninstall button's text, accessible
     * name and mnemonic from the bundle.
     */
    static final ButtonProperties UNINSTALL_BUTTON_PROPERTIES = new UninstallButtonProperties();
    static final String UNINSTALL_PREF = "uninstall.pref";
    static final String CANCEL_UNINSTALL_TEXT = "cancel.uninstall.text";
    static final String UNINSTALL_TEXT = "uninstall.text";
    /**
     * Its selected state only counts while it is enabled, because UninstallAction stores
     * selected-and-enabled.
     */
    private JCheckBox fPrefsCheckBox;
    /**
     * getCheckedProducts reads rows 0 to fProductVector.size()-1 of this table, so the table must
     * hold at least that many rows.
     */
    private UninstallerTable fProductList;
    /**
     * Holds one checkbox per product, in the sorted order fillList produces; it is empty when
     * there is nothing to list.
     */
    private List<JCheckBox> fProductVector = new ArrayList<>();
    private JButton uninstallButton;
    /**
     * Only init sets this to true, through setNothingToUninstall, when the product list is empty;
     * nothing in this class sets it back to false.
     */
    private boolean nothingToUninstall = false;
    /**
     * preDisplay runs this handler; the singleton path supplies PreDisplayHandler, while the
     * public constructor accepts any handler.
     */
    private DisplayHandler fPreDisplayHandler;
    /**
     * This singleton is created lazily and guarded by the class lock shared by getInstance and
     * resetInstance.
     */
    private static UninstallerPanel instance;

    /**
     * Drops the cached panel, so the next getInstance builds a new one and rereads the installed
     * list and settings.
     */
    static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * The first call builds the panel with the Installer singleton as parent; because the method
     * is synchronized, concurrent callers get the same instance.
     */
    static synchronized UninstallerPanel getInstance() {
        if (instance == null) {
            instance = new UninstallerPanel(Installer.getInstance());
        }
        return instance;
    }

    private UninstallerPanel(InstWizardIntf parent) {
        super(parent, InstallerComponentName.UNINSTALLER_PANEL);
        InstUtilResourceBundle res = this.getResources();
        Action uninstall = new UninstallAction();
        List productList = Installer.getInstalledList().getProductList();
        // readFailed reports whether reading the installed list failed; it is combined with
        // matlabExists below.
        boolean fileNotFoundException = InstalledList.readFailed();
        boolean matlabExists = util.checkMatlabExists();
        String destDir = util.getDestinationPath();
        Action cancel = new DefaultCancelAction(parent, res.getString("uninstall.quit.title"), res.getString("cancel.uninstall.text"));
        PreferencesListener prefsListener = new PreferencesListener();
        boolean anUninstall = uninstallUtil.isPrefsUninstall();
        boolean empty = silent.productListIsEmpty();
        boolean isAll = silent.isAllProducts();
        // The last argument is true only when reading the list failed and MATLAB exists, and then
        // an empty list shows the list-read error instead of the generic uninstall error.
        this.init(parent, uninstall, cancel, new PreDisplayHandler(), prefsListener, productList, destDir, anUninstall, empty, isAll, fileNotFoundException && matlabExists);
    }

    /**
     * Builds the panel from the given actions, products and flags instead of global state;
     * fileNotFoundException only selects which error init shows when the list is empty.
     */
    public UninstallerPanel(InstWizardIntf parent, Action nextAction, Action cancelAction, DisplayHandler preDisplayHandler, TableModelListener prefsListener, List<MWProduct> products, String destDir, boolean anUninstall, boolean empty, boolean isAll, boolean fileNotFoundException) {
        super(parent, InstallerComponentName.UNINSTALLER_PANEL);
        this.init(parent, nextAction, cancelAction, preDisplayHandler, prefsListener, products, destDir, anUninstall, empty, isAll, fileNotFoundException);
    }

    /**
     * The Uninstall button and the checkbox list are built before the emptiness check; on an empty
     * list, init shows an error dialog, sets nothingToUninstall and returns before any layout, so
     * the panel has no content or buttons added.
     */
    private void init(InstWizardIntf parent, Action nextAction, Action cancelAction, DisplayHandler preDisplayHandler, TableModelListener prefsListener, List<MWProduct> products, String destDir, boolean anUninstall, boolean empty, boolean isAll, boolean fileNotFoundException) {
        this.fProductList = new UninstallerTable(parent.getResources(), parent.getFontHandler());
        this.fPreDisplayHandler = preDisplayHandler;
        InstUtilResourceBundle res = this.getResources();
        ButtonFactory buttonFactory = parent.getButtonFactory();
        String prefText = res.getString("uninstall.pref");
        this.fPrefsCheckBox = new JCheckBox(prefText);
        this.fPrefsCheckBox.setActionCommand("prefs");
        this.uninstallButton = buttonFactory.createButton(UNINSTALL_BUTTON_PROPERTIES, nextAction, InstallerComponentName.UNINSTALLER_UNINSTALL_BUTTON);
        boolean listIsFilled = this.fillList(products, empty, isAll);
        if (!listIsFilled) {
            String title;
            String text;
            if (fileNotFoundException) {
                title = res.getString("list.error.title");
                text = res.getString("list.error.msg1");
                this.getApp().showPanel(text, title, JOptionPane.ERROR_MESSAGE, -1);
            } else {
                title = res.getString("uninstall.error.title1");
                text = res.getString("uninstall.error.msg1");
                this.getApp().showPanel(text, title, JOptionPane.ERROR_MESSAGE, -1);
            }
            this.setNothingToUninstall();
            return;
        }
        // Any {0} in the "uninstall.text" pattern is replaced by destDir; for example, a pattern
        // "Remove from {0}" with destDir "/opt/x" gives "Remove from /opt/x".
        MessageFormat form = new MessageFormat(res.getString("uninstall.text"));
        Object[] c = new Object[]{destDir};
        String uninstText = form.format(c);
        JTextComponent uninstallText = parent.getSwingComponentFactory().createLabel(uninstText);
        JButton cancelButton = buttonFactory.createButton(WIButtonProperties.CANCEL, cancelAction, InstallerComponentName.UNINSTALLER_CANCEL_BUTTON);
        // This passes the completed checkbox list to the table class, so it must run after
        // fillList.
        UninstallerTable.setupData(this.fProductVector);
        UninstallerTable table = this.fProductList;
        this.setKeyBindings();
        TableModel model = table.getModel();
        // Every change to the table model reaches prefsListener, which is how checking or
        // unchecking MATLAB enables or disables the preferences checkbox.
        model.addTableModelListener(prefsListener);
        InstallerScrollPane scrollPane = new InstallerScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setBackground(Color.white);
        // The scroll pane's existing wheel listeners are removed first, so
        // ProductTableMouseWheelListener is then the only one handling wheel events.
        MouseWheelListener[] listeners = scrollPane.getMouseWheelListeners();

        for (MouseWheelListener l : listeners) {
            scrollPane.removeMouseWheelListener(l);
        }

        scrollPane.addMouseWheelListener(new ProductTableMouseWheelListener());
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // The left inset equals the main image width, so
        // content is indented by that width.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        int mainImageWidth = this.getMainImageWidth();
        gbc.insets = new Insets(10, mainImageWidth, 10, 10);
        gbc.weightx = 1.0D;
        mainPanel.add(uninstallText, gbc);
        // Weighty 1.0 gives the table all spare vertical space.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, mainImageWidth, 10, 10);
        gbc.weighty = 1.0D;
        mainPanel.add(scrollPane, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.insets = new Insets(0, mainImageWidth, 10, 10);
        gbc.weighty = 0.0D;
        mainPanel.add(this.fPrefsCheckBox, gbc);
        this.add(mainPanel, "Center");
        this.add(this.layoutButtons(new JButton[]{this.uninstallButton}, new JButton[]{cancelButton}), "South");
        // Only the selected state is preset here; the enabled state changes only later, when
        // PreferencesListener sees a change to the MATLAB row.
        if (anUninstall) {
            this.fPrefsCheckBox.setSelected(true);
        }

        String title = res.getString("uninstall.title");
        this.setDefaults(this.uninstallButton, this.uninstallButton, title);
        mainPanel.setOpaque(false);
        this.fPrefsCheckBox.setOpaque(false);
    }

    /**
     * Registers the bindings on the table's own input map: Enter runs an uninstall, Left and Right
     * do nothing, Tab and Shift+Tab move focus out of the table, Ctrl+A runs SelectAllAction, and
     * Space toggles the selected row.
     */
    private void setKeyBindings() {
        this.getApp();
        InputMap inputMap = this.fProductList.getInputMap();
        ActionMap actionMap = this.fProductList.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        actionMap.put("next", new UninstallerPanel.UninstallAction());
        // Left and Right are bound to DoNothingAction, so pressing them in the table has no
        // effect.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "consume");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "consume");
        actionMap.put("consume", new DoNothingAction());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "up");
        actionMap.put("up", new FocusPreviousComponentAction());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "down");
        actionMap.put("down", new FocusNextComponentAction());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "all");
        actionMap.put("all", new UninstallerPanel.SelectAllAction());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "select");
        actionMap.put("select", new UninstallerPanel.SelectionAction());
    }

    /**
     * Assumes the event source is the table. For example, checks [yes, no, yes] are mixed, so all
     * become checked, while [yes, yes] become [no, no] and [no, no] become [yes, yes].
     */
    private class SelectAllAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            UninstallerTable table = (UninstallerTable)e.getSource();
            boolean someChecked = false;
            boolean someUnchecked = false;
            int numRows = table.getRowCount();

            // The scan stops as soon as both a checked and an unchecked row have been seen, since
            // nothing more changes the outcome.
            for(int i = 0; i < numRows && (!someChecked || !someUnchecked); ++i) {
                boolean checked = UninstallerPanel.this.fProductList.isCheckBoxSelectedAtRow(i);
                if (!someChecked && checked) {
                    someChecked = true;
                } else if (!someUnchecked && !checked) {
                    someUnchecked = true;
                }
            }

            // A mixed selection checks every row; otherwise every row is toggled.
            for(int i = 0; i < numRows; ++i) {
                Boolean beenChecked = UninstallerPanel.this.fProductList.isCheckBoxSelectedAtRow(i);
                if (someChecked && someUnchecked) {
                    // Column 0 holds the check state, which is the same column PreferencesListener
                    // reacts to.
                    table.setValueAt(true, i, 0);
                } else {
                    table.setValueAt(!beenChecked, i, 0);
                }
            }

        }
    }

    /**
     * Toggles the check on the table's selected row; when no row is selected, getSelectedRow gives
     * -1, and anything thrown here is passed to the installer's exception handler with false
     * instead of propagating.
     */
    private class SelectionAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            UninstallerTable table = (UninstallerTable)e.getSource();
            int rowIndex = table.getSelectedRow();

            try {
                boolean checked = UninstallerPanel.this.fProductList.isCheckBoxSelectedAtRow(rowIndex);
                table.setValueAt(!checked, rowIndex, 0);
            } catch (Throwable ex) {
                Installer wizard = Installer.getInstance();
                wizard.exception(ex, false);
            }

        }
    }

    /**
     * Lets callers find out whether init found no products, in which case the panel was left
     * without content.
     */
    synchronized boolean nothingToUninstall() {
        return this.nothingToUninstall;
    }

    private void setNothingToUninstall() {
        this.nothingToUninstall = true;
    }

    /**
     * Delegates to whichever handler was supplied at construction.
     */
    public void preDisplay() {
        this.fPreDisplayHandler.handle();
    }

    /**
     * Sets the wizard's accessible name to the "uninstall.accessible" text, then ". ", then the
     * intro text. The whole concatenation is the MessageFormat pattern, so braces or apostrophes
     * in either string act as format syntax. {0} takes util's destination path as read at display
     * time.
     */
    private class PreDisplayHandler implements DisplayHandler {
        private static final String UNINSTALL_ACCESSIBLE = "uninstall.accessible";

        public void handle() {
            AccessibleContext context = UninstallerPanel.this.getApp().getAccessibleContext();
            InstUtilResourceBundle res = UninstallerPanel.this.getResources();
            String desc = res.getString("uninstall.accessible") + ". " + res.getString("uninstall.text");
            MessageFormat form = new MessageFormat(desc);
            Object[] arguments = new Object[]{util.getDestinationPath()};
            String accessibleDesc = form.format(arguments);
            context.setAccessibleName(accessibleDesc);
        }
    }

    /**
     * Sorts the caller's list in place, then adds one checkbox per product and returns false if
     * none were added. When a silent product list exists and not all products were requested, only
     * matching products start checked; otherwise every checkbox starts checked.
     */
    private boolean fillList(List<MWProduct> products, boolean empty, boolean isAll) {
        Collections.sort(products);

        for (MWProduct product : products) {
            if (!empty && !isAll) {
                boolean found;
                if (!empty) {
                    found = false;

                    // Matching compares against silent.getProductList() by legal name, ignoring
                    // case; for example, a product "Simulink" matches an entry "simulink".
                    for(int i = 0; i < silent.getProductList().length; ++i) {
                        if (product.getLegalName().equalsIgnoreCase(silent.getProductList()[i])) {
                            this.addCheckbox(product.getLegalName(), true);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        this.addCheckbox(product.getLegalName(), false);
                    }
                } else {
                    this.addCheckbox(product.getLegalName(), false);
                }
            } else {
                this.addCheckbox(product.getLegalName(), true);
            }
        }

        return !this.fProductVector.isEmpty();
    }

    private void addCheckbox(String label, boolean selected) {
        this.fProductVector.add(new JCheckBox(label.replaceAll("\u0099", "(TM)"), selected));
    }

    /**
     * Runs its checks in order. If any MATLAB is running, it shows an error and, when not
     * interactive and not told to wait, cancels the wizard. It then stores the preferences flag
     * and shows an error for an empty selection. Otherwise it shows the status panel, asking first
     * when dependency checks are on.
     */
    private class UninstallAction extends AbstractAction {
        private static final String UNINSTALL_ERROR_TITLE3 = "uninstall.error.title3";
        private static final String OPENMATLAB_UNINSTALLTEXT = "openmatlab.uninstalltext";
        private static final String UNINSTALL_ERROR_MSG3 = "uninstall.error.msg3";

        public void actionPerformed(ActionEvent e) {
            InstUtilResourceBundle res = UninstallerPanel.this.getResources();
            if (Win32.AnyMatlabsRunning()) {
                String title = res.getString("uninstall.error.title3");
                String text = res.getString("openmatlab.uninstalltext");
                UninstallerPanel.this.getApp().showPanel(text, title, JOptionPane.ERROR_MESSAGE, -1);
                if (!UninstallerPanel.this.getApp().isInteractive() && !util.getWait()) {
                    UninstallerPanel.this.getApp().cancel();
                }

            } else {
                boolean selectedPref = UninstallerPanel.this.fPrefsCheckBox.isSelected();
                boolean enabledPref = UninstallerPanel.this.fPrefsCheckBox.isEnabled();
                // A box that is checked but disabled, because MATLAB is unchecked, does not
                // request removal of preferences.
                uninstallUtil.setPrefsUninstall(selectedPref && enabledPref);
                // getCheckedProducts also sets file-association flags for the checked products, so
                // this happens even when an error or a declined warning follows.
                List checkedProducts = UninstallerPanel.this.getCheckedProducts();
                UninstallerStatusPanel statusPanel = UninstallerStatusPanel.getInstance();
                if (checkedProducts.isEmpty()) {
                    String title = res.getString("uninstall.error.title1");
                    String text = res.getString("uninstall.error.msg3");
                    UninstallerPanel.this.getApp().showPanel(text, title, JOptionPane.ERROR_MESSAGE, -1);
                } else {
                    // The status panel receives the singleton, which is not this panel when it was
                    // built with the public constructor.
                    UninstallerPanel uninstallerPanel = UninstallerPanel.getInstance();
                    if (util.checkDependencies()) {
                        if (UninstallerPanel.this.checkDependencies()) {
                            statusPanel.flipForwardTo(uninstallerPanel);
                        } else if (!UninstallerPanel.this.getApp().isInteractive() && !util.getWait()) {
                            UninstallerPanel.this.getApp().cancel();
                        }
                    } else {
                        statusPanel.flipForwardTo(uninstallerPanel);
                    }

                }
            }
        }
    }

    /**
     * Only column-0 changes are handled, and only the event's first row is checked. When that
     * row's product is named MATLAB (ignoring case), the preferences checkbox is enabled exactly
     * while the row is checked.
     */
    private final class PreferencesListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            if (e.getColumn() == 0) {
                int row = e.getFirstRow();
                Boolean checked = UninstallerPanel.this.fProductList.isCheckBoxSelectedAtRow(row);
                String productName = UninstallerPanel.this.fProductList.getProductNameAtRow(row);
                if (productName.equalsIgnoreCase("MATLAB")) {
                    UninstallerPanel.this.fPrefsCheckBox.setEnabled(checked);
                }
            }

        }
    }

    /**
     * Looks up each row's product by name to get its number, and for checked rows sets association
     * flags. Number 1 sets all four groups; 2 sets Simulink, 104 Simscape and 15 Symbolic. For
     * example, checked products numbered 2 and 1 give [name of 2, name of 1] with all four flags
     * set.
     */
    List<String> getCheckedProducts() {
        List<String> checkedList = new ArrayList<>(8);
        int numProducts = fProductVector.size();
        // An empty string means no checked row had product number 1; if several did, only the last
        // name is kept.
        String matlab = "";

        for(int i = 0; i < numProducts; ++i) {
            Boolean checked = fProductList.isCheckBoxSelectedAtRow(i);
            String productName = fProductList.getProductNameAtRow(i);
            int productID = Installer.getInstalledList().getProductByName(productName).getProductNumber();
            if (checked) {
                FileExtensionHandler extensionHandler = FileExtensionHandlerFactory.getFileExtensionHandler();
                if (productID == 1) {
                    extensionHandler.setAllMatlabFileAssociations(true);
                    extensionHandler.setAllSimulinkFileAssociations(true);
                    extensionHandler.setAllSimscapeFileAssociations(true);
                    extensionHandler.setAllSymbolicFileAssociations(true);
                    matlab = productName;
                } else {
                    if (productID == 2) {
                        extensionHandler.setAllSimulinkFileAssociations(true);
                    } else if (productID == 104) {
                        extensionHandler.setAllSimscapeFileAssociations(true);
                    } else if (productID == 15) {
                        extensionHandler.setAllSymbolicFileAssociations(true);
                    }

                    checkedList.add(productName);
                }
            }
        }

        // MATLAB goes at the end of the list.
        if (!"".equals(matlab)) {
            checkedList.add(matlab);
        }

        return checkedList;
    }

    /**
     * Returns true without a dialog when no remaining product depends on one being removed.
     * Otherwise it shows a yes/no warning listing those products and returns true only if
     * showPanel returns 1. It calls getCheckedProducts again, which sets the association flags
     * again.
     */
    private boolean checkDependencies() {
        InstalledListIntf installedList = Installer.getInstalledList();
        List<MWProduct> allProductsList = installedList.getProductList();
        List<String> checkedProductsList = this.getCheckedProducts();
        List<String> productDepsList = new ArrayList<>(8);

        // Collect the products staying installed that depend on a product being removed.
        for (MWProduct product : allProductsList) {
            String productStr = product.getLegalName();
            if (!checkedProductsList.contains(productStr)) {
                // Dependencies are looked up by the product's data index, and each related product
                // by ID; related IDs the installed list cannot resolve (null) are skipped.
                List productDepArrayList = installedList.getDependenciesByProductID(product.getProductDataIndex());
                for (ProductRelationship relationship : (List<ProductRelationship>) productDepArrayList) {
                    MWProduct relatedProduct = installedList.getProductByID(relationship.getRelatedSoftwareProduct());
                    if (relatedProduct != null) {
                        String relatedProdStr = relatedProduct.getLegalName();
                        if (checkedProductsList.contains(relatedProdStr)) {
                            productDepsList.add(productStr);
                            // One match is enough to list the product, so each dependent product
                            // appears once.
                            break;
                        }
                    }
                }
            }
        }

        if (productDepsList.isEmpty()) {
            return true;
        }

        // For example, dependent products A and B give the argument "<br>A<br>B", which fills {0}
        // of the "deps.error.uninstall.text" pattern.
        String prodStr = "";
        for (String depStr : productDepsList) {
            prodStr = prodStr.concat("<br>" + depStr);
        }

        InstUtilResourceBundle res = this.getResources();
        Object[] arguments = new Object[]{prodStr};
        String depsErrorTitle = res.getString("deps.error.title");
        String depsErrorText = res.getString("deps.error.uninstall.text");
        MessageFormat formatText = new MessageFormat(depsErrorText);
        String formattedText = formatText.format(arguments);
        int result = this.getApp().showPanel(formattedText, depsErrorTitle, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, 1);
        return result == 1;
    }

    /**
     * The Uninstall button serves as this panel's next button.
     */
    public JButton getNextButton() {
        return this.uninstallButton;
    }

    private static class UninstallButtonProperties implements ButtonProperties {
        private static final String BUTTON_UNINSTALL_ACCESSIBLE = "button.uninstall.accessible";
        private static final String BUTTON_UNINSTALL = "button.uninstall";
        private static final String BUTTON_UNINSTALL_MNEMONIC = "button.uninstall.mnemonic";

        public String getAccessibleName(InstUtilResourceBundle res) {
            return res.getString("button.uninstall.accessible");
        }

        public String getText(InstUtilResourceBundle res) {
            return res.getString("button.uninstall");
        }

        /**
         * Returns the String hashCode of the mnemonic text; for a one-character string that equals
         * the character's code, so "U" gives 85.
         */
        public int getMnemonic(InstUtilResourceBundle res) {
            return res.getString("button.uninstall.mnemonic").hashCode();
        }
    }
}
