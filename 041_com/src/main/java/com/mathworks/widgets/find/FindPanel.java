package com.mathworks.widgets.find;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.FocusTraversalPolicyBuilder;

import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

/**
 * A visual Find panel component for searching 
 * 
 * For use with the {@link FindDialog} class.  Can be modified to indicate the
 * {@link LookinItem} to search (and, more broadly, the {@link FindClientInterface}
 * component) and whether to search the component or replace its value.  
 * Provides some valuable functions related to combo-boxes (setting current text history).  
 */
public final class FindPanel implements ComponentBuilder {
    private final MJButton fFindButton;
    private final MJButton fFindBackButton;
    private final MJButton fReplaceButton;
    private final MJButton fReplaceAllButton;
    private final MJButton fCloseButton;
    private final MJCheckBox fMatchCase;
    private final MJCheckBox fWrapAround;
    private final MJCheckBox fWholeWord;
    private final MJCheckBox fSelectedSearch;
    private final MJComboBox fSearchText;
    private final MJComboBox fReplaceText;
    private final MJComboBox fLookInCombo;
    private final MJLabel fReplaceLabel;
    private final MJLabel fFindLabel;
    private final MJLabel fLookinLabel;
    private final MJPanel fPanel;
    private final PropertyChangeSupport fPropertySupport =
        new PropertyChangeSupport(this);
    private MJButton fDefaultButton;
    private int fCurrentOptions;
    private boolean fDisableComboBoxReactions;
    private LookinItem fLastLookIn;
    private FindClientRegistryListener fRegistryListener;
    
    //The following are constants for the dialog reflecting names/string-values of the associated booleans/variables for the Find Panel
    static final String DEFAULT_BUTTON_PROPERTY = "default-button";
    static final String REPLACE_ALLOWED_PROPERTY = "replace-allowed";
    
    /** This constant refers to the property in the FindPanel class that specifies whether or not the Find Panel will allow you to search within what you have selected 
     */
    static final String LIMIT_SEARCH_TO_SELECTION_PROPERTY = "search-selection";
    static final String CLIENT_PROPERTY = "client";
    static final String LOOKIN_PROPERTY = "look-in";
    static final String OPTIONS_PROPERTY = "options";
    /**
     * The key binding context name of the find tools.
     */
    public static final String FIND_TOOL_CONTEXT = "FindTools";

    /**
     * Creates a FindPanel.
     */
    FindPanel() {
        fFindButton = createFindNextButton();
        fFindBackButton = createFindPreviousButton();
        fReplaceButton = createButton("Replace", "Replace Button", new FindRunnable() {
            public void run(FindClientInterface findClient, FindEvent event) {
                findClient.replace(event);
            }
        });
        fReplaceAllButton = createButton("ReplaceAll", "ReplaceAll Button", new FindRunnable() {
            public void run(final FindClientInterface findClient, FindEvent event) {
                findClient.replaceAll(event);
            }
        });
        fCloseButton = createButtonWithRunnable("Close", "Close Button", new Runnable() {
            public void run() {
                FindDialog.getInstance().close();
            }
        });
        // Starts on Close because the search field starts empty. The search-text listeners switch
        // it to Find Next once text is entered.
        fDefaultButton = fCloseButton;
        fSearchText = createSearchTextCombo();
        MJUtilities.registerWithKeyBindingManager(fSearchText, MatlabKeyBindings.getManager(),
                                                  FIND_TOOL_CONTEXT);
        fReplaceText = createReplaceTextCombo();
        MJUtilities.registerWithKeyBindingManager(fReplaceText, MatlabKeyBindings.getManager(),
                FIND_TOOL_CONTEXT);
        fLookInCombo = createLookInCombo();
        // Fills the look-in list before layoutPanel, which reads the selected look-in to decide
        // the rows. With a null client, the added list is never read, so null is allowed here.
        refreshLookInCombo(null, null);
        // Option bit flags: Match Case 1, Wrap Around 2, Whole Word 4, Selected Search 16. All
        // four checked gives 23.
        fMatchCase = createCheckBox("Matchcase", "Match Case Checkbox",
                                    1);
        fWholeWord = createCheckBox("Wholeword", "Whole Word Checkbox",
                4);
        fWrapAround = createCheckBox("Wraparound", "Wrap Around Checkbox",
                2);
        fSelectedSearch = createCheckBox("Selectedsearch", "Selected Search Checkbox",
                16);
        fFindLabel = new MJLabel(FindDialog.BUNDLE.getString("label.Findwhat"));
        fReplaceLabel = new MJLabel(FindDialog.BUNDLE.getString("label.Replacewith"));
        fLookinLabel = new MJLabel(FindDialog.BUNDLE.getString("label.Lookin"));
        fPanel = new MJPanel();
        fPanel.setName("Dialog Panel");
        layoutPanel();
        // Added after the first layoutPanel call, so the initial layout is not built twice.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals(REPLACE_ALLOWED_PROPERTY) ||
                    evt.getPropertyName().equals(LIMIT_SEARCH_TO_SELECTION_PROPERTY))
                    layoutPanel();
            }
        });
        fRegistryListener = createFindClientRegistryListener();
        FindClientRegistry.addListener(fRegistryListener);
        // fLastLookIn must hold the starting selection so the first user change reports a correct
        // old look-in, client and flags.
        fLastLookIn = (LookinItem) fLookInCombo.getSelectedItem();
    }

    private FindClientRegistryListener createFindClientRegistryListener() {
        return new FindClientRegistryListener() {

            public void lookinsChanged(FindClientInterface findClient,
                                       List<LookinItem> addedLookIns) {
                refreshLookInCombo(findClient, addedLookIns);
            }
        };
    }

    void dispose() {
        // Unregisters from FindClientRegistry so later look-in changes no longer reach this panel.
        if (fRegistryListener != null) {
            FindClientRegistry.removeListener(fRegistryListener);
        }
    }

    /**
     *  Attaches a PropertyChangeListener to the Panel. 
     * @param listener - The listener that will be attached to the Panel.
     */
    void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the Panel
     * @param listener - The listener that will be removed from the Panel.
     */
    void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    void addPropertyChangeListener(String propertyName,
                                   PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(propertyName, listener);
    }

    void removePropertyChangeListener(String propertyName,
                                      PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Returns the panel's currently selected Find Options as an integer.
     * @see FindEvent for the various options.  
     * @return <code> fCurrentOptions </code> - the current options of the Find Panel 
     */
    int getOptions() {
        return fCurrentOptions;
    }

    /**
     * Sets the panel's current Find Options as an integer
     * @see FindEvent for the various options.  
     * @param options - The new options to set current search options to. 
     */
    void setOptions(int options) {
        int oldOptions = fCurrentOptions;
        fCurrentOptions = options;
        // PropertyChangeSupport fires nothing when the old and new values are equal, so setting
        // the same options again notifies no one.
        fPropertySupport.firePropertyChange(OPTIONS_PROPERTY, oldOptions,
                                            fCurrentOptions);
    }

    /**
     * Returns the String that is the current value of the "Find What" text field.
     * The current value is either the currently selected value from the dropdown
     * menu of the text-field, or the text that have been edited into the field.
     * @return The String that is the current value of the "Find What" text field.
     */
    String getSearchText() {
        return getCurrentText(fSearchText);
    }


    /**
     * Sets the value of the "Find What" text field to a given String.
     * If the string is a multi-line string, the first line of actual text
     * (ignoring leading and trailing empty lines) will be set as the value.
     * @param searchText - The string to set the search text field to.
     */
    void setSearchText(String searchText) {
        fSearchText.setSelectedItem(getFirstNonBlankLine(searchText));
    }

    /**
     * Returns the history of the Find combo-box.
     * Uses the helper function getCurrentText and getHistory to do so
     * @see getCurrentText, getHistory
     * @return The history of strings in the Find text field and item-list.
     */
    List<String> getSearchHistory() {
        return getHistory(fSearchText);
    }

    /**
     * Sets the history of the strings in the "Find What" drop-down
     * list and text field.
     * @param history - The history to set the Find What combo-box to
     */
    void setSearchHistory(List<String> history) {
        setHistory(fSearchText, history);
    }

    /**
     * Returns the value of the Replace text field.
     * When clicking Replace-All, this value is replaced in place of any
     * instances of the Find-text.
     * @return The String that is the current value of the "Replace" text field.
     */
    String getReplaceText() {
        return getCurrentText(fReplaceText);
    }

    /**
     * Sets the text that is entered into the Replace text box.
     * @param replaceText - The text to set in the Replace text-field.    
     */
    void setReplaceText(String replaceText) {
        fReplaceText.setSelectedItem(replaceText);
    }

    /**
     * Returns the history of the Replace text boxes UI list. 
     * @return The visible list of strings in the Replace Combo-Box.    
     */
    List<String> getReplaceHistory() {
        return getHistory(fReplaceText);
    }

    /**
     * Sets the current Replace history to a given history.
     * @param history - The history to set the Replace box history to.
     */
    void setReplaceHistory(List<String> history) {
        setHistory(fReplaceText, history);
    }

    /**
     * Returns <code>true</code> if replace is allowed for the current
     * client; otherwise returns <code>false</code>.
     * @return - Whether or not replacing is allowed
     */
    boolean isReplaceAllowed() {
        // Reads the combo's current selection. Until a client registers, only the placeholder item
        // exists.
        return (getLookIn() != null) && getLookIn().isReplaceAllowed();
    }

    /**
     * Returns <code>true</code> if the search is limited to the current
     * selection; otherwise returns <code>false</code>.
     * @return - Whether or not the current search is limited to the selection.
     */
    boolean isLimitSearchToSelection() {
        return (getLookIn() != null) && getLookIn().isLimitSearchToSelection();
    }

    /**
     * Returns the current selected Look In item.
     * @return - the LookinItem corresponding to the current selection.
     */
    LookinItem getLookIn() {
        return (LookinItem) fLookInCombo.getSelectedItem();
    }

    /**
     * Sets the current Look In box selection to a given LookinItem
     * @param item - The LookinItem to set the search box's selection to.
     */
    void setLookIn(LookinItem item) {
        fLookInCombo.setSelectedItem(item);
    }

    /**
     * Helper method that selects the first Look In item of the
     * given find client.
     * @param findClient - The client whose first Look In item is selected.
     * @see FindDialog
     */
    void setLookIn(FindClientInterface findClient) {
        // The client must have at least one registered look-in, otherwise get(0) throws.
        setLookIn(FindClientRegistry.getLookins(findClient).get(0));
    }

    /**
     * Moves the current find and replace texts to the front of their
     * boxes' histories.
     */
    void notifyInvokeOrRun() {
        updateComboBox(fSearchText);
        updateComboBox(fReplaceText);
    }

    /**
     * Changes the current default button from its original default button to a newer one.
     * Fires a default button property change when doing so from the original default to the new default.
     * @param newDefaultButton - Always either Find Next or Close.
     */
    private void changeDefaultButton(MJButton newDefaultButton) {
        MJButton oldDefaultButton = fDefaultButton;
        fDefaultButton = newDefaultButton;
        // Nothing fires when the same button is set again.
        fPropertySupport.firePropertyChange(DEFAULT_BUTTON_PROPERTY,
                                            oldDefaultButton,
                                            fDefaultButton);
    }

    /**
     * Creates a drop-down combo-box for the "Find What" text box.
     * Sets into an empty value list.
     * @return fSearchTextCombo (MJComboBox)
     */
    private MJComboBox createSearchTextCombo() {
        MJComboBox fSearchTextCombo =
            new MJComboBox(new DefaultComboBoxModel(new String[] { "" }));
        fSearchTextCombo.setName("Find Field");
        fSearchTextCombo.getAccessibleContext().setAccessibleName(FindDialog.BUNDLE.getString("label.Findwhat"));
        fSearchTextCombo.setActionCommand("FindWhat");
        fSearchTextCombo.setEditable(true);
        updateEnabledStatesOnChange(fSearchTextCombo);
        return fSearchTextCombo;
    }

    /**
     * Creates the "ReplaceWith" combo-box with an empty value list.
     * @return A drop down combo-box with a value history with new strings.
     */
    private static MJComboBox createReplaceTextCombo() {
        MJComboBox replaceTextCombo =
            new MJComboBox(new DefaultComboBoxModel(new String[] { "" }));
        replaceTextCombo.setName("Replace Field");
        replaceTextCombo.getAccessibleContext().setAccessibleName(FindDialog.BUNDLE.getString("label.Replacewith"));
        replaceTextCombo.setActionCommand("ReplaceWith");
        replaceTextCombo.setEditable(true);
        return replaceTextCombo;
    }

    /**
     * Creates a drop-down combo-box with the different Look-In items.
     * These items also have "LookinItem" type and various attributes associated with them.
     * @return The Look In combo-box.
     */
    private MJComboBox createLookInCombo() {
        final MJComboBox lookInCombo;
        // Placeholder item so the combo has a selection before any client registers look-ins.
        LookinItem[] items = { new LookinItem("", null, false) };
        lookInCombo =
                new MJComboBox(new DefaultComboBoxModel(items));
        lookInCombo.setName("Look In Field");
        lookInCombo.getAccessibleContext().setAccessibleName(FindDialog.BUNDLE.getString("label.Lookin"));
        lookInCombo.setActionCommand("LookIn");
        // Not editable, so only registered LookinItems can be selected and the casts to LookinItem
        // hold.
        lookInCombo.setEditable(false);
        lookInCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Suppressed while refreshLookInCombo rebuilds the list, so removing and re-adding
                // items fires no look-in or client changes.
                if (!fDisableComboBoxReactions) {
                    // Swing sends a deselect and a select event for one selection change. By the
                    // second event fLastLookIn is already current, and equal non-null old and new
                    // values fire nothing. Listeners therefore see each change once.
                    LookinItem oldLookin = fLastLookIn;
                    fLastLookIn = (LookinItem) lookInCombo.getSelectedItem();
                    fPropertySupport.firePropertyChange(LOOKIN_PROPERTY, oldLookin,
                            fLastLookIn);
                    fPropertySupport.firePropertyChange(CLIENT_PROPERTY,
                            oldLookin == null ? null : oldLookin.getClient(),
                            fLastLookIn == null ? null : fLastLookIn.getClient());
                    // The REPLACE_ALLOWED and LIMIT_SEARCH_TO_SELECTION events drive the relayout
                    // registered in the constructor. Because equal Booleans fire nothing, the
                    // panel is rebuilt only when a flag actually flips.
                    fPropertySupport.firePropertyChange(REPLACE_ALLOWED_PROPERTY,
                            (oldLookin != null) && oldLookin.isReplaceAllowed(),
                            (fLastLookIn != null)
                                    && fLastLookIn.isReplaceAllowed());
                    fPropertySupport.firePropertyChange(
                            LIMIT_SEARCH_TO_SELECTION_PROPERTY,
                            (oldLookin != null) && oldLookin.isLimitSearchToSelection(),
                            (fLastLookIn != null)
                                    && fLastLookIn.isLimitSearchToSelection());
                }
            }
        });
        return lookInCombo;
    }

    /**
     * Creates a button that runs the given FindRunnable with the current settings.
     * @param baseString - The suffix of the button's text resource key
     * @param label - The button's component name
     * See the helper function below.
     */
    private static MJButton createButton(String baseString, String label, final FindRunnable findRunnable) {
        return createButtonWithRunnable(baseString, label, new Runnable() {
            public void run() {
                // FindDialog supplies the client and the FindEvent built from the current
                // settings.
                FindDialog.runWithCurrentSettings(findRunnable);
            }
        });
    }

    /**
     *  Creates a button with keybindings.
     * Performs the desired action associated with the button's functionality (e.g. "Find Next" keyboard keybinding has the same effect as clicking the Next button)
     * @param textKey - The suffix of the button's text resource key
     * @param buttonName - The button's component name
     * @param findRunnable - The code run with the current settings
     * @param keyBindingName - The name of the key binding
     */
    private static MJButton createButtonWithKeybindings(String textKey,
                                                        String buttonName,
                                                        final FindRunnable findRunnable,
                                                        String keyBindingName) {
        MJAbstractAction action = new MJAbstractAction() {
            public void actionPerformed(ActionEvent event) {
                FindDialog.runWithCurrentSettings(findRunnable);
            }
        };
        // Registers the action under FIND_TOOL_CONTEXT so the same key binding triggers it from
        // the search and replace fields registered in the constructor.
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(FIND_TOOL_CONTEXT,
                                                                  keyBindingName,
                                                                  action);
        MJButton button = createButtonFromAction(action, buttonName);
        button.setText(FindDialog.BUNDLE.getString("button." + textKey));
        MatlabKeyBindings.getManager().addKeyBindings(action,
                                                      getButtonInputMap(button));
        MatlabKeyBindings.getManager().addToActionMap(action,
                                                      button.getActionMap());
        return button;
    }

    private static ExtendedInputMap getButtonInputMap(MJButton button) {
        // This map is used so the find shortcuts work whenever the dialog window has focus, not
        // only when the button does.
        InputMap inputMap = button.getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (!(inputMap instanceof ExtendedInputMap)) {
            inputMap = new MComponentInputMap(button);
            // The current map must be read before setInputMap replaces it. Making it the parent
            // keeps its existing bindings resolving.
            inputMap.setParent(
                    button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
            button.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
        }
        return (ExtendedInputMap) inputMap;
    }

    /**
     * Creates a clickable button with an associated event
     * @param str - The suffix of the button's text resource key
     * @param buttonName - The button's component name
     * @param r - The button's associated event
     * @return button<br>
     * This is the actual button created within the createButton procedure.
     * @see createButton()
     */
    private static MJButton createButtonWithRunnable(String str,
                                                     String buttonName, final Runnable r) {
        return createButtonFromAction(new MJAbstractAction(FindDialog.BUNDLE.getString("button." + str)) {
            public void actionPerformed(ActionEvent event) {
                r.run();
            }
        },
        buttonName);
    }


    private static MJButton createButtonFromAction(MJAbstractAction action,
                                                   String buttonName) {
        action.setTip(null);
        MJButton button = new MJButton(action);
        button.setName(buttonName);
        return button;
    }

    /**
     * Creates a checkbox with an attached listener, so that if it is 
     * unchecked or checked, the associated amendment is made to the current options bitflag string.
     * @param checkBoxText The suffix of the checkbox text resource key
     * @param checkBoxName The name of the checkbox
     * @param bitFlag The associated option flag
     * @return The checkbox, kept in sync with the current options.
     */
    private MJCheckBox createCheckBox(String checkBoxText,
                                      String checkBoxName, final int bitFlag) {
        MJCheckBox checkBox =
            new MJCheckBox(FindDialog.BUNDLE.getString("option." +
                                                       checkBoxText));
        // The per-checkbox permit breaks the loop between this box and the OPTIONS_PROPERTY
        // listener below. A click calls setOptions, which fires OPTIONS_PROPERTY, which would call
        // setSelected on this same box again. While the permit is held, the nested call's
        // tryAcquire fails and is skipped. Other checkboxes hold their own permits, so they still
        // resync.
        final Semaphore lock = new Semaphore(1);
        // fCurrentOptions is still 0 while the constructor builds the boxes, so every box starts
        // unchecked.
        checkBox.setSelected((fCurrentOptions & bitFlag) != 0);
        checkBox.setName(checkBoxName);
        checkBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (lock.tryAcquire()) {
                    if (checkBox.isSelected()) {
                        // Set the flag
                        setOptions(getOptions() | bitFlag);
                    } else {
                        // Clear the flag
                        setOptions(getOptions() & ~bitFlag);
                    }
                    lock.release();
                }
            }
        });
        // Keeps the box in step when options change through setOptions from outside the panel.
        addPropertyChangeListener(OPTIONS_PROPERTY,
                                  new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (lock.tryAcquire()) {
                    checkBox.setSelected((getOptions() & bitFlag) != 0);
                    lock.release();
                }
            }
        });
        return checkBox;
    }

  
    private void layoutPanel() {
        // Also called on every REPLACE_ALLOWED or LIMIT_SEARCH_TO_SELECTION change, so old
        // components must be removed before the rebuild.
        fPanel.removeAll();

        boolean replaceAllowed = isReplaceAllowed();

        // Columns are label 1, field 3 and buttons 5. With replace, rows are Find 1, Replace 3,
        // Look In 5 and options 9. Without replace, they are Find 1, Look In 3 and options 7, and
        // row 5 stays empty.
        PanelBuilder periodPanel =
            new PanelBuilder(new FormLayout("p, 3dlu, 140dlu:grow, 10dlu, p",
                                            replaceAllowed ?
                                            "p, 4dlu, p, 4dlu, p, 4dlu, p, 10dlu, p" :
                                            "p, 4dlu, p, 4dlu, p, 4dlu, p"),
                             fPanel);
        periodPanel.setDefaultDialogBorder();

        CellConstraints cc = new CellConstraints();
        periodPanel.add(fFindLabel, cc.xy(1, 1));
        periodPanel.add(fSearchText, cc.xy(3, 1));

        // Look In and the options row move down two rows to make room for the Replace row.
        int offset = replaceAllowed ? 2 : 0;
        
        periodPanel.add(fLookinLabel, cc.xy(1, 3 + offset));
        periodPanel.add(fLookInCombo, cc.xy(3, 3 + offset));

        periodPanel.add(fFindButton, cc.xy(5, 1));
        periodPanel.add(fFindBackButton, cc.xy(5, 3));
        // Close shares the options row: 7 without replace, 9 with it.
        periodPanel.add(fCloseButton, cc.xy(5, 7 + offset));
        
        if (replaceAllowed) {
            periodPanel.add(fReplaceLabel, cc.xy(1, 3));
            periodPanel.add(fReplaceText, cc.xy(3, 3));
            periodPanel.add(fReplaceButton, cc.xy(5, 5));
            periodPanel.add(fReplaceAllButton, cc.xy(5, 7));
        }
        PanelBuilder checkboxPanel;
        // The extra rows exist only to hold the Selected Search box under Match Case.
        if (!isLimitSearchToSelection()) {
            checkboxPanel =
                    new PanelBuilder(new FormLayout("p, 3dlu, p, 3dlu, p", "p"));
        } else {
            checkboxPanel =
                    new PanelBuilder(new FormLayout("p, 3dlu, p, 3dlu, p",
                                                    "p, 3dlu, p, 3dlu, p"));
        }
        checkboxPanel.getPanel().setName("Options Panel");
        checkboxPanel.add(fMatchCase, cc.xy(1, 1));
        checkboxPanel.add(fWholeWord, cc.xy(3, 1));
        checkboxPanel.add(fWrapAround, cc.xy(5, 1));
        if (isLimitSearchToSelection()) {
            checkboxPanel.add(fSelectedSearch, cc.xy(1, 3));
        }
        
        // The options panel spans the label and field columns 1 to 3.
        periodPanel.add(checkboxPanel.getPanel(), cc.xywh(1, 7 + offset, 3, 1));
        
        // Components were swapped on a visible panel, so layout and painting must be redone.
        fPanel.revalidate();
        fPanel.repaint();
    }
    // Builds the focus traversal order, starting at the search field

    FocusTraversalPolicy createFocusTraversalPolicy() {
        FocusTraversalPolicyBuilder builder =
                    new FocusTraversalPolicyBuilder(fSearchText, fCloseButton);
        builder.addNextStep(fReplaceText);
        builder.addNextStep(fLookInCombo);
        builder.addNextStep(fMatchCase);
        builder.addNextStep(fWholeWord);
        builder.addNextStep(fWrapAround);
        builder.addNextStep(fFindButton);
        builder.addNextStep(fFindBackButton);
        builder.addNextStep(fReplaceButton);
        builder.addNextStep(fReplaceAllButton);
        builder.addNextStep(fCloseButton);
        return builder.getPolicy();
    }


    // Enables the find and replace buttons only while the search text is not empty,
    // and switches the default button between Find Next and Close accordingly.

    private void updateEnabledStatesOnChange(final MJComboBox searchTextCombo) {
        final Runnable updateEnabledStates = new Runnable() {

            public void run() {
                if (!fDisableComboBoxReactions) {
                    // Reads the editor text rather than the selected item, so typed but
                    // unconfirmed text counts.
                    boolean enabled = !getCurrentText(fSearchText).isEmpty();
                    fFindButton.setEnabled(enabled);
                    fFindBackButton.setEnabled(enabled);
                    fReplaceButton.setEnabled(enabled);
                    fReplaceAllButton.setEnabled(enabled);
                    // Switches to Find Next only from Close, so the default button is always one
                    // of these two.
                    if (!enabled) {
                        changeDefaultButton(fCloseButton);
                    } else if (fDefaultButton == fCloseButton) {
                        changeDefaultButton(fFindButton);
                    }

                }
            }
        };
        // Together these three listeners cover the Enter key, every edit (each edit moves the
        // caret) and choosing an entry from the drop-down.
        searchTextCombo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    updateEnabledStates.run();
                }
            }
        });
        ((JTextComponent) searchTextCombo.getEditor().getEditorComponent()).addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent e) {
                updateEnabledStates.run();
            }
        });

        searchTextCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                updateEnabledStates.run();
            }
        });
    }
    // This method obtains the current text of a combo box by obtaining the editor's text box 

    private static String getCurrentText(final MJComboBox searchTextCombo) {
        // Assumes the combo's editor component is a JTextComponent. Every combo passed here is
        // made editable at creation.
        return ((JTextComponent) searchTextCombo.getEditor().getEditorComponent()).getText();
    }

    // Runs the code while the combo box listeners ignore changes
    private void runWithoutReactingToComboBoxChange(Runnable r) {
        fDisableComboBoxReactions = true;
        try {
            r.run();
        } finally {
            fDisableComboBoxReactions = false;
        }
    }

    private void refreshLookInCombo(final FindClientInterface client, final List<LookinItem> addedComponents) {
        final LookinItem oldSelected =
            (LookinItem) fLookInCombo.getSelectedItem();
        final List<LookinItem> all = new ArrayList<LookinItem>();
        runWithoutReactingToComboBoxChange(new Runnable() {
            public void run() {
                fLookInCombo.removeAllItems();
                all.addAll(FindClientRegistry.getAllLookins());
                for (LookinItem item : all) {
                    fLookInCombo.addItem(item);
                }
                fLookInCombo.setSelectedItem(null);
            }
        });
        LookinItem newSelected = oldSelected;
        // Keeps the previous selection when it still exists. If it is gone and a client has just
        // added look-ins, the first added one is selected instead, otherwise the first remaining
        // one. The client null check also keeps a null added list from being read during
        // construction.
        if (!all.contains(oldSelected)) {
            newSelected = (client != null) && !addedComponents.isEmpty() ? addedComponents.get(0)
                    : (all.isEmpty() ? null : all.get(0));
        }
        // Runs outside the suppression so the item listener can report a look-in that differs from
        // fLastLookIn.
        fLookInCombo.setSelectedItem(newSelected);
    }

    public void requestFocus() {
        fSearchText.requestFocus();
    }

    public void requestFocusInWindow() {
        fSearchText.requestFocusInWindow();
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public MJButton getDefaultButton() {
        return fDefaultButton;
    }

    private void updateComboBox(final MJComboBox box) {
        // Rewriting the items would otherwise fire the enable-state updates for each intermediate
        // selection.
        runWithoutReactingToComboBoxChange(new Runnable() {
            public void run() {
                String currentText = getCurrentText(box);
                // Empty text leaves the history untouched. Returning from the Runnable still
                // clears the suppression flag.
                if (currentText.isEmpty()) {
                    return;
                }
                // Removing any earlier copy first keeps each text once, moved to the front.
                box.removeItem(currentText);
                box.insertItemAt(currentText, 0);
                box.setSelectedIndex(0);
                // Drops the "" placeholder the combo starts with, once real text exists.
                box.removeItem("");
                // Only one item is added per call, so removing index 20 is enough to hold the list
                // at 20. Example: 20 items plus a new text makes 21, and the oldest is dropped.
                if (box.getItemCount() > 20) {
                    box.removeItemAt(20);
                }
            }
        });
    }

    private static List<String> getHistory(MJComboBox box) {
        // The editor text goes first, and LinkedHashSet drops later duplicates while keeping
        // order. Example: text "b" with items ["a", "b"] gives ["b", "a"]. An empty editor
        // contributes "".
        Set<String> history = new LinkedHashSet<String>();
        history.add(getCurrentText(box));
        for (int i = 0; i < box.getItemCount(); i++) {
            history.add(box.getItemAt(i).toString());
        }
        return new ArrayList<String>(history);
    }

    private static void setHistory(MJComboBox box, List<String> list) {
        box.removeAllItems();
        if (!list.isEmpty()) {
            // Duplicates are dropped with the first occurrence kept. The "" entry is removed from
            // the items, though list.get(0) may still set an empty editor text. An empty list
            // leaves the combo with no items.
            Set<String> uniqueList = new LinkedHashSet<String>(list);
            for (String elmt : uniqueList) {
                box.addItem(elmt);
            }
            box.removeItem("");
            box.setSelectedItem(list.get(0));
        }
    }

    private static String getFirstNonBlankLine(String currentText) {
        return currentText == null ?
               "" :
               StringUtils.stripEnd(StringUtils.stripStart(currentText, "\n"),
                                    "\n").split("\n")[0];
    }

   
    public static MJButton createFindNextButton() {
        return createButtonWithKeybindings("Next", "Find Button",
                                           new FindRunnable() {
            public void run(final FindClientInterface findClient,
                            FindEvent findEvent) {
                findClient.findForward(findEvent);
            }
        }, "find-next");
    }

    public static MJButton createFindPreviousButton() {
        return createButtonWithKeybindings("Previous", "Find Back Button",
                                           new FindRunnable() {
            public void run(final FindClientInterface findClient,
                            FindEvent findEvent) {
                findClient.findBack(findEvent);
            }
        }, "find-previous");
    }
}
