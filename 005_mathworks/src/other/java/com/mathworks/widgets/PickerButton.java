package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A toolbar component which brings together a main button and a
 * dropdown arrow button with a menu of choices. The main button
 * performs the action of the choice last selected from the menu
 * and displays its icon.
 */
public class PickerButton extends MJToolBar {
    // Instance variables
    private MJButton   fMainBtn     = null;
    private PickerDropdownButton       fDropdownBtn = null;
    
    // Button actions
    private AbstractAction fBigButtonAction;
    
    // Alternate value to have a tooltip other than that of the option
    // last selected.
    private String fDisabledTooltip = null;
    
    /** Whether the buttons use the flyover appearance. */
    private boolean fRolloverEnabled = true;
    
    /** User-defined enable state for this component */
    private boolean fIsUserEnabled = true;
    
    /** Whether to track the action performed */
    private boolean fActionTracking = true;
    
    /** Main button tooltip saved by setEnabledLocally */
    private String fMainBtnTooltip;
        
    /** Dropdown button tooltip saved by setEnabledLocally */
    private String fDropdownBtnTooltip;
    
    /** Whether setEnabledLocally last disabled the buttons */
    private boolean fIsLocallyDisabled = false;
            
    
    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------
    
    /**
     * Construct a JToolBar for use with
     * toolBar.add(new PickerButton(<<args>>));
     * 
     * @param items menu items to be displayed in the menu, ordered
     * @param acts actions to be performed when selecting individual elements, ordered
     * @param defaultIcon the icon initially shown on the main button
     * @param defaultAction the action to take upon selecting main icon
     * @param defaultLabel the default icon's label
     */
    public PickerButton(String[] items, 
                        AbstractAction[] acts, 
                        Icon defaultIcon, 
                        AbstractAction defaultAction,
                        String defaultLabel) {
        // The main button must exist before setupBigButton, which writes to it.
        fMainBtn = new MJButton(defaultIcon);
        setupBigButton(defaultLabel, defaultIcon, defaultAction);

        // Created after fMainBtn because its constructor aligns the menu with the main button.
        // With null images every item gets a BlankIcon.
        fDropdownBtn = new PickerDropdownButton(items, acts, null);        
        setUpButtonLayout();
    }
    
    /**
     * Construct a JToolBar for use with
     * toolBar.add(new PickerButton(<<args>>));
     * The initial state corresponds to possibility 0
     * in the images array
     * 
     * @param items menu items to be displayed in the menu, ordered
     * @param acts actions to be performed when selecting individual elements, ordered
     * @param images Icons to be displayed for each element, ordered
     * @param baseTip default tool tip displayed on dropdown arrow
     */
    public PickerButton(String[] items, 
                        AbstractAction[] acts, 
						Icon[] images,
                        String baseTip) {        
        // Each default is element 0, or null for a null or empty array. items must not be null,
        // since setupMenu iterates it. acts must have at least as many entries, and images, when
        // given, as well.
        String defaultLabel = (items!=null && items.length>0) ? items[0] : null;
        AbstractAction defaultAction = (acts!=null && acts.length>0) ? acts[0] : null;
        Icon defaultIcon = (images!=null && images.length>0) ? images[0] : null;
        fMainBtn = new MJButton(defaultIcon);
        setupBigButton(defaultLabel, defaultIcon, defaultAction);

        fDropdownBtn = new PickerDropdownButton(items, acts, images);
        fDropdownBtn.setToolTipText(MJUtilities.exciseMnemonic(baseTip));
        setUpButtonLayout();
    }
    
	/**
	 * Construct a JToolBar for use with
	 * toolBar.add(new PickerButton(<<args>>));
	 * The initial state corresponds to possibility 0
	 * in the images array
	 * 
     * @param items menu items to be displayed in the menu, ordered
     * @param acts actions to be performed when selecting individual elements, ordered
     * @param images Icons to be displayed for each element, ordered
	 */
	public PickerButton(String[] items, 
                        AbstractAction[] acts, 
                        Icon[] images) {
        String defaultLabel = (items!=null && items.length>0) ? items[0] : null;
        AbstractAction defaultAction = (acts!=null && acts.length>0) ? acts[0] : null;
        Icon defaultIcon = (images!=null && images.length>0) ? images[0] : null;
        fMainBtn = new MJButton(defaultIcon);
        setupBigButton(defaultLabel, defaultIcon, defaultAction);
        
        fDropdownBtn = new PickerDropdownButton(items, acts, images);
        setUpButtonLayout();
    }
		
    // ------------------------------------------------------------------
    // External methods for tooltip text
    // ------------------------------------------------------------------
  
    /**
     * Add a tooltip text alternative for use when the button is 
     * disabled.
     * @param s the text to be displayed in the button's ToolTip
     */
    protected void setDisabledToolTipText(String s) {
        // strip out any mnemonics so that they don't show up in the text
        fDisabledTooltip = MJUtilities.exciseMnemonic(s);
        
        // if the button is already disabled, we should update it.
        if (!fMainBtn.isEnabled()) {
            // Both buttons show the same disabled tooltip.
            fMainBtn.setToolTipText(fDisabledTooltip);
            fDropdownBtn.setToolTipText(fDisabledTooltip);
        }
    }
    
    // ------------------------------------------------------------------
    // Internal methods
    // ------------------------------------------------------------------
    
    /** Sets the action, tooltip, icon and accessible name of the main button. */
    protected void setupBigButton(String defaultLabel, Icon defaultIcon, AbstractAction defaultAction) {
        // May be null; the main button's listener checks before running it.
        fBigButtonAction = defaultAction;
        
        // Set the tool tip
        fMainBtn.setToolTipText(MJUtilities.exciseMnemonic(defaultLabel));
            
        // Blank icons are not shown on the main button.
        if (!(defaultIcon instanceof BlankIcon)) {
            // A BlankIcon never replaces the main icon. So a tracked choice without an image
            // changes the label and action but keeps the previous icon.
            fMainBtn.setIcon(defaultIcon);
        }

        // Set accessible name
        fMainBtn.getAccessibleContext().setAccessibleName(defaultLabel);
    }

    /** Called upon initialization of this object. */
    private void setUpButtonLayout() {
        // Main container
        setFloatable(false);
        setBorderPainted(false);
        setMargin(new Insets(0,0,0,0));
        
        fMainBtn.setName("Big Picker Button");
        fDropdownBtn.setName("Dropdown Picker Button");
        
        // Set the layout of the Panel to Layout Manager. 
        setLayout(new BorderLayout());
        add(fMainBtn, BorderLayout.CENTER);
        add(fDropdownBtn, BorderLayout.EAST);
            
        // Layout formatting
        fMainBtn.setFocusPainted(false);
        fMainBtn.setDefaultCapable(false);
        fMainBtn.setMargin(new Insets(2,3,2,3));
        fDropdownBtn.setMargin(new Insets(0,1,0,1));
        
        // Borders
        configureButton(fMainBtn);
        configureButton(fDropdownBtn);
        fMainBtn.setBorderPainted(false);
        fDropdownBtn.setBorderPainted(false);
        // Must run after both buttons exist, since it sets the flyover appearance on each.
        setRolloverEnabled(true);
        
        // The subcomponents know their max dimensions, so we'll simply add those
        Dimension btnDim = fMainBtn.getMaximumSize();
        Dimension dbtnDim = fDropdownBtn.getMaximumSize();
        // Sum of both widths plus 4, and the main button's height plus 4. For example, 28 and 14
        // wide with a 24 height give 46 by 28.
        setMaximumSize(new Dimension(btnDim.width + dbtnDim.width + 4, btnDim.height + 4));

        // Entering either button clears the flyover appearance on both, so the pair changes
        // together. There is no change on Macintosh or when disabled.
        MouseAdapter ma = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (fRolloverEnabled && fMainBtn.isEnabled() && fIsUserEnabled && !PlatformInfo.isMacintosh()) {
                    fMainBtn.setFlyOverAppearance(false);
                    fDropdownBtn.setFlyOverAppearance(false);
                }
            }
            public void mouseExited(MouseEvent e) {
                dismissRolloverEffect();
            }
        };
        fMainBtn.addMouseListener(ma);
        fDropdownBtn.addMouseListener(ma);

        // Setup the dropdown menu
        fDropdownBtn.setupMenu();
                
        // The action is read at click time, so a tracked menu choice swaps what the main button
        // does.
        fMainBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (fBigButtonAction != null) {
                    fBigButtonAction.actionPerformed(ae);
                }
                dismissRolloverEffect();
            }
        });
    }
    
    private void dismissRolloverEffect() {
        // isEnabled is the user flag here, not the component's own enabled state.
        if (fRolloverEnabled && isEnabled() && !PlatformInfo.isMacintosh()) {
            fMainBtn.setFlyOverAppearance(true);
            fDropdownBtn.setFlyOverAppearance(true);
        }
    }
    
    /**
     * Sets the tooltip text of the big (main) button, without mnemonics.
     */
    public void setBigButtonTooltipText(String s) {
        fMainBtn.setToolTipText(MJUtilities.exciseMnemonic(s));
    }
    
    /**
     * @param i new image to display on button
     */
    public void setBigButtonIcon(Icon i) {
        // Only the icon changes. The action and tooltip stay, and the next tracked menu choice
        // replaces the icon.
        fMainBtn.setIcon(i);
        fMainBtn.invalidate();
        fMainBtn.revalidate();
    }
    
    /**
     * Sets whether choosing a menu item makes it the main button's
     * label, icon and action.
     */
    public void setActionTracking(boolean b) {
        fActionTracking = b;
    }
    
	/**
	 * Returns whether choosing a menu item makes it the main button's
	 * label, icon and action.
	 */
	public boolean isActionTracking() {
		return fActionTracking;
	}
	
    /**
     * In some cases, it is more appropriate to not display beveled edges.
     * @return whether to use the flyover appearance
     */
    public boolean isRolloverEnabled() {
    	return fRolloverEnabled;
    }
    
    /**
     * In some cases, it is more appropriate to not display beveled edges.
     * @param b whether to use the flyover appearance
     */
    public void setRolloverEnabled(boolean b) {
    	fRolloverEnabled = b;
        if (!PlatformInfo.isMacintosh()) {
            fMainBtn.setFlyOverAppearance(b);
            fDropdownBtn.setFlyOverAppearance(b);        	
        }
    }
    
    /**
     * Define user-programmable setting
     */
    public void setEnabled(boolean b) {
        // Recorded first; isEnabled reports this flag even while setEnabledLocally has the buttons
        // disabled.
        fIsUserEnabled = b;
        super.setEnabled(b);
        fMainBtn.setEnabled(b);
        fDropdownBtn.setEnabled(b);
    }
    
    /**
     * Return the user-chosen value of enabled
     */
    public boolean isEnabled() {
        return fIsUserEnabled;
    }
    
    /**
     * Set the enabled value with respect to the user-defined
     * value
     */
    protected void setEnabledLocally(boolean b) {
    	// The effective state is the AND of both flags, so a local true cannot enable what the
    	// user disabled. Only the first of several false calls in a row saves the tooltips to restore.
    	// A true call before any false call sets both tooltips to null.
    	super.setEnabled(b && fIsUserEnabled);
        fMainBtn.setEnabled(b && fIsUserEnabled);
        fDropdownBtn.setEnabled(b && fIsUserEnabled);
        
        // Internal state-change tooltip management
        if (!b) {
            if (!fIsLocallyDisabled) {
                fMainBtnTooltip = fMainBtn.getToolTipText();
                fDropdownBtnTooltip = fDropdownBtn.getToolTipText();
                fIsLocallyDisabled = true;
            }
            fMainBtn.setToolTipText(fDisabledTooltip);
            fDropdownBtn.setToolTipText(fDisabledTooltip);            
        } else {
            fIsLocallyDisabled = false;
            fMainBtn.setToolTipText(fMainBtnTooltip);
            fDropdownBtn.setToolTipText(fDropdownBtnTooltip);            
        }
    }
    
    /**
     * Removes all menu choices from the dropdown arrow option box.
     */
    public void removeAllMenuItems() {
        fDropdownBtn.removeAllMenuItems();
    }
    
    /**
     * Add any number of menu items to the dropdown selector. Please note that if
     * there are currently existing menu items, the new elements will be appended.
     */
    public void addMenuItems(String[] items, AbstractAction[] acts, Icon[] images) {
        fDropdownBtn.addMenuItems(items, acts, images);
    }
    
    /**
     * Add a single selectable to the panel
     * @param defaultLabel text label
     * @param image the Icon to be set as the button's label
     * @param setButtonAction the AbstractAction object containing the listener
     * @see #removeAllMenuItems()
     */
    public void addMenuItem(String defaultLabel, Icon image, AbstractAction setButtonAction) {
        fDropdownBtn.addMenuItem(defaultLabel, image, setButtonAction);
    }
    
    /**
     * Override the DropdownButton to just implement the dropdown arrow functionality
     */
    class PickerDropdownButton extends DropdownButton {
        
        // Elements stored locally for use in setupMenu()
        private String[] fItems;
        private AbstractAction[] fActs;
        private Icon[] fImages;
        
        public PickerDropdownButton(String[] items, AbstractAction[] acts, Icon[] images) {
            super();
            
            // Align with the big button
            setComponentToAlignWith(fMainBtn);            
            
            // Save the menu items
            fItems = items;
            fActs = acts;
            fImages = images;
        }
        
        /** Called upon initialization of the dropdown button. */
        protected void setupMenu() {
            super.setupMenu();
            // fActs needs at least fItems.length entries. fImages is either null or that long, and
            // a null image gets a BlankIcon.
            for (int i=0; i<fItems.length; ++i) {
                if (fImages == null || fImages[i] == null) {
                    menu.add(createMenuItem(fItems[i], new BlankIcon(), fActs[i]));
                } else {
                    menu.add(createMenuItem(fItems[i], fImages[i], fActs[i]));
                }
            }
            
        }

        private MJMenuItem createMenuItem(String defaultLabel, Icon image, AbstractAction setButtonAction) {
            // Covers callers of addMenuItem and insertMenuItem that pass no image.
            if (image == null) {
                image = new BlankIcon();
            }
            MJMenuItem item = createPanelMenuItem(defaultLabel, image);
            item.addActionListener(new MenuListener(defaultLabel, image, setButtonAction));
        
            return item;
        }

        /** Add a number of selectable elements to the panel. */
        public void addMenuItems(String[] items, AbstractAction[] acts, Icon[] images) {
            // items and acts must not be null, and acts needs at least items.length entries.
            // images is either null or at least that long.
            for (int i=0; i<items.length; ++i) {
                if (images == null || images[i] == null) {
                    menu.add(createMenuItem(items[i], new BlankIcon(), acts[i]));
                } else {
                    menu.add(createMenuItem(items[i], images[i], acts[i]));
                }
            } 
        }

        /** Add a single selectable to the panel. */
        public MJMenuItem addMenuItem(String defaultLabel, Icon image, AbstractAction setButtonAction) {
            MJMenuItem item = createMenuItem(defaultLabel, image, setButtonAction);
            menu.add(item);
            return item;
        }

        /** Insert a single selectable into the panel. */
        public MJMenuItem insertMenuItem(String defaultLabel, Icon image, AbstractAction setButtonAction, int index) {
            MJMenuItem item = createMenuItem(defaultLabel, image, setButtonAction);
            // index must lie between 0 and the current item count.
            menu.insert(item, index);
            return item;
        }
        
        /** Removes all menu choices. */        
        public void removeAllMenuItems() {
            // Removing from the end keeps the remaining indexes valid.
            for (int i=menu.getComponentCount()-1; i>=0; --i) {
                menu.remove(i);
            }
        }

        /** Create a new menu item. */
        protected MJMenuItem createPanelMenuItem(String text, Icon icon) {
            MJMenuItem mi = super.createPanelMenuItem(text, icon);
            setupItemUI(mi);
            return mi;
        }

        /** Sets up the user-interface of the menu item. */
        protected void setupItemUI(MJMenuItem mi) {
            mi.setMargin(new Insets(2, 2, 2, 2));
            mi.setUI(new PanelMenuItemUI());
        }
    }

    /**
     * Runs the chosen menu item's action and, when tracking, makes it
     * the main button's choice.
     */
    private class MenuListener extends AbstractAction {
        private AbstractAction fTheAction;
        private String fLabel;
        private Icon fIcon;
        
        public MenuListener(String defaultLabel, Icon icon, AbstractAction theAction) {
            super(defaultLabel, icon);
            fLabel = defaultLabel;
            fIcon  = icon;
            fTheAction = theAction;
        }
        
        public void actionPerformed(ActionEvent ae) {
            // Runs before tracking and must not be null, unlike the main button's action. Tracking
            // then copies the label, icon and action onto the main button.
            fTheAction.actionPerformed(ae);
            if (fActionTracking) {
                setupBigButton(fLabel, fIcon, fTheAction);
            }
            dismissRolloverEffect();
        }
    }

    /**
     * An empty icon of a fixed size, used for menu items without an image.
     */
    public static class BlankIcon implements Icon {
        private int fWidth;
        private int fHeight;
        
        public BlankIcon(int width, int height) {
            fWidth = width;
            fHeight = height;
        }
        
        public BlankIcon() {
            // Reserves 20 pixels of width and no height, so an item without an image still takes
            // the horizontal room of one.
            this(20, 0);
        }
        
        /**
         * @return the height
         */
        public int getIconHeight() {
            return fHeight;
        }
        
        /**
         * @return the width
         */
        public int getIconWidth() {
            return fWidth;
        }
        
        /**
         * Draws nothing; only its size matters.
         */
        public void paintIcon(Component component, Graphics graphics, int x, int y) {
        }
    }
}
