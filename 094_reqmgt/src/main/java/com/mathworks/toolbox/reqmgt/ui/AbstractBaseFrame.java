/*
 * Builds an MWFrame whose toolbar buttons and menu items are generated from a ResourceBundle and
 * bound to AbstractAction objects looked up by key in a Hashtable. createToolBar and createMenuBar
 * read key lists from the bundle and turn each key into a button or menu item. Each action is
 * registered as its component's action or item listener, and a ToolManager is attached so later
 * enabled, state and icon changes on the action reach the component. Each component's action
 * command is its resource key, which ToolTipManager uses to look up flyby text for the subclass's
 * status bar. Closing the window hides it, and showing it centers it on the screen.
 */
package com.mathworks.toolbox.reqmgt.ui;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.MWToolbar;

import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Extends MWFrame and provides some specifc functionality for creating
 * toolbars and menus.
 */
public abstract class AbstractBaseFrame extends MWFrame {
    
    /** Constructs and unnamed frame*/
    public AbstractBaseFrame() {
        // An empty title is passed on, so both constructors register the same close handler.
        this("");
    }
    
    public AbstractBaseFrame(String titled) {
        super(titled);
        // Closing the window only hides it, through the overridden setVisible, so the frame and
        // its components stay alive and can be shown again.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                e.getWindow().setVisible(false);
            }
        });
    }
    
    /**
     * causes the frame to be displayed if the boolean arguemnet is true, otherwise
     * the view is hidden. When shown, the frame is centered on the screen.
     * @param b causes the fram to ve visible if true, otherwise false.
     */
    public void setVisible(boolean b) {
        // The frame's top-left corner is placed so its center meets the screen's center, with
        // integer division. For example, a 1280x1024 screen and a 400x300 frame give location
        // (440, 362).
        if (b) {
            /*locate frame on screen*/
            Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension s = getSize();
            setLocation(ss.width/2 - s.width/2, ss.height/2 - s.height/2);
            requestFocus();
        }
        // Hiding skips the repositioning and goes straight to the superclass.
        super.setVisible(b);
    }   
    
    /**
     * Creates a simple toolbar for the frame based on information in resrouce
     * hashtable and the contents of the hashtable parameter.
     * @param resources resource bundle of frame to annotate toolbar.
     * @param hashtable hashtable containing AbstractActions available on toolbar.
     * @throw illegal argument execption if the parameters are null.
     */
    public MWToolbar createToolBar(ResourceBundle resources, Hashtable hashtable) throws IllegalArgumentException {
        // Both arguments are required up front, because every token below is resolved through
        // them.
        if (resources == null || hashtable == null) {
            throw new IllegalArgumentException("Null values are not allowed");
        }
        
        MWToolbar toolbar = new MWToolbar();
        ToolTipManager mouseManager = new ToolTipManager(this, resources);
        // The "toolbar" key must exist, or ResourceBundle.getString throws
        // MissingResourceException, which is not caught here. Tokens are handled in order: "-"
        // adds a spacer, a token ending in CheckboxGroup or RadioboxGroup names another key whose
        // own list becomes sticky or radio buttons, and any other token becomes a plain button.
        // For example, toolbar "open - viewCheckboxGroup" with viewCheckboxGroup "a b" gives one
        // button, a spacer and two sticky buttons.
        String[] tokens = Util.tokenize(resources.getString("toolbar"), " ");
        
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].equals("-")) {
                toolbar.addSpacer();
            } else {
                String s = tokens[i];
                if (s.endsWith("CheckboxGroup")) {
                    
                    /*add sticky button and listenr*/
                    String[] groupList = Util.tokenize(resources.getString(s), " ");
                    
                    for (int j = 0; j < groupList.length; j++) {
                        // Each group member key must map to an AbstractAction in the hashtable,
                        // and that key also becomes the button's action command.
                        MWButton button = createStickyButton(groupList[j],(AbstractAction)hashtable.get(groupList[j]));
                        
                        toolbar.addComponent(button);
                        
                        /*add mouse listener*/
                        button.addMouseListener(mouseManager);
                        
                        /*add tool tips*/
                        Rectangle toolBounds = button.getBounds();
                        // Zeroing x and y keeps the button's width and height but puts the tooltip
                        // rectangle at the origin.
                        toolBounds.y = 0;
                        toolBounds.x = 0;
                        String displayString = new String();
                        
                        // A missing "<key>Tip" entry throws inside the try and is swallowed, so
                        // that button simply gets no tooltip.
                        try {
                            displayString = resources.getString(groupList[j]+"Tip");
                            toolbar.add(new MWToolTip(button, displayString, toolBounds));
                        } catch(Exception e_1) {
                        }
                    }
                }else if (s.endsWith("RadioboxGroup")) {
                    /*add radio button and listenr*/
                    String[] groupList1 = Util.tokenize(resources.getString(s), " ");
                    
                    for (int j = 0; j < groupList1.length; j++) {
                        // Same steps as the sticky group, except that the button is built in radio
                        // style.
                        MWButton button = createRadioButton(groupList1[j],(AbstractAction)hashtable.get(groupList1[j]));
                        
                        toolbar.addComponent(button);
                        
                        /*add mouse listener*/
                        button.addMouseListener(mouseManager);
                        
                        /*add tool tips*/
                        Rectangle toolBounds = button.getBounds();
                        toolBounds.y = 0;
                        toolBounds.x = 0;
                        String displayString = new String();
                        
                        try {
                            displayString = resources.getString(groupList1[j]+"Tip");
                            toolbar.add(new MWToolTip(button, displayString, toolBounds));
                        } catch(Exception e_1) {
                        }
                    }
                } else{
                    // A plain button needs an AbstractAction stored under the token itself, and
                    // its tooltip is looked up under the same token plus "Tip".
                    MWButton button = createButton(s,(AbstractAction)hashtable.get(s));
                    
                    toolbar.addComponent(button);
                    
                    /*add mouse listener*/
                    button.addMouseListener(mouseManager);
                    
                    /*add tool tips*/
                    Rectangle toolBounds = button.getBounds();
                    toolBounds.y = 0;
                    toolBounds.x = 0;
                    String displayString = new String();
                    
                    try {
                        displayString = resources.getString(tokens[i]+"Tip");
                        toolbar.add(new MWToolTip(button, displayString, toolBounds));
                    } catch(Exception e_1) {
                    }
                }
            }
        }
        return toolbar;
    }  
    
    /**
     * creates a menu bar for a frame based on information in the resource bundle.
     * This menu bar uses heavy weight menu itesm.
     * @param resources resource bundle of the frame
     * @param hashtable hashtable containing AbstractActions used by menu
     * @return created menu bar
     */
    public MenuBar createMenuBar(ResourceBundle resources, java.util.Hashtable hashtable) {
        
        MenuBar menubar = new MenuBar();
        // Each token of the "menubar" entry names one top-level menu, added in order. A missing
        // key throws MissingResourceException out of this method.
        String [] menuList = Util.tokenize(resources.getString("menubar"), " ");
        
        for (int i = 0; i < menuList.length; i++) {
            menubar.add(createMenu(menuList[i], resources, hashtable));
        }
        return menubar;
    }   
    
    /** Makes the statusbar accessible to clients.
     * @return status bar used by frame.
     */    
    public abstract MWStatusBar getStatusBar();
    
    /*method to creat a simple button for toolbar*/
    private MWButton createButton(String token, AbstractAction action) {
        // The resource name joins the runtime subclass's class name with the action's NAME value.
        // The button is wired for ActionEvents, so a click runs the action's actionPerformed.
        MWButton button = new MWButton((java.awt.Image)action.getValue("ICON"));
        button.getImageResource().setResourceName(getClass().getName()+(String)action.getValue("NAME"));
        button.setHideBevel(true);
        button.setActionCommand(token);
        button.addActionListener(action);
        // The enabled flag is copied only once here; the ToolManager registered next keeps it in
        // step afterwards.
        button.setEnabled(action.isEnabled());
        action.addPropertyChangeListener(new ToolManager(button));
        return button;
    }   
    
    
    /*method to create sticky button for toolbar (button style 2)*/
    private MWButton createStickyButton(String token, AbstractAction action) {
        // Unlike a plain button, this one reports ItemEvents to the action's itemStateChanged and
        // starts in the action's current state.
        MWButton button = new MWButton((java.awt.Image)action.getValue("ICON"), "", 2, 0, 0, 0, "");
        button.getImageResource().setResourceName(getClass().getName()+(String)action.getValue("NAME"));
        button.setHideBevel(true);
        button.setActionCommand(token);
        button.addItemListener(action);
        button.setEnabled(action.isEnabled());
        button.setState(action.getState());
        action.addPropertyChangeListener(new ToolManager(button));
        return button;
    }   
    
    /*method to create the radio button for toolbar (button style 1)*/
    private MWButton createRadioButton(String token, AbstractAction action) {
        // Differs from createStickyButton only in the button style argument.
        MWButton button = new MWButton((java.awt.Image)action.getValue("ICON"), "", 1, 0, 0, 0, "");
        button.getImageResource().setResourceName(getClass().getName()+(String)action.getValue("NAME"));
        button.setHideBevel(true);
        button.setActionCommand(token);
        button.addItemListener(action);
        button.setEnabled(action.isEnabled());
        button.setState(action.getState());
        action.addPropertyChangeListener(new ToolManager(button));
        return button;
    }   
    
    /**
     * The token's entry lists the item keys, and token plus "Label" gives the menu title. Unlike
     * toolbar tooltips, a missing Label entry is not caught and aborts the whole menu bar.
     */
    private Menu createMenu(String token, ResourceBundle resources, Hashtable hashtable) {
        
        /*initialize the values*/
        String [] menuItems = Util.tokenize(resources.getString(token), " ");
        Menu menu = new Menu(resources.getString(token+"Label"));
        menu.setActionCommand(token);
        
        for (int i = 0; i < menuItems.length; i++) {
            if (menuItems[i].equals("-")) {
                menu.addSeparator();
                continue;
            }
            
            String s = menuItems[i];
            
            // Both group kinds become independent CheckboxMenuItems, so the menu makes no
            // distinction between checkbox and radio groups.
            if (s.endsWith("CheckboxGroup") || s.endsWith("RadioboxGroup")) {
                String [] menuList = Util.tokenize(resources.getString(s), " ");
                for (int j = 0; j < menuList.length; j++) {
                    CheckboxMenuItem item = createCbMenuItem(resources.getString(menuList[j]+"Label"), (AbstractAction)hashtable.get(menuList[j]));
                    // The item's action command is set to its resource key, the same way toolbar
                    // buttons carry theirs.
                    item.setActionCommand(menuList[j]);
                    menu.add(item);
                }
            } else{
                MenuItem item = createMenuItem(resources.getString(s+"Label"), (AbstractAction)hashtable.get(s));
                item.setActionCommand(s);
                menu.add(item);
            }
        }
        return menu;
    }
    
    
    /**
     * The item is routed to the action's actionPerformed, and a ToolManager is registered so later
     * changes to the action reach the item.
     */
    private MenuItem createMenuItem(String s, AbstractAction action) {
        MenuItem item = new MenuItem(s);
        action.addPropertyChangeListener(new ToolManager(item));
        item.addActionListener(action);
        item.setEnabled(action.isEnabled());
        return item;
    }   
    
    /**
     * Checkbox items report ItemEvents rather than ActionEvents, and they start with the action's
     * current state.
     */
    private CheckboxMenuItem createCbMenuItem(String s, AbstractAction action) {
        CheckboxMenuItem item = new CheckboxMenuItem(s);
        action.addPropertyChangeListener(new ToolManager(item));
        item.addItemListener(action);
        item.setEnabled(action.isEnabled());
        item.setState(action.getState());
        return item;
    }    
    
    
    /** Manages mouse events and interactions with arbitrary objects.
     * @see AbstractBaseFrame
     */
    static class ToolTipManager extends MouseAdapter {
        
        private ResourceBundle _resources;
        private final AbstractBaseFrame frame;
        
        ToolTipManager(AbstractBaseFrame abs, ResourceBundle resources) {
            frame = abs;
            _resources = resources;
        }
        
        /**
         * Entering a component shows the bundle text under its action command plus "Flyby" in the
         * frame's status bar. For example, key save looks up saveFlyby.
         */
        public void mouseEntered(MouseEvent e) {
            setMessage(e.getSource());
        }
        
        public void mouseExited(MouseEvent e) {
            clearMessage();
        }
        
        /**
         * Any source that is not a MenuItem is cast to MWButton; createToolBar attaches this
         * listener only to MWButtons.
         */
        private void setMessage(Object comp) {
            String actionCommand;
            
            if (comp instanceof MenuItem) {
                actionCommand = ((MenuItem)comp).getActionCommand(); 
            } else{
                actionCommand = ((MWButton)comp).getActionCommand();
            }
            try {
                // A missing Flyby entry leaves the status text as it was.
                frame.getStatusBar().setStatusText(_resources.getString(actionCommand+"Flyby"));
            } catch(MissingResourceException e) {
            }
        }
        
        /**
         * Leaving a component restores the "defaultStatus" text, if the bundle has one.
         */
        private void clearMessage() {
            try{
                frame.getStatusBar().setStatusText(_resources.getString("defaultStatus"));
            } catch(MissingResourceException e) {
            }
        }
    } 
    
    /** Keeps a button or menu item in sync with property changes of its action. */
    class ToolManager implements PropertyChangeListener {
        /**
         * The placeholder is always replaced by the button or menu item passed to the constructor.
         */
        private Object _actionObject = new Object();
        
        public ToolManager(MWButton button) {
            _actionObject = button;
        }
        
        public ToolManager(MenuItem menu) {
            _actionObject = menu;
        }
        
        /**
         * Only "enabled", "state" and ICON events are handled; NAME and other keys are ignored.
         * PropertyChangeSupport does not fire when the old and new values are equal and non-null,
         * so a repeated setEnabled(true) reaches no component.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if (propertyName.equals("enabled")) {
                Boolean newValue = (Boolean) e.getNewValue();
                if (_actionObject instanceof MWButton) {
                    ((MWButton)_actionObject).setEnabled(newValue.booleanValue());
                } else{
                    ((MenuItem)_actionObject).setEnabled(newValue.booleanValue());
                }
            } else if (propertyName.equals("state")) {
                Boolean newValue = (Boolean) e.getNewValue();
                // CheckboxMenuItem is tested first because it is also a MenuItem; any other target
                // is treated as a button.
                if (_actionObject instanceof CheckboxMenuItem) {
                    ((CheckboxMenuItem)_actionObject).setState(newValue.booleanValue());
                } else{
                    ((MWButton)_actionObject).setState(newValue.booleanValue());
                }
            } else if (propertyName.compareTo(AbstractAction.ICON) == 0 && _actionObject instanceof MWButton) {
                ((MWButton)_actionObject).setImage((java.awt.Image) e.getNewValue());
            }
        }
    } 
}
