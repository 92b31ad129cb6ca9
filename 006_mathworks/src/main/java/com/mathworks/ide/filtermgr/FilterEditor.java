/*
 * Builds a dual-list editor for the property filters of one class. The left list shows the class's
 * bean property display names, the right list shows the entries of the filter being edited, and
 * Add/Remove move names between them. Buttons, toolbar icons and the name field all send integer
 * commands through one MWCommandCenter to doCommand, and each action ends in updateControls, which
 * rebuilds the filter popup and recomputes command enablement. Edits go to fFilter, with fDirty
 * marking unsaved changes and fFilterIndex giving its position in the manager's list, or -1 if it
 * is not yet saved. ensureSaved prompts before another filter is loaded or the window closes, and
 * FilterManager events re-sync the editor.
 */
package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCenterLayout;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTwoColumnLayout;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

// Implements the Filter Editor UI.
public class FilterEditor extends MWPanel implements MWCommandTarget, ItemListener, 
    MWWindowOwner, FilterManagerListener {
    /**
     * Command ids for this panel's own actions; the toolbar's new and save icons use -101 and
     * -104, and doCommand also dispatches -103 to close.
     */
    private static final int ADD = 0;
    private static final int REMOVE = 1;
    private static final int DUPLICATE = 3;
    private static final int DELETE = 4;
    private static final int SET_NAME = 5;
    
    private final static String MWT_RES = "/com/mathworks/mwt/resources/";
    private final static String FLT_RES = "/com/mathworks/ide/filtermgr/resources/";
    private final static String MY_NAME = "Filter Editor";
        
    private FilterTList fSrcList;
    private FilterTList fDestList;
    private MWButton fAddButton;
    private MWButton fRemoveButton;
    private MWChoice fFilterPopup;
    private MWToolbar fToolbar;
    private MWTextField fNameField;
    
    private FilterManager fFilterManager;
    private String fClassName;
    /**
     * -1 means fFilter has not been saved into the manager yet; otherwise it is the filter's index
     * in getFilters(fClassName).
     */
    private int fFilterIndex = -1;
    /**
     * Null until a filter is loaded; while it is null both lists stay empty, the popup is disabled
     * and most commands are off.
     */
    private PropertyFilter fFilter;
    
    private boolean fDirty = false;
    
    private MWCommandCenter fCommandCenter;
    private MWFrame fFrame;
    
    public FilterEditor() {
        this(null, null);
    }
    
    public FilterEditor(FilterManager filterManager, MWFrame frame) {
        fFilterManager = filterManager;
        if (fFilterManager != null) {
            fFilterManager.addFilterManagerListener(this);
        }
        fFrame = frame;
        
        // The command center targets this panel, so every registered source ends up in doCommand.
        fCommandCenter = new MWCommandCenter(this);        
        
        // TODO: string resources
        setOpaque(false);
        // The font must be set before the lists and name field are built, because they copy
        // getFont().
        setFont(new Font("SansSerif", Font.PLAIN, 10));

        fToolbar = new MWToolbar();
        // The icons carry ids -101 and -104, which doCommand maps to doNew and doSave.
        fToolbar.addImageButton(MWT_RES + "new.gif", -101, fCommandCenter);
        fToolbar.addImageButton(MWT_RES + "save.gif", -104, fCommandCenter);
        fToolbar.addSpacer();
        fToolbar.addImageButton(FLT_RES + "duplicatefilter.gif", DUPLICATE, fCommandCenter);
        fToolbar.addImageButton(FLT_RES + "deletefilter.gif", DELETE, fCommandCenter);
        fToolbar.addSpacer();
        
        MWPanel popupPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
        popupPanel.add(new MWLabel("Filter:"));
        popupPanel.add(new MWCanvas(3, 3));
        fFilterPopup = new MWChoice();
        fFilterPopup.addItemListener(this);
        popupPanel.add(fFilterPopup);        
        fToolbar.addComponent(popupPanel);
        
        MWPanel buttonPanel = new MWPanel(new MWCenterLayout(4));
        MWPanel buttonOuterPanel = new MWPanel(new GridLayout(0, 1, 0, 4));
        buttonPanel.add(buttonOuterPanel);
        fAddButton = buildCommandButton("Add  >>", ADD);
        buttonOuterPanel.add(fAddButton);
        fRemoveButton = buildCommandButton("Remove", REMOVE);
        buttonOuterPanel.add(fRemoveButton);
        
        MWPanel northPanel = new MWPanel(new MWTwoColumnLayout());
        northPanel.setOpaque(false);
        
        // TODO: how to make this non-magic?
        northPanel.add(new MWCanvas(buttonPanel.getPreferredSize().width, 2), "Center");
        northPanel.add(new MWLabel("Available properties:"), "West");
        
        MWPanel nfPanel = new MWPanel(new BorderLayout(3, 0));
        nfPanel.setOpaque(false);
        nfPanel.add(new MWLabel("Filter Name:"), BorderLayout.WEST);
        // Edits in the name field arrive as the SET_NAME command.
        fNameField = new FilterNameTextField(fCommandCenter, SET_NAME);
        fNameField.setFont(getFont());
        fNameField.setColumns(15);
        nfPanel.add(fNameField, BorderLayout.CENTER);
        nfPanel.add(new MWCanvas(3, 3), BorderLayout.NORTH);
        nfPanel.add(new MWCanvas(3, 3), BorderLayout.SOUTH);
        northPanel.add(nfPanel, "East");
        
        fSrcList = buildList();
        fDestList = buildList();
        
        InsetPanel editorPanel = new InsetPanel(0, 8, 8, 8);
        editorPanel.setOpaque(false);
        editorPanel.setLayout(new MWTwoColumnLayout());
        editorPanel.add(northPanel, "North");
        editorPanel.add(fSrcList, "West");
        editorPanel.add(buttonPanel, "Center");
        editorPanel.add(fDestList, "East");

        setLayout(new BorderLayout());
        add(fToolbar, BorderLayout.NORTH);
        add(editorPanel, BorderLayout.CENTER);
        
        // initContents must run before updateControls; with no filter yet, both lists end up empty
        // and the controls are disabled.
        initContents();
        updateControls();
        // Only a framed editor registers as a window, and closeWindow unregisters it under the
        // same condition.
        if (fFrame != null) {
            WindowRegistry.getRegistry().register(this);
        }
    }
    
    private FilterTList buildList() {
        FilterTList list = new FilterTList();
        list.setFont(getFont());
        // Multi-selection lets Add and Remove act on several rows at once.
        list.setMultiSelection(true);
        list.setHiliteItemHilite(true);
        list.setWholeItemSelect(true);
        list.setWholeItemHilite(true);
        list.setDrawRowLines(false);
        // Selection changes in either list reach itemStateChanged, which refreshes the Add and
        // Remove enablement.
        list.addItemListener(this);
        return list;
    }
    
    private MWButton buildCommandButton(String text, int command) {
        MWButton button = new MWButton(text);
        fCommandCenter.addCommandSource(button, command);
        return button;
    }

    private void doAdd() {
        // fSrcList is filled only while fFilter is non-null (see initContents), so ADD has
        // selections to act on only when there is a filter to add to.
        int id = fSrcList.getFirstSelectedItem();
        boolean wasVisible = fDestList.isVisible();
        // Hiding the list during bulk changes avoids repainting after each row, and it is shown
        // again only if it was visible before.
        if (wasVisible) { // don't do repaint stuff
            fDestList.setVisible(false);
        }
        for ( ; id != -1; id = fSrcList.getNextSelectedItem(id)) {
            String text = fSrcList.getItemString(id);
            int dest;
            // A linear scan of the destination list; dest ends at -1 only when no row has the same
            // text.
            for (dest = fDestList.getFirstItem();
                dest != -1 && !text.equals(fDestList.getItemString(dest));
                dest = fDestList.getNextItem()) { }

            // For example, if "font" is already in the filter it is skipped, so selecting it again
            // never creates a duplicate entry.
            if (dest == -1) { // not in Dst list, so add
                fDestList.add(text);
                fFilter.add(text);
            }
        }
        if (wasVisible) {
            fDestList.setVisible(true);
        }
       
        fDirty = true;
        updateControls();
    }

    private void doRemove() {
        int id = fDestList.getFirstSelectedItem();
        boolean wasVisible = fDestList.isVisible();
        if (wasVisible) { // don't do repaint stuff
            fDestList.setVisible(false);
        }
        // The loop restarts from the first selected row after each removal, so it ends only once
        // every selected row has been removed.
        for ( ; id != -1; id = fDestList.getFirstSelectedItem()) {
            if (fFilter != null)
                fFilter.remove(fDestList.getItemString(id));
            fDestList.remove(id);
        }
        if (wasVisible) {
            fDestList.setVisible(true);
        }
       
        fDirty = true;
        updateControls();
    }
    
    private void doNew() {
        if (fFilterManager != null) {
            // Only the manager is asked to start a new filter; this method leaves the editor's own
            // fields unchanged.
            fFilterManager.editFilter(fClassName, null);
        }
    }
    
    private void doSave() {
        if (fFilter != null) {
            if (fFilterIndex == -1) {
                // The count is read before addFilter, so it equals the index the appended filter
                // takes; with 3 filters saved, the new one becomes index 3.
                PropertyFilter[] filters = fFilterManager.getFilters(fClassName);
                fFilterManager.addFilter(fFilter);
                // Add the filter to the end, as a new filter would go there
                fFilterIndex = filters.length;
            } else {
                fFilterManager.writeFilter(fFilter, fFilterIndex);
            }
        }
       
        fDirty = false;
        updateControls();
    }
    
    private void doDuplicate() {
        // The current filter is saved first, so its edits are kept before the copy replaces
        // fFilter.
        doSave();
        if (fFilter != null) {
            PropertyFilter filter = new PropertyFilter(fFilter);
            // TODO: sensible substitute for "copy"
            filter.setName(filter.getName() + " copy");
            // The copy counts as unsaved, so the popup shows it as an extra trailing entry until
            // it is saved.
            fFilterIndex = -1;
            fFilter = filter;
            
            fNameField.setText(fFilter.getName());
            fNameField.getView().setHScrollAmount(0);
            fNameField.getView().bufferSelect();
            fNameField.requestFocus();
            
            fDirty = true;
            initContents();
            updateControls();
        }
    }
    
    private void doDelete() {
        // Only an already-saved filter can be removed; the editor's fields are not touched here.
        if (fFilterManager != null && fFilter != null && fFilterIndex != -1) {
            fFilterManager.removeFilter(fClassName, fFilterIndex);
        }
    }
    
    private void doSetName() {
        if (fFilter != null) {
            // The name is written into fFilter right away, but the manager sees it only on save;
            // fDirty is set even when there is no filter.
            fFilter.setName(fNameField.getText());
        }
        fDirty = true;
        updateControls();
    }
    
    private void doClose() {
        closeWindow();
    }

    public void doCommand(int command) {
        // Ids without a case, including any unknown value, do nothing.
        switch (command) {
            case ADD:
                doAdd();
                break;
            case REMOVE:
                doRemove();
                break;
            case -101:
                doNew();
                break;
            case -104:
                doSave();
                break;                
            case -103:
                doClose();
                break;
            case DUPLICATE:
                doDuplicate();
                break;
            case DELETE:
                doDelete();
                break;
            case SET_NAME:
                doSetName();
                break;
            default:
                break; // should never get here
        }
    }
    
    // resize the popup's panel to fit the current filter names
    private void growPopup() {
        // The popup's parent is popupPanel; it is resized to its preferred size so longer filter
        // names fit in the toolbar.
        Component comp = fFilterPopup.getParent();
        fFilterPopup.invalidate();
        comp.setSize(comp.getPreferredSize());
        fToolbar.validate();
        comp.repaint(5L);
    }
    
    private void updateControls() {
        // Nearly every control's state depends on whether a filter is loaded.
        boolean enable = fFilter != null;
        PropertyFilter[] filters;
        if (enable) {
            filters = fFilterManager.getFilters(fClassName);
        } else {
            filters = new PropertyFilter[0];
        }
        
        // The popup is rebuilt from scratch on every call, listing the saved filters in the
        // manager's order.
        fFilterPopup.removeAll();
        for (int i = 0; i < filters.length; i++) {
            fFilterPopup.add(filters[i].getName());
        }
        // With 2 saved filters and an unsaved new one, the new name is added at position 2 and
        // selected.
        if (fFilterIndex == -1) {
            if (enable) {
                // We're editing a new filter not yet in the list
                fFilterPopup.add(fFilter.getName());
                fFilterPopup.select(filters.length);
            }
        } else  {
            fFilterPopup.select(fFilterIndex);
        }
        fFilterPopup.setEnabled(enable);
        
        // Save is enabled only when there are unsaved edits and a filter is loaded; new and close
        // are always enabled.
        fCommandCenter.setCommandEnabled(-101, true);
        fCommandCenter.setCommandEnabled(-104, fDirty && enable);
        fCommandCenter.setCommandEnabled(-103, true);
        // Add and Remove follow the current selection in their source lists.
        fCommandCenter.setCommandEnabled(ADD, fSrcList.getSelectedIds().length > 0);
        fCommandCenter.setCommandEnabled(REMOVE, fDestList.getSelectedIds().length > 0);
        fCommandCenter.setCommandEnabled(DUPLICATE, enable);
        fCommandCenter.setCommandEnabled(DELETE, enable);
        fCommandCenter.setCommandEnabled(SET_NAME, enable);
                
        growPopup();
    }
    
    private void initContents() {
        String[] src;
        String[] dst;
        
        if (fFilter != null) {
            // The source list offers every bean property of the class; the destination list shows
            // the filter's stored entries.
            src = getPropertyNames(fClassName);
            dst = fFilter.getEntries();
        } else {
            src = new String[0];
            dst = new String[0];
        }
        
        fSrcList.removeAll();
        // Only the source list is sorted; destination entries keep the filter's order.
        sortStringArray(src);
        for (int i = 0; i < src.length; i++) {
            fSrcList.add(src[i]);
        }
        
        fDestList.removeAll();
        for (int i = 0; i < dst.length; i++) {
            fDestList.add(dst[i]);
        }        
    }
    
    private String[] getPropertyNames(String className) {
        BeanInfo bi = null;
        PropertyDescriptor[] pds = null;
        String[] names = new String[0];
        Class c;
        
        try {
            // The class comes from SimpleClassLoader.ourLoader; any exception, including an
            // unknown class, leaves the empty array in names.
            c = SimpleClassLoader.ourLoader.loadClass(className);
            if (c != null)
                bi = Introspector.getBeanInfo(c);
            if (bi != null)
                pds = bi.getPropertyDescriptors();
            if (pds != null) {
                names = new String[pds.length];
                for (int i = 0; i < names.length; i++) {
                    // Display names, not programmatic names, are what the lists and filter entries
                    // hold.
                    names[i] = pds[i].getDisplayName();
                }
            }
        } catch (Exception e) {
            // just fall through and return the empty array
        }
        
        return names;
    }
    
    private void sortStringArray(String[] array) {
        // A selection sort in ascending compareTo order, which is case-sensitive: {"b","A","a"}
        // becomes {"A","a","b"}.
        for (int i = 0; i < array.length; i++) {
            int pos = i;
            for (int j = i + 1; j < array.length; j++) {
                if (array[j].compareTo(array[pos]) < 0) {
                    pos = j;
                }
            }
            String tmp = array[pos];
            array[pos] = array[i];
            array[i] = tmp;
        }
    }
    
    public void setEditFilter(PropertyFilter filter, int indexInMenu) {
        // The load is abandoned when the save prompt is cancelled.
        if (!ensureSaved()) {
            return;
        }
        
        fClassName = filter.getClassName();
        fFilterIndex = indexInMenu;
        // Edits go to a new PropertyFilter built from the argument; the manager's filter changes
        // only through doSave.
        fFilter = new PropertyFilter(filter);
        
        fNameField.setText(fFilter.getName());
        fNameField.getView().setHScrollAmount(0);
        fNameField.getView().bufferSelect();
        fNameField.requestFocus();
        
        // A freshly loaded saved filter starts clean, so Save stays disabled until something
        // changes.
        fDirty = false;
        initContents();
        updateControls();
    }
    
    public void setEditFilter(String className, String baseName, int indexInMenu) {
        if (!ensureSaved()) {
            return;
        }
        
        fClassName = className;
        fFilterIndex = indexInMenu;
        // indexInMenu is taken as given, so a new filter passed -1 is treated as unsaved.
        fFilter = new PropertyFilter(className, baseName);
        
        fNameField.setText(fFilter.getName());
        fNameField.getView().setHScrollAmount(0);
        fNameField.getView().bufferSelect();
        fNameField.requestFocus();
        
        // A new filter starts dirty so it can be saved even before any edit.
        fDirty = true;
        initContents();
        updateControls();
    }
    
    private boolean ensureSaved() {
        boolean cont = true;
        
        if (fDirty) {
            // With no filter loaded, the prompt names an empty string.
            String fName = (fFilter != null ? fFilter.getName() : "");
            String msg = "Save changes to " + fName + "?";
            MWAlert dlg = new MWAlert(fFrame, "MATLAB Filter Editor", msg, 4);
            int reply = dlg.getReply();
            // A reply of 3 saves before continuing, 2 stops the caller, and any other reply
            // continues without saving.
            if (reply == 3) {
                doSave();
            } else if (reply == 2) {
                cont = false;
            }
        }
        
        return cont;
    }
    
    // Part of FilterManagerListener interface
    public void filterAdded(FilterManagerEvent event) {
        // refresh the popup and command states
        updateControls();
    }
    
    // Part of FilterManagerListener interface
    public void filterRemoved(FilterManagerEvent event) {
        // After a removal the editor loads the first remaining filter, or clears everything when
        // none is left; unsaved edits are dropped without a prompt.
        PropertyFilter[] filters = fFilterManager.getFilters(fClassName);
        if (filters.length > 0) {
            fFilterIndex = 0;
            fFilter = new PropertyFilter(filters[0]);
            fNameField.setText(fFilter.getName());
        } else {
            fFilterIndex = -1;
            fFilter = null;
            fNameField.setText("");
        }
        fNameField.getView().setHScrollAmount(0);
        fNameField.getView().bufferSelect();
        fNameField.requestFocus();
        
        fDirty = false;
        initContents();
        updateControls();
    }
    
    /**
     * Selection and change events from the manager need no action here.
     */
    public void filterSelected(FilterManagerEvent event) { }
    public void filterChanged(FilterManagerEvent event) { }
    
    // Part of the ItemListener interface
    public void itemStateChanged(ItemEvent e) {
        // Popup choices load the chosen filter; every other item event only refreshes enablement.
        if (e.getSource() == fFilterPopup && fFilter != null) {
            PropertyFilter[] filters = fFilterManager.getFilters(fClassName);
            int index = fFilterPopup.getSelectedIndex();
            // The check skips the trailing entry that updateControls adds for an unsaved filter.
            if (index < filters.length) {
                setEditFilter(filters[index], index);
            }
        }
        updateControls();
    }
        
    /**
     * The frame is shown if hidden and then raised; without a frame nothing happens.
     */
    void makeActive() {
        if (fFrame != null) {
            if (!fFrame.isVisible()) {
                fFrame.setVisible(true);
            }
            fFrame.toFront();
        }
    }
    
    /**
     * Returns null when the editor has no frame.
     */
    Rectangle getWindowPosition() {
        Rectangle bounds = null;
        if (fFrame != null) {
            bounds = fFrame.getBounds();
        }
        return bounds;
    }
    
    /**
     * Returns 1 when the save prompt is cancelled and 0 after detaching from the manager,
     * unregistering and disposing the frame.
     */
    public int closeWindow() {
        if (!ensureSaved()) {
            // close vetoed
            return 1;
        }
        
        if (fFilterManager != null) {
            fFilterManager.removeFilterManagerListener(this);
            fFilterManager.editorClosed();
        }
        if (fFrame != null) {
            WindowRegistry.getRegistry().unregister(this);
            fFrame.dispose();
        }

        // close approved
        return 0;       
    }

    public void setActive(boolean b) { }
    
    public String getShortName() {
        return MY_NAME;
    }

    public String getLongName() {
        return MY_NAME;
    }
    
    /**
     * Runs the editor standalone with no FilterManager, so no filter is ever loaded and most
     * controls stay disabled.
     */
    public static void main(String args[]) {
        try {
            MWFrame frame = new MWFrame(MY_NAME);        
            FilterEditor fe = new FilterEditor(null, frame);
            frame.add(fe, BorderLayout.CENTER);
            frame.addWindowListener(new MWWindowActivater(fe));
            frame.setContentSize(fe.getPreferredSize());
            frame.setVisible(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
