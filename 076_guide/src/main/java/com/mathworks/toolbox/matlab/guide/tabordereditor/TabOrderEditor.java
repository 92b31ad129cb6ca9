package com.mathworks.toolbox.matlab.guide.tabordereditor;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.palette.GObjectProxy;
import com.mathworks.toolbox.matlab.guide.palette.GObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.Vector;

/*Class:        TabOrderEditor
 *Description:  create the tab Order dialog opens off tool menu.
 */
public class TabOrderEditor extends MWPanel implements ActionListener {

    static String LAYOUT_RES = "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/";

    private static int COMMAND_UP    = 0;
    private static int COMMAND_DOWN  = 1;
    private static int COMMAND_BACK  = 2;
    private static int COMMAND_FRONT = 3;

    private LayoutArea      fLayoutArea;
    private ObjectRegistry  fRegistry;
    private RegistryHandler fRegHandler;
    private Object          fFigureHandle;
    private Object          fCurrentParent;

    private MWListbox       fListBox;
    private ListHandler     fListHandler;
    private boolean         amSendingEvent;

    private MWButton        fButtonUp, fButtonDown;

    private Vector          fChildVector;
    private Vector          fUiobjectVector;
    private Image[]         fUiobjectIcons = new Image[15];
    private Vector          fTabableItems  = new Vector();

    public TabOrderEditor(LayoutArea layout) {
        super();

        fLayoutArea = layout;
        this.setName(ResourceManager.getString("string.tabordereditortitle"));

        fFigureHandle = fLayoutArea.getRootObject();
        // Without a root object the panel is left empty with no listeners. doActualCreation must
        // then run before the editor is used.
        if (fFigureHandle != null)
            doActualCreation();
    }

    /**
     * Call this only when you're sure that fFigureHandle points to a valid handle
     * and all others are non-null.
     */
    public void doActualCreation() {
        this.setLayout(new BorderLayout());

        //build all the sub components
        buildList();
        // Icons and the toolbar must exist before the first refresh, because the worker reads
        // fUiobjectIcons and updateToolbar touches both buttons.
        createImageArray();
        buildToolbar();
        // Must come before updateChildList, because addListeners is what sets fRegistry. The
        // worker returns null while fRegistry is null, and the list would stay empty.
        addListeners();

        //fill the list
        updateChildList();
    }

    public void closeWindow() {
        this.removeListeners();

    }

    /***************************************************************
    * Function	: buildToolbar()
    * Description	: This function builds up the toolbar that is used
    *		  to move items up and down in the list box.
    ***************************************************************/
    private void buildToolbar() {
        MWToolbar toolbar = new MWToolbar();

        // move up button
        fButtonUp = toolbar.addImageButton("/com/mathworks/toolbox/matlab/guide/menueditor/resources/moveup.gif",
                                           COMMAND_UP, ResourceManager.getString("string.Up"));
        fButtonUp.setCommand(COMMAND_UP);
        fButtonUp.addActionListener(this);
        fButtonUp.setEnabled(false);

        // move down button
        fButtonDown = toolbar.addImageButton("/com/mathworks/toolbox/matlab/guide/menueditor/resources/movedown.gif",
                                             COMMAND_DOWN, ResourceManager.getString("string.Down"));
        fButtonDown.setCommand(COMMAND_DOWN);
        fButtonDown.addActionListener(this);
        fButtonDown.setEnabled(false);

        this.add(toolbar, BorderLayout.NORTH);
        toolbar.setOpaqueInsets(false);
        switch (PlatformInfo.getAppearance()) {
        case 0:
            toolbar.setBottomInset(2);
            break;
        case 1:
            toolbar.setTopInset(2);
            toolbar.setBottomInset(0);
            break;
        default:
            break;
        }
    }



    /***************************************************************
    * Function	: addListeners()
    * Description	: This method adds an ObjectRegistryListener and an
    *		  ItemListener to the layout registry.
    ***************************************************************/
    private void addListeners() {
        fRegistry = ObjectRegistry.getLayoutRegistry();
        fRegHandler = new RegistryHandler(this);
        fRegistry.addObjectRegistryListener(fRegHandler);
        fRegistry.addItemListener(fRegHandler);
    }

    /***************************************************************
    * Function	: removeListeners()
    * Description	: This method removes the listeners that were added
    *		  in addListeners().
    ***************************************************************/
    void removeListeners() {
        if (fRegistry == null)
            return;
        fRegistry.removeObjectRegistryListener(fRegHandler);
        fRegistry.removeItemListener(fRegHandler);
    }

    /***************************************************************
    * Function	: buildList()
    * Description	: This function builds up the list box that allows
    *		  the user to designate the tab order of an item.
    ***************************************************************/
    private void buildList() {
        fListBox = new MWListbox();
        fListBox.getData().setWidth(1);
        fListBox.getColumnOptions().setHeaderVisible(false);
        fListBox.getColumnOptions().setResizable(true);
        // Turn off custom hilite so that you won't have default grey hilite
        fListBox.getTableStyle().setCustomHilite(false);

        fListBox.getSelectionOptions().setMode(3);

        // 19 is a minimum row height. Taller platform defaults are kept.
        if (fListBox.getRowOptions().getDefaultHeight() < 19) {
            fListBox.getRowOptions().setDefaultHeight(19);
        }

        int commands1 = Style.VGRID_VISIBLE | Style.MARGINS | Style.HALIGNMENT;
        Style firstStyle = new Style(commands1);
        Style style = new Style( commands1 );
        style.setHAlignment(Style.CENTER);
        fListBox.setColumnStyle(0, firstStyle);
        fListBox.setCellStyle(-1, 1, style);
        fListBox.setHeaderVisible(false);
        // Only one row may be selected at a time
        fListBox.setMultiSelection(false);

        fListHandler = new ListHandler(this);
        fListBox.addItemListener(fListHandler);

        this.add(fListBox, BorderLayout.CENTER);
    }

    private void buildStackPanel() {
        MWPanel panel = new MWPanel();
        MWPanel stackPanel = new MWPanel();

        MWLabel titleLabel = new MWLabel(ResourceManager.getString("TabOrderEditorCol2"), MWLabel.CENTER);
        MWLabel downLabel = new MWLabel("\n" + ResourceManager.getString("string.LowerInStack"), MWLabel.CENTER);
        MWLabel upLabel = new MWLabel(ResourceManager.getString("string.HigherInStack") + "\n ", MWLabel.CENTER);
        titleLabel.setVerticalAlignment(MWLabel.TOP);
        stackPanel.setLayout( new BorderLayout());
        stackPanel.add(titleLabel, BorderLayout.NORTH);
        stackPanel.add(downLabel, BorderLayout.SOUTH);

        panel.setLayout( new BorderLayout());
        panel.add(stackPanel, BorderLayout.NORTH);
        panel.add(upLabel, BorderLayout.SOUTH);

        this.add(panel, BorderLayout.EAST);
    }


    /**
     * Handle the situation that the up/down buttons encount.
     */
    public void actionPerformed(ActionEvent E) {
        int command = ((MWButton)E.getSource()).getCommand();
        int listIdx = fListBox.getSelectedIndex();

        /* Clone the shared variables, because their values might be
           changed within other threads. */
        Vector tabableItems, childObjects, uiObjects;

        // All three vectors are copied under one lock so the list index, the child index and the
        // uiobject test refer to the same refresh. The worker swaps fChildVector and refills the
        // others under this same lock.
        synchronized (fTabableItems) {
            tabableItems   = (Vector )fTabableItems.clone();
            childObjects   = (Vector )fChildVector.clone();
            uiObjects      = (Vector )fUiobjectVector.clone();
        }

        if ( listIdx >= 0 ) {
            // Row positions and child positions differ, because the list shows only tabbable
            // uiobjects while the children include every kind of object.
            int childIdx = childObjects.indexOf( tabableItems.elementAt( listIdx ) );

            // Moving up means passing every uiobject sibling from the previous tabbable row up to
            // the selected item, including uiobjects that are not tabbable. Children [A, ax, B, C]
            // with tabbable rows [A, C], C selected: peerCount runs 0..2, A and B count but ax
            // does not, so MoveBackward is called twice.
            if (command == COMMAND_UP && listIdx > 0) {
                /* MoveBackward() only shifts one uiobject among its siblings.
                   We need to call it as many times as we want to move.*/
                int peerCount = childObjects.indexOf( tabableItems.elementAt( listIdx-1 ) );
                while( peerCount < childIdx ) {
                    if ( uiObjects.indexOf( childObjects.elementAt( peerCount ) ) >= 0 ) {
                        fLayoutArea.MoveBackward();
                    }
                    peerCount++;
                }
            }
            else if (command == COMMAND_DOWN && (listIdx+1) < tabableItems.size() ) {
                int peerCount = childObjects.indexOf( tabableItems.elementAt( listIdx+1 ) );
                while( childIdx < peerCount ) {
                    if ( uiObjects.indexOf( childObjects.elementAt( childIdx ) ) >= 0 ) {
                        fLayoutArea.MoveForward();
                    }
                    childIdx++;
                }
            }
            else if (command == COMMAND_BACK ) {
                fLayoutArea.MoveToBack();
            }
            else if (command == COMMAND_FRONT) {
                fLayoutArea.MoveToFront();
            }
        }

        // The buttons are updated by the registry notifications that follow.
    }


    /***************************************************************
    * Function	: updateChildList()
    * Description	: When the selection or the point of view changes,
    *		  this function starts a worker that updates the local
    *		  vector of children's handles and refills the list.
    /***************************************************************/
    void updateChildList() {
        ((MatlabWorker) new UpdateListWorker()).start();
    }


    /**
     * Utility
     */
    private Object getTargetParent() {
        Object tmpRoot, tmpParent;
        Object[] selectedObjs;

        // With nothing selected, the last parent is kept.
        tmpParent = fCurrentParent;
        selectedObjs = fRegistry.getSelectedObjects();
        if (selectedObjs !=null && selectedObjs.length > 0) {
            // The figure is tested before the ancestor walk, so selecting the figure itself makes
            // it the parent directly.
            if( selectedObjs[0] == fFigureHandle )
                // This has to be the first one to check!
                tmpParent = fFigureHandle;
            else {
                tmpRoot = fRegistry.getParent(selectedObjs[0]);
                // Climbs to the topmost ancestor, so selections in another figure leave the
                // previous parent unchanged.
                while( fRegistry.getParent( tmpRoot ) != null )
                    tmpRoot = fRegistry.getParent( tmpRoot );

                if( tmpRoot == fFigureHandle ) {
                    // A single selected container lists its own children. Otherwise the first
                    // selected object's siblings are listed.
                    if ((selectedObjs.length == 1) && (fRegistry.isParental(selectedObjs[0]))) {
                        tmpParent = selectedObjs[0];
                    }
                    else {
                        tmpParent = fRegistry.getParent(selectedObjs[0]);
                    }
                }
            }
        }
        return tmpParent;
    }


    /**
     * The MatlabWorker that does the updateChildList processing.
     */
    private class UpdateListWorker extends MatlabWorker {

        Vector labels = new Vector();
        Vector icons  = new Vector();

        public Object runOnMatlabThread() throws Exception {

            Vector result = null;
            synchronized (fTabableItems) {
                if ( fRegistry != null ) {
                    // Cleared in place rather than replaced, because fTabableItems is also the
                    // lock every reader synchronizes on. A new Vector would leave other threads
                    // holding a different monitor.
                    fTabableItems.removeAllElements();
                    fCurrentParent = getTargetParent();

                    if ( fCurrentParent != null ) {
                        fChildVector = fRegistry.getChildren(fCurrentParent);

                        if (fUiobjectVector == null)
                            fUiobjectVector = new Vector();
                        else
                            fUiobjectVector.removeAllElements();

                        for (int i=0, e=fChildVector.size(); i<e; i++) {
                            Object obj = fChildVector.elementAt(i);
                            if ( isUiobject( obj ) ) {
                                fUiobjectVector.addElement( obj );

                                if ( isTabAble( obj ) ) {
                                    fTabableItems.addElement( obj );
                                    icons.  addElement(getIcon(obj));
                                    labels. addElement(getLabel(obj));
                                }
                            }
                        }
                        // The AWT side gets its own copy, so a later worker clearing fTabableItems
                        // cannot change the rows being filled. Row i matches icons and labels at
                        // i, because all three were appended in the same pass.
                        result = (Vector) fTabableItems.clone();
                    }
                }
            }

            // A null result leaves the list and buttons as they were. This happens when no
            // registry or no target parent is known.
            return result;
        }

        public void runOnAWTEventDispatchThread( Object result ) {
            if ( result != null && fRegistry != null ) {
                Object[] selectedObjs;
                Vector   tabableItems = (Vector )result;
                selectedObjs = fRegistry.getSelectedObjects();
                int selectIndex = -1;

                fListBox.removeAllItems();
                fListBox.getData().addRows( 0, tabableItems.size());

                for (int i=0; i<tabableItems.size(); i++) {
                    fListBox.setCellData(i, 0, new LabeledImageResource((Image)icons.elementAt(i),(String)labels.elementAt(i)));
                    // Only a single selection is mirrored in the list. A multiple selection leaves
                    // no row selected.
                    if (selectedObjs != null && selectedObjs.length == 1 && selectedObjs[0] != null
                            && selectedObjs[0].equals (tabableItems.elementAt(i)))
                        selectIndex = i;
                }

                if (selectIndex >=0 ) {
                    // The item listener is detached while the row is selected in code. Otherwise
                    // ListHandler would send the same selection back to the registry.
                    fListBox.removeItemListener(fListHandler);
                    fListBox.setSelectedIndex(selectIndex);
                    fListBox.scrollToCell(selectIndex, 0);
                    fListBox.addItemListener(fListHandler);
                }

                updateToolbar();
            }
        }

    }


    /**********************************************************************
    * Function	: createImageArray()
    * Description	: This function creates the images needed for all types
    *		  of uiobjects.
    **********************************************************************/
    private void createImageArray() {
        // this doesn't depend on resizing, so we only need to create the array once
        // create imageresources of the ones needed
        MWImageResource tmpImageRes = new MWImageResource(LAYOUT_RES+"buttonicon.gif");
        // Index order is fixed. 0..10 must match the uicontrol Style values, and 11..14 are the
        // fixed indices used in getIcon. Slots 6 and 12 load the same image.
        fUiobjectIcons[0] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"scrollbaricon.gif");
        fUiobjectIcons[1] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"radiobuttonicon.gif");
        fUiobjectIcons[2] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"checkboxicon.gif");
        fUiobjectIcons[3] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"edittexticon.gif");
        fUiobjectIcons[4] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"texticon.gif");
        fUiobjectIcons[5] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"panelicon.gif");
        fUiobjectIcons[6] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"popupmenuicon.gif");
        fUiobjectIcons[7] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"listboxicon.gif");
        fUiobjectIcons[8] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"togglebuttonicon.gif");
        fUiobjectIcons[9] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"axesicon.gif");
        fUiobjectIcons[10] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"containericon.gif");
        fUiobjectIcons[11] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"panelicon.gif");
        fUiobjectIcons[12] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource(LAYOUT_RES+"buttongroupicon.gif");
        fUiobjectIcons[13] = tmpImageRes.getImage();
        tmpImageRes = new MWImageResource("/com/mathworks/toolbox/matlab/guide/resources/unknownicon.gif");
        fUiobjectIcons[14] = tmpImageRes.getImage();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();

        // The preferred size is always 400 by 300, whatever the contents.
        dim.setSize(400, 300);
        return dim;
    }


    /****************************************************************
    * Function	: getIcon()
    * Description	: This function returns an image resource that is
    *		  the icon for the passed in handle.
    * Input		: Object handle --> the handle whose icon is needed
    * Output	: ImageResource --> the image of the handle
    ****************************************************************/
    private Image getIcon(Object handle) {
        Image tmpImageRes = null;
        UDDObject uddObj = (UDDObject)handle;
        try {
            String className = (Introspector.getBeanInfo(uddObj.getClass())).getBeanDescriptor().getDisplayName();
            Integer typeInt;
            if (className.equals("uicontrol")) {
                // The uicontrol Style value is used directly as an index into fUiobjectIcons. It
                // must therefore lie in 0..14 and follow the order set in createImageArray.
                typeInt = (Integer)uddObj.getPropertyValue("Style");
            }
            else if (className.equals("uipanel")) {
                typeInt = new Integer(12);
            }
            else if (className.equals("uitools.uibuttongroup")) {
                typeInt = new Integer(13);
            }
            else if (className.equals("uicontainer")) {
                typeInt = new Integer(11);
            }
            else {
                typeInt = new Integer(14);
            }
            tmpImageRes = fUiobjectIcons[typeInt.intValue()];
        } catch (IntrospectionException ie) {}
        return tmpImageRes;
    }


    /*****************************************************************
    * Function	: getLabel()
    * Description	: This function returns the correct label for the
    *		  entry in the list box.  This label is in the form:
    *		  <class Name> (<tag name> <user string>)
    ******************************************************************/
    private String getLabel(Object handle) {
        String className = "";
        String userString = "";
        String[] userStringArray = null;
        UDDObject uddObj = (UDDObject)handle;

        // get the class name first
        try {
            className = (Introspector.getBeanInfo(uddObj.getClass())).getBeanDescriptor().getDisplayName();
        } catch (IntrospectionException ie) {
            ie.printStackTrace();
        }

        // get the tag name
        String tagName = (String)uddObj.getPropertyValue("Tag");

        // get the user string based on the object type
        if (className.compareTo("uicontrol") == 0) {
            userStringArray = (String[]) uddObj.getPropertyValue("String");
        }
        else if (className.compareTo("uipanel") == 0) {
            userStringArray = (String[]) uddObj.getPropertyValue("Title");
        }
        else if (className.compareTo("uitools.uibuttongroup") == 0) {
            userStringArray = (String[]) uddObj.getPropertyValue("Title");
        }
        // Classes without a user string, and empty arrays, fall back to an empty first element, so
        // index 0 is always present.
        if (userStringArray == null || userStringArray.length == 0) {
            userStringArray = new String[1];
            userStringArray[0] = "";
        }
        // change the user string to have quotes on it
        if (userStringArray[0].length() != 0) {
            userStringArray[0] = "\"" + userStringArray[0] + "\"";
        }

        // For example, a uicontrol with Tag pushbutton1 and String {"OK"} gives: uicontrol
        // (pushbutton1 "OK"). An empty String gives: uicontrol (pushbutton1 ). Only the first
        // string is shown.
        return (className + " (" + tagName + " " + userStringArray[0] + ")");
    }


    /****************************************************************
    * Function	: isUiobject()
    * Description	: This function checks if the passed in handle is
    *		  a ui object
    * Input		: Object handle --> handle of the ui object
    * Output	: boolean --> true if the handle is a ui object
    *			      false otherwise
    ****************************************************************/
    private boolean isUiobject(Object handle) {
        boolean result = false;
        UDDObject uddObj = (UDDObject)handle;
        try {
            BeanInfo dirBeanInfo = Introspector.getBeanInfo(uddObj.getClass());
            String className = dirBeanInfo.getBeanDescriptor().getDisplayName();
            if (className.equals("uicontrol") || className.equals("uipanel") || className.equals("uicontainer") 
                    || className.equals("uitools.uibuttongroup")) {
                result = true;
            }
        } catch (IntrospectionException ie) {}
        return result;
    }


    /***************************************************************
    * Function	: isTabAble()
    * Description	: This function checks if a label for a list box
    *		  entry is to be created, i.e. whether the item's
    *		  control reports itself as tabbable.
    * Input		: Object handle --> the handle to be checked.
    * Output	: boolean --> true for tabable item, false otherwise
    ****************************************************************/
    private boolean isTabAble(Object handle) {
        boolean tabAble = false;
        LOControlWrapper wrapper = fLayoutArea.findWrapper(handle) ;
        // Only GObjectWrapper wrappers can be tabbable. A handle without a wrapper is treated as
        // not tabbable.
        if (wrapper != null && wrapper instanceof GObjectWrapper) {
            tabAble = ((GObjectProxy)wrapper.getControl()).isTabable();
        }
        return tabAble;
    }


    /***************************************************************
    * Function	: updateToolbar()
    * Description	: This function updates the correct state of the 
    *		  toolbar buttons each time a new item in the list
    ****************************************************************/
    private void updateToolbar() {
        int selectedIndex = fListBox.getSelectedIndex();
        if (selectedIndex < 0 ) {
            fButtonDown.setEnabled(false);
            fButtonUp.setEnabled(false);
        }
        else {
            synchronized (fTabableItems) {
                // Read under the lock because a worker may be refilling the vector. With a single
                // row, both buttons end up disabled.
                if (selectedIndex == fTabableItems.size() - 1)
                    fButtonDown.setEnabled(false);
                else
                    fButtonDown.setEnabled(true);
            }
            if (selectedIndex == 0)
                fButtonUp.setEnabled(false);
            else
                fButtonUp.setEnabled(true);
        }
    }


    private class ListHandler implements  ItemListener  {
        TabOrderEditor fLocalTabEditor;
        Object[] objects;

        ListHandler(TabOrderEditor tabEditor) {
            fLocalTabEditor = tabEditor;
        }

        public void itemStateChanged(ItemEvent event) {
            int[] selectedRows = fListBox.getSelectedIndexes();
            // Nothing is sent to the registry when the event leaves no row selected, but the
            // buttons are still refreshed.
            if (selectedRows.length > 0 && selectedRows[0] >= 0) {
                getObjects(selectedRows);
            }
            updateToolbar();
        }

        /**
         * Notify the selected objects to the registry.
         * 
         * @param listIdx  the row indices of the selected tabbable items.
         */
        void getObjects(int[] listIdx) {
            objects = new Object[listIdx.length];

            synchronized (fTabableItems) {
                for (int i=0; i<listIdx.length; i++) {
                    objects[i] = fTabableItems.elementAt(listIdx[i]);
                }
            }

            // The flag tells RegistryHandler not to clear the list for a selection event that
            // arrives while this call is running.
            amSendingEvent = true;
            fLocalTabEditor.fRegistry.setSelected(objects, true, true);
            amSendingEvent = false;
        }

    }


    /**
     * Listener for the layout registry.
     */
    private class RegistryHandler implements ObjectRegistryListener, ItemListener {
        TabOrderEditor fLocalTabEditor;

        RegistryHandler(TabOrderEditor tabEditor) {
            fLocalTabEditor = tabEditor;
        }

        public void itemStateChanged(ItemEvent event) {
            // selection changes in the layout need to
            // reflect in the list box
            if (! amSendingEvent)
                fListBox.deselectAll();

            // A different target parent, or a selection made in the layout, needs a full rebuild
            // so the list mirrors it. The list's own selection only needs its button states refreshed.
            if (getTargetParent() != fCurrentParent || ! amSendingEvent)
                fLocalTabEditor.updateChildList();
            else
                updateToolbar();
        }

        public void transactionEnded(ObjectRegistryEvent event) {
        }

        public void transactionStarted(ObjectRegistryEvent event) {
        }

        /**
         * Any change, move, registration or removal in the registry triggers a full rebuild of the
         * list.
         */
        public void objectChanged(ObjectRegistryEvent event) {
            fLocalTabEditor.updateChildList();
        }

        public void objectMoved(ObjectRegistryEvent event) {
            fLocalTabEditor.updateChildList();
        }

        public void objectRegistered(ObjectRegistryEvent event) {
            fLocalTabEditor.updateChildList();
        }

        public void objectUnregistered(ObjectRegistryEvent event) {
            fLocalTabEditor.updateChildList();
        }
    }


}
