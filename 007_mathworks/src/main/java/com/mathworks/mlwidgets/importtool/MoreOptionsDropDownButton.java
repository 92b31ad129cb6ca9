/*
 * Builds a gear-icon popup button whose list can hold three optional groups of settings: a
 * checkbox to coalesce repeated delimiters, a period/comma radio pair for the decimal separator,
 * and a string/char radio pair for text type. The constructor flags decide which groups are added
 * to the list. Callers read the selections through the item getters. The two setters change a
 * selection while selection listeners are detached, so changes made in code raise no selection
 * events. The default text type is fetched from MATLAB by a worker and applied on the event
 * dispatch thread; without MATLAB it falls back to string.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupButton;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.border.LineBorder;

public class MoreOptionsDropDownButton extends EditablePopupButton {

    /**
     * Created in every constructor call, even when the delimiter group is not added to the list.
     */
    private EditablePopupListItem fCoalesceDelimitersItem;
    private EditablePopupListItem fDecimalSeparatorPeriodItem;
    private EditablePopupListItem fDecimalSeparatorCommaItem;
    /**
     * This and the char-array item stay null unless showTextTypeOptions is true, so their getters
     * then return null.
     */
    private EditablePopupListItem fTextTypeStringItem;
    private EditablePopupListItem fTextTypeCharArrayItem;

    /**
     * Uses the localized default label; the next constructor adds the component name.
     */
    public MoreOptionsDropDownButton(boolean showDelimOptions, boolean showDecimalOptions,
                                     boolean showTextTypeOptions) {
        this(ImportToolUtils.getResourceString("toolstrip.moreoptions"),
             showDelimOptions, showDecimalOptions, showTextTypeOptions);
    }

    public MoreOptionsDropDownButton(String text, boolean showDelimOptions, boolean showDecimalOptions,
                                     boolean showTextTypeOptions) {
        // Every instance built through this path gets the component name "MoreOptionsButton".
        this(text, showDelimOptions, showDecimalOptions, showTextTypeOptions,
             "MoreOptionsButton");
    }

    public MoreOptionsDropDownButton(String text,
                                     boolean showDelimOptions, boolean showDecimalOptions, boolean showTextTypeOptions,
                                     String name) {
        super(text, false);

        getItemList().setName("MoreOptionsWindow");
        setComponentNames(name);

        // The idle border is fully transparent but has the same width as the hover border, so
        // swapping the two on mouse events changes colour without changing the button's insets.
        setBorder(new LineBorder(new Color(0, 0, 0, 0), 1, true));
        setOpaque(false);

        Image originalImage = (new ImageIcon(this.getClass().getResource("/com/mathworks/mlwidgets/importtool/resources/gear.png"))).getImage();
        // Scaling both sides of a 16 pixel base through ResolutionUtils keeps the icon in
        // proportion on high-resolution screens.
        Image image = originalImage.getScaledInstance(ResolutionUtils.scaleSize(16), ResolutionUtils.scaleSize(16), Image.SCALE_SMOOTH);
        setIcon(new ImageIcon(image));
        //Mouse listener to mimic jbutton turnon/turn off colors.
        MouseAdapter mouseListener = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent me) {
                setBorder(new LineBorder(new Color(0, 0, 0, 50), 1, true));
            }
            @Override
            public void mouseExited(MouseEvent me) {
                setBorder(new LineBorder(new Color(0, 0, 0, 0), 1, true));
            }
        };
        addMouseListener(mouseListener);
        // The same listener goes on the label and the icon label, so entering or leaving either of
        // them also toggles the border.
        getLabel().addMouseListener(mouseListener);
        getIconLabel().addMouseListener(mouseListener);

        // Header items carry an empty value; the radio items below carry "p" and "c", and the
        // text-type radios carry "string" and "char".
        EditablePopupListItem coalesceDelimiterHeader = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.ignoreRepeatedDelimiters"),
                                                                                  "", null, EditablePopupListItem.ITEM_TYPE.HEADER, false);
        this.fCoalesceDelimitersItem = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.coalesceDelimiters"), "", null, EditablePopupListItem.ITEM_TYPE.CHECKBOX, false);
        this.fCoalesceDelimitersItem.setName("MoreOptionsItem:CoalesceRepeatedDelimiters");

        EditablePopupListItem decimalSeparatorHeader = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.decimalSeparator"),
                                                                                 "", null, EditablePopupListItem.ITEM_TYPE.HEADER, false);
        this.fDecimalSeparatorPeriodItem = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.period"), "p", null, EditablePopupListItem.ITEM_TYPE.RADIOBUTTON, false);
        this.fDecimalSeparatorPeriodItem.setName("MoreOptionsItem:DecimalSeparatorPeriod");

        this.fDecimalSeparatorCommaItem = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.comma"), "c", null, EditablePopupListItem.ITEM_TYPE.RADIOBUTTON, false);
        this.fDecimalSeparatorCommaItem.setName("MoreOptionsItem:DecimalSeparatorComma");

        // Period is preselected even when the decimal group is not shown, so
        // getDecimalSeparatorPeriodItem reports selected by default.
        fDecimalSeparatorPeriodItem.setSelected(true);

        if(showDelimOptions) {
            addItem(coalesceDelimiterHeader);
            addItem(fCoalesceDelimitersItem);
        }

        if(showDecimalOptions) {
            addItem(decimalSeparatorHeader);
            addItem(fDecimalSeparatorPeriodItem);
            addItem(fDecimalSeparatorCommaItem);

            // Both items are registered under the same group name, which ties the pair together as
            // one radio group.
            this.getItemList().setRadioButtonGroup(fDecimalSeparatorCommaItem, "DECIMAL_SEPARATORS");
            this.getItemList().setRadioButtonGroup(fDecimalSeparatorPeriodItem, "DECIMAL_SEPARATORS");
        }

        if (showTextTypeOptions) {
            addItem(new EditablePopupListItem(ImportToolUtils.getResourceString("toolstrip.textType"), "", null, EditablePopupListItem.ITEM_TYPE.HEADER, false));

            // Create Radio buttons
            fTextTypeStringItem = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.stringarray"), "string", null, EditablePopupListItem.ITEM_TYPE.RADIOBUTTON, false);
            fTextTypeStringItem.setName("MoreOptionsItem:TextTypeStrings");
            addItem(fTextTypeStringItem);
            fTextTypeCharArrayItem = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.chararray"), "char", null, EditablePopupListItem.ITEM_TYPE.RADIOBUTTON, false);
            fTextTypeCharArrayItem.setName("MoreOptionsItem:TextTypeChar");
            addItem(fTextTypeCharArrayItem);
            // Must run after both text-type items are created, because the worker callback and the
            // fallback branch dereference them.
            selectDefaultTextType();

            this.getItemList().setRadioButtonGroup(fTextTypeCharArrayItem, "TEXTTYPE");
            this.getItemList().setRadioButtonGroup(fTextTypeStringItem, "TEXTTYPE");
        }

        setBackground(Color.LIGHT_GRAY);
    }

    /**
     * setDecimalSeparator treats any value other than PERIOD, null included, as COMMA.
     */
    public static enum DECIMAL_SEPARATOR {PERIOD, COMMA};

    public EditablePopupListItem getCoalesceDelimitersItem() {
        return fCoalesceDelimitersItem;
    }

    public EditablePopupListItem getDecimalSeparatorPeriodItem(){
        return fDecimalSeparatorPeriodItem;
    }

    public EditablePopupListItem getDecimalSeparatorCommaItem(){
        return fDecimalSeparatorCommaItem;
    }

    public EditablePopupListItem getTextTypeStringItem(){
        return fTextTypeStringItem;
    }

    public EditablePopupListItem getTextTypeCharArrayItem(){
        return fTextTypeCharArrayItem;
    }

    public void setDecimalSeparator(MoreOptionsDropDownButton.DECIMAL_SEPARATOR separator) {
        // The listeners are copied before removal, so the loop does not change the collection it
        // iterates, and the same listeners can be added back afterwards.
        List<EditablePopupButton.EditablePopupListSelectionListener> selectionListeners = new ArrayList<EditablePopupButton.EditablePopupListSelectionListener>(this.getSelectionListeners());
        for (EditablePopupButton.EditablePopupListSelectionListener listener : selectionListeners) {
            this.removeSelectionListener(listener);
        }
        // Both items are set explicitly instead of relying on the radio group to clear the other
        // one.
        if (separator == MoreOptionsDropDownButton.DECIMAL_SEPARATOR.PERIOD) {
            fDecimalSeparatorPeriodItem.setSelected(true);
            fDecimalSeparatorCommaItem.setSelected(false);
        } else {
            fDecimalSeparatorCommaItem.setSelected(true);
            fDecimalSeparatorPeriodItem.setSelected(false);
        }
        for (EditablePopupButton.EditablePopupListSelectionListener listener : selectionListeners) {
            this.addSelectionListener(listener);
        }
    }

    /**
     * Follows the same detach, set and reattach pattern as setDecimalSeparator, so the checkbox
     * changes without notifying listeners.
     */
    public void setCoalesceDelimiters(boolean coalesceDelimiters) {
        List<EditablePopupButton.EditablePopupListSelectionListener> selectionListeners = new ArrayList<EditablePopupButton.EditablePopupListSelectionListener>(this.getSelectionListeners());
        for (EditablePopupButton.EditablePopupListSelectionListener listener : selectionListeners) {
            this.removeSelectionListener(listener);
        }
        this.fCoalesceDelimitersItem.setSelected(coalesceDelimiters);
        for (EditablePopupButton.EditablePopupListSelectionListener listener : selectionListeners) {
            this.addSelectionListener(listener);
        }
    }

    private void selectDefaultTextType()
    {
        // The MATLAB call runs on the MATLAB thread, and its result is applied to Swing items only
        // in runOnAWTEventDispatchThread.
        if(Matlab.isMatlabAvailable()){
            final MatlabWorker<String> linkStrings = new MatlabWorker<String>() {
                @Override
                public String runOnMatlabThread() {
                    String textTypePref = null;
                    try{
                        // Use the empty set option to get and not set
                        textTypePref = (String) Matlab.mtFeval("internal.matlab.importtool.server.ImportUtils.getSetTextType", new Object[0], 1);
                    }catch (Exception e){e.printStackTrace();}
                    return textTypePref;
                }

                @Override
                public void runOnAWTEventDispatchThread(String value) {
                    // A null value or "string" selects the string item; every other value selects
                    // the char-array item.
                    if(value==null || value.equals("string")) {
                        fTextTypeStringItem.setSelected(true);
                    }
                    else {
                        fTextTypeCharArrayItem.setSelected(true);
                    }
                }
            };
            // Start hands the call to the worker, so the text-type selection is made only when
            // runOnAWTEventDispatchThread receives the value, not when the constructor returns.
            linkStrings.start();
        }
        else {
            // Default when MATLAB is not available
            fTextTypeStringItem.setSelected(true);
        }
    }

}
