/*
 * Builds and shows one shared window for organizing shortcuts, with a ShortcutTreePanel in the
 * center, a column of category and shortcut buttons on the left, close and help below them, and
 * up/down arrow buttons on the right. The constructor stores the instance in the static sMe, and
 * the static enableDisable helpers, editCategory and restoreDefaults all reach the frame through
 * sMe without a null check, so they need invoke to have run first. Button actions pass the work to
 * the tree panel, to ShortcutUtils or to ShortcutEditor. Dialogs are shown over sMe. Tab focus
 * leaving the tree goes to the up arrow when it is enabled, otherwise to the New Category button.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Lets the user organize shortcuts. In addition, the frame lets the user
 * create new shortcuts.
 */
public class ShortcutsOrganizer extends MJFrame {
    /**
     * Supplies every label, tooltip, accessible name and dialog text used here; a missing key
     * makes getString throw MissingResourceException.
     */
    private static final ResourceBundle sRes =  
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");    
    /**
     * The single instance. CloseAction only disposes the frame and leaves this set, so a later
     * invoke re-shows the same frame, which AWT allows for a disposed window.
     */
    private static ShortcutsOrganizer sMe;
    
    private ShortcutTreePanel fTree;
    
    /**
     * These buttons are fields because the static helpers below enable, disable or relabel them.
     * The New Shortcut, Close and Help buttons stay locals and are never toggled.
     */
    private MJButton fNewCatButton;
    private MJButton fMoveButton;
    private MJButton fEditButton;
    private MJButton fDeleteButton; 
    private MJButton fMoveUpButton;
    private MJButton fMoveDownButton;
    
    private ShortcutsOrganizer(Frame frame) { 
        // Assigned before anything else because the enableDisable calls and sMe.getPreferredSize
        // later in this constructor read sMe; invoke later stores the same reference again.
        sMe = this;
        setName("ShortcutsOrganizer");
        getAccessibleContext().setAccessibleName("Shortcut Organizer");
        getContentPane().setLayout(new BorderLayout());   
        fTree = new ShortcutTreePanel();      
        
        MJPanel westPanel = new MJPanel(new BorderLayout());
        MJPanel eastPanel;
        GridBagLayout gridBagLayout = new GridBagLayout();

        // One constraints object is reused for both arrow buttons. weighty is reset to 0 before
        // the first use, while gridheight 2 and fill NONE carry through to both.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0;
        constraints.weighty = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.NONE;
        
        eastPanel = new MJPanel(gridBagLayout);
        
        eastPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
    
        // In BorderLayout the tree in CENTER takes all extra space when the frame is resized, and
        // the side panels keep their preferred widths.
        getContentPane().add(eastPanel, BorderLayout.EAST);
        getContentPane().add(fTree, BorderLayout.CENTER);
        getContentPane().add(westPanel, BorderLayout.WEST);
                    
        fTree.setBorder(new EmptyBorder(4, 4, 4, 4));
        fTree.setName("ShortcutTreePanel");
        // Five rows, one for each button added to buttonPanel below, so all five buttons get the
        // same size.
        GridLayout gridLayout = new GridLayout(5, 1);

        gridLayout.setVgap(4);
        MJPanel buttonPanel = new MJPanel(gridLayout);

        westPanel.add(buttonPanel, BorderLayout.NORTH);

        fNewCatButton = new MJButton(new CreateFavoriteCatAction());
        fNewCatButton.setHorizontalAlignment(SwingConstants.LEFT);
        fNewCatButton.setName("NewCatButton"); //NON-NLS
        fNewCatButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewCategory"));
        fNewCatButton.setToolTipText(null);
        
        final MJButton newShortcutButton = new MJButton(new CreateShortcutAction());
        newShortcutButton.setHorizontalAlignment(SwingConstants.LEFT);
        newShortcutButton.setName("NewShortcutButton"); //NON-NLS
        newShortcutButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewShortcut"));
        newShortcutButton.setToolTipText(null);
        
        fEditButton = new MJButton(new EditFavoriteAction());
        fEditButton.setHorizontalAlignment(SwingConstants.LEFT);
        fEditButton.setName("EditButton"); //NON-NLS
        fEditButton.getAccessibleContext().setAccessibleName(sRes.getString("action.EditFavToolTip"));
        fEditButton.setToolTipText(null);

        fMoveButton = new MJButton(new MoveFavoriteAction());
        fMoveButton.setHorizontalAlignment(SwingConstants.LEFT);
        fMoveButton.setName("MoveButton"); //NON-NLS
        fMoveButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Move"));
        fMoveButton.setToolTipText(null);
        
        fDeleteButton = new MJButton(new RemoveFavoriteAction());
        fDeleteButton.setHorizontalAlignment(SwingConstants.LEFT);
        fDeleteButton.setName("DeleteButton"); //NON-NLS
        fDeleteButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Delete"));
        fDeleteButton.setToolTipText(null);
        
        buttonPanel.add(fNewCatButton);
        buttonPanel.add(newShortcutButton);
        buttonPanel.add(fEditButton);
        buttonPanel.add(fMoveButton);
        buttonPanel.add(fDeleteButton);
                
        buttonPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
            
        // East side:
        fMoveUpButton = new MJButton(new MoveUpAx());
        fMoveUpButton.setName("MoveUpButton"); //NON-NLS
        fMoveUpButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveUp"));
        
        fMoveDownButton = new MJButton(new MoveDownAx());
        fMoveDownButton.setName("MoveDownButton"); //NON-NLS
        fMoveDownButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveDown"));
            
        // Up arrow in cell (0,0). With weighty 0 on both arrows, GridBagLayout centers the pair
        // vertically in the east panel instead of stretching it.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(4, 0, 2, 0);
        gridBagLayout.setConstraints(fMoveUpButton, constraints);
        fMoveUpButton.setMargin(new Insets(2, 2, 2, 2));
        eastPanel.add(fMoveUpButton);
            
        constraints.gridx = 0;
        // RELATIVE puts the down arrow in the row after the up arrow.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.insets = new Insets(2, 0, 4, 0);
        gridBagLayout.setConstraints(fMoveDownButton, constraints);
        eastPanel.add(fMoveDownButton);
        fMoveDownButton.setMargin(new Insets(2, 2, 2, 2));
            
        // Keeps the arrows from becoming the root pane's default button, which Enter would
        // trigger.
        fMoveDownButton.setDefaultCapable(false);
        fMoveUpButton.setDefaultCapable(false);
           
        // Nothing is selected yet, so every selection-dependent button starts disabled. The delete
        // call also sets the Delete and Edit texts to their shortcut wording.
        enableDisableMoveToCatButton(false);
        enableDisableEditButton(false);
            
        enableDisableDeleteButton(false, false);
        enableDisableMoveUpButton(false);
        enableDisableMoveDownButton(false);
        MJButton closeButton = new MJButton(new CloseAction());
        closeButton.setName("CloseButton"); //NON-NLS
        closeButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        closeButton.setToolTipText(null);
        
        MJButton helpButton = new MJButton(new HelpAction());
        helpButton.setName("HelpButton"); //NON-NLS
        helpButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Help"));
        // Tab from Help wraps back to the tree, closing the focus cycle.
        helpButton.setNextFocusableComponent(fTree.getTree());
        helpButton.setToolTipText(null);
        
        // The up arrow was just disabled, so the else branch is taken here. This is the same rule
        // enableDisableMoveUpButton applies later.
        if (fMoveUpButton.isEnabled()) {
            fTree.setNextFocusableComponent(fMoveUpButton);    
        } else { // The select-nothing state:
            fTree.setNextFocusableComponent(fNewCatButton);
        }
        
        MJPanel southPanel = new MJPanel();
        southPanel.add(closeButton); 
        southPanel.add(helpButton);
        westPanel.add(southPanel, BorderLayout.SOUTH);      
        
        // Centering uses the preferred size taken before pack and setSize. For example, on a
        // 1920x1080 screen with a preferred size of 400x300 the origin is (760,390); the frame
        // then becomes 413x285, so it is only roughly centered.
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = sMe.getPreferredSize();
        setLocation((size.width - frameSize.width) / 2, (size.height - frameSize.height) / 2);
        pack();
        setTitle(sRes.getString("organizer.Title"));
        setSize(new Dimension(413, 285));
        setVisible(true);
    }
    
    /**
     * The first call builds the frame, and the constructor makes it visible itself. Later calls
     * only show the existing instance again.
     */
    public static void invoke(Frame frame) {
        if (sMe == null) {
            sMe = new ShortcutsOrganizer(frame);
        } else {
            sMe.setVisible(true);
        }
    }

    /**
     * This and the helpers below act on sMe, so they throw NullPointerException if invoke has not
     * yet built the frame.
     */
    static void enableDisableMoveToCatButton(boolean enabled) {
        sMe.fMoveButton.setEnabled(enabled);
    }
    
    static void enableDisableEditButton(boolean enabled) {
        sMe.fEditButton.setEnabled(enabled);
    }
    
    /**
     * Besides enabling the arrow, this updates where Tab goes from the tree: to the up arrow when
     * it is usable, otherwise to New Category.
     */
    static void enableDisableMoveUpButton(boolean enabled) {
        sMe.fMoveUpButton.setEnabled(enabled);
        
        if (enabled) {
            sMe.fTree.setNextFocusableComponent(sMe.fMoveUpButton);   
        } else { 
            sMe.fTree.setNextFocusableComponent(sMe.fNewCatButton);
        }    
    }
    
    static void enableDisableMoveDownButton(boolean enabled) {
        sMe.fMoveDownButton.setEnabled(enabled);
    }
    
    /**
     * isCategory relabels both Delete and Edit, whether or not enabled is true. This lets one pair
     * of buttons serve both categories and shortcuts.
     */
    static void enableDisableDeleteButton(boolean enabled, boolean isCategory) {
        sMe.fDeleteButton.setEnabled(enabled);
        
        if (isCategory) {
            sMe.fDeleteButton.setText(sRes.getString("button.DeleteCat"));
            sMe.fEditButton.setText(sRes.getString("button.EditCat"));
        } else {
            sMe.fDeleteButton.setText(sRes.getString("button.Delete"));
            sMe.fEditButton.setText(sRes.getString("button.Edit"));
        }
    }
    
    /** Edit Cat: asks for the category's new name as Create Cat asks, and renames it. */
    static void editCategory(Category category) {
        // The field is pre-filled with the current label. The result is the typed text, or null if
        // the user cancels.
        Object str = MJOptionPane.showInputDialog(sMe, sRes.getString("alert.NewCatMsg"), sRes.getString("alert.NewCatTitle"),
                                                  MJOptionPane.QUESTION_MESSAGE, null, null, category.getLabel());
        // Cancel skips both the rename and the warning. Any text that ShortcutUtils.editCategory
        // rejects, including an empty string, shows the bad-name warning.
        if (str != null && !ShortcutUtils.editCategory(category.getLabel(), category.getIconPath(), (String) str)) {
            MJOptionPane.showMessageDialog(sMe, sRes.getString("alert.BadCategoryName"),
                                           sRes.getString("alert.BadCategoryNameTitle"), MJOptionPane.WARNING_MESSAGE);
        }
    }

    static void restoreDefaults() {
        // The dialog has OK and Cancel. The OK result equals YES_OPTION, so the check below passes
        // only on OK.
        int answer = MJOptionPane.showConfirmDialog(sMe, sRes.getString("alert.restoreDefault"), 
                                                         sRes.getString("alert.restoreDefaultTitle"), 
                                                         MJOptionPane.OK_CANCEL_OPTION);
        
        if (answer == MJOptionPane.YES_OPTION) { 
            ShortcutUtils.restoreDefaults();
            // The tree is reloaded so it shows the restored default shortcuts and categories.
            sMe.fTree.refreshTree();
        }
    }
    
// INNER CLASS: Remove Favorite action...
    class RemoveFavoriteAction extends MJAbstractAction {
        public RemoveFavoriteAction() {
            super(sRes.getString("button.Delete"));
            setTip(sRes.getString("action.RemoveFavToolTip"));
        }
        /**
         * Deletes whatever is selected in the tree; the tree panel decides what that means.
         */
        public void actionPerformed(final ActionEvent e) {
            if (fTree != null) {
                fTree.removeFavorite();
            }
        }
    }
    
// INNER CLASS: Edit Favorite action...
    class EditFavoriteAction extends MJAbstractAction {
        public EditFavoriteAction() {
            super(sRes.getString("button.Edit"));
            setTip(sRes.getString("action.EditFavToolTip"));
        }
        public void actionPerformed(final ActionEvent e) {
            if (fTree != null) {
                fTree.editSelectedFavorite();
            }
        }
    }
    
// INNER CLASS: Move Favorite action...
    class MoveFavoriteAction extends MJAbstractAction {
        public MoveFavoriteAction() {
            super(sRes.getString("button.Move"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // The list must hold at least one category, because names[0] is read as the default
            // choice and an empty array throws ArrayIndexOutOfBoundsException.
            String[] names = ShortcutUtils.getShortcutCategories();
            String name;
            
            // Given a list of choices, the dialog returns the chosen name or null on cancel; on
            // cancel nothing is moved.
            name = (String) MJOptionPane.showInputDialog(
                    sMe,
                    sRes.getString("chooser.SelectCat"),
                    sRes.getString("chooser.Title"),
                    MJOptionPane.QUESTION_MESSAGE,
                    null, names, names[0]);
            
            if (name != null) {         
                fTree.moveSelectedFavorite(name);
            }
        }
    }
    
// INNER CLASS: Create Favorite Category Action...
    class CreateFavoriteCatAction extends MJAbstractAction {
        public CreateFavoriteCatAction() {
            super(sRes.getString("button.CreateCat"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // ok stays false when the user cancels, which is why the warning below also checks
            // that str is not null.
            boolean ok = false;
            String str = MJOptionPane.showInputDialog(
                    sMe,  
                    sRes.getString("alert.NewCatMsg"),
                    sRes.getString("alert.NewCatTitle"),
                    MJOptionPane.QUESTION_MESSAGE);
            
            if (str != null) {
                ok = ShortcutUtils.addNewCategory(str);
            }   
            // Warns only when a name was entered and addNewCategory refused it.
            if (!ok && str != null) { 
                MJOptionPane.showMessageDialog(
                        sMe,
                        sRes.getString("alert.BadCategoryName"),
                        sRes.getString("alert.BadCategoryNameTitle"),
                        MJOptionPane.WARNING_MESSAGE);
            }
        }
    }
    
// INNER CLASS: Create Shortcut Action...
    class CreateShortcutAction extends MJAbstractAction {
        public CreateShortcutAction() {
            super(sRes.getString("button.CreateShortcut"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // Opens the shortcut editor; this frame does nothing further.
            ShortcutEditor.invoke();  
        }
    }
    
// INNER CLASS: Close Action...
    class CloseAction extends MJAbstractAction {
        public CloseAction() {
            super(sRes.getString("button.Close"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // Hides and releases the frame, but sMe keeps the instance for invoke to reuse.
            sMe.dispose();
        }
    }
    
// INNER CLASS: Help Action...
    class HelpAction extends MJAbstractAction {
        public HelpAction() {
            super(sRes.getString("button.Help"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // Shows the help topic "shortcuts_organize_edit" from the map file at the help doc
            // root plus "/techdoc/env_csh/env_csh.map".
            MLHelpServices.cshDisplayTopic(new StringBuffer().append(MLHelpServices.getDocRoot()).append("/techdoc/env_csh/env_csh.map").toString(),"shortcuts_organize_edit"); //NON-NLS           
        }
    }

// INNER CLASS: Move Up action...
    class MoveUpAx extends MJAbstractAction {
        
        public MoveUpAx() {
            // The icon is loaded from the classpath. The action has no text, so the button shows
            // only the arrow, and its accessible name comes from the constructor.
            final URL icURL = getClass().getResource("/com/mathworks/mwswing/resources/move_up.gif"); //NON-NLS
            setButtonOnlyIcon(new ImageIcon(icURL));
        }
        
        public void actionPerformed(ActionEvent e) {
            // The tree panel moves its selection up one place.
            fTree.moveUp();
        }
    }
    
    /**
     * Mirror of MoveUpAx: shows the down-arrow icon and asks the tree panel to move the selection
     * down one place.
     */
    class MoveDownAx extends MJAbstractAction {
      
        public MoveDownAx() {
            final URL icURL = getClass().getResource("/com/mathworks/mwswing/resources/move_down.gif"); //NON-NLS
            setButtonOnlyIcon(new ImageIcon(icURL));
        }
        
        public void actionPerformed(ActionEvent e) {
            fTree.moveDown();
        }
    }
}
