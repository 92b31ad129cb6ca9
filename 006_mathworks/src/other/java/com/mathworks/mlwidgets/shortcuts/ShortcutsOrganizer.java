/*
 * Builds and shows one shortcut-organizer window: a tree of shortcuts in the center, a column of
 * action buttons on the west, up and down arrow buttons on the east, and Close and Help buttons at
 * the bottom of the west column. The window is kept in the static field sMe. invoke builds it on
 * the first call and re-shows the same object on later calls. The static enableDisable helpers
 * reach the buttons through sMe, so they only work once the constructor has assigned it. Each
 * button runs an inner action class that forwards to the tree panel, to ShortcutUtils, to the
 * shortcut editor or to a dialog.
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
import java.util.ResourceBundle;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ShortcutsOrganizer extends MJFrame
{
    /**
     * Holds every label, accessible name and dialog text used here; a key missing from the bundle
     * makes getString throw MissingResourceException.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    private ShortcutTreePanel fTree;

    /**
     * The single organizer window. It is set in the constructor and never cleared here, so it
     * still refers to the window after CloseAction disposes it.
     */
    private static ShortcutsOrganizer sMe;
    private MJButton fNewCatButton;
    private MJButton fMoveButton;
    private MJButton fEditButton;
    private MJButton fDeleteButton;
    private MJButton fMoveUpButton;
    private MJButton fMoveDownButton;


    /**
     * Private, so only invoke creates the window. It lays out the panels, starts the
     * selection-dependent buttons disabled, then sizes and shows the frame.
     */
    private ShortcutsOrganizer(Frame owner)
    {
        super();		// parent frame - not owner
        // Must be assigned before the enableDisable calls further down, because they reach the
        // buttons only through sMe.
        sMe = this;
        setName("ShortcutsOrganizer");

        AccessibleContext ac = getAccessibleContext();
        ac.setAccessibleName("Shortcut Organizer");
            
        getContentPane().setLayout(new BorderLayout());
        fTree = new ShortcutTreePanel();
        
        MJPanel panel2 = new MJPanel(new BorderLayout());
                
        // These starting constraints are changed before either arrow button is added; weighty is
        // reset to 0, so the two arrows sit as a group centered in the east panel.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.NONE;
        MJPanel panel1 = new MJPanel(gbl);
        panel1.setBorder(new EmptyBorder(4,4,4,4));
        // The tree in CENTER takes all space not used by the arrow panel on the east and the
        // button column on the west.
        getContentPane().add(panel1, BorderLayout.EAST);
        getContentPane().add(fTree, BorderLayout.CENTER);
        getContentPane().add(panel2, BorderLayout.WEST);
        fTree.setBorder(new EmptyBorder(4,4,4,4));
        fTree.setName("ShortcutTreePanel");

        // Five rows for the five action buttons; GridLayout gives every cell the same size, so the
        // buttons share one width.
        GridLayout lay = new GridLayout(5, 1);
        lay.setVgap(4);
        MJPanel buttonPanel = new MJPanel(lay);
        // In NORTH the buttons keep their preferred height at the top, while Close and Help go to
        // SOUTH of the same panel.
        panel2.add(buttonPanel, BorderLayout.NORTH);
        fNewCatButton = new MJButton (new CreateFavoriteCatAction());
        fNewCatButton.setHorizontalAlignment(SwingConstants.LEFT);
        fNewCatButton.setName("NewCatButton");
        
        ac = fNewCatButton.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("acc.NewCategory"));
        fNewCatButton.setToolTipText(null);
        MJButton newShortcutButton = new MJButton (new CreateShortcutAction());
        newShortcutButton.setHorizontalAlignment(SwingConstants.LEFT);
        newShortcutButton.setName("NewShortcutButton");
        
        ac = newShortcutButton.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("acc.NewShortcut"));
        newShortcutButton.setToolTipText(null);
        fEditButton = new MJButton (new EditFavoriteAction());
        fEditButton.setHorizontalAlignment(SwingConstants.LEFT);
        fEditButton.setName("EditButton");
        
        ac = fEditButton.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("action.EditFavToolTip"));
        fEditButton.setToolTipText(null);
        fMoveButton = new MJButton (new MoveFavoriteAction());
        fMoveButton.setHorizontalAlignment(SwingConstants.LEFT);
        fMoveButton.setName("MoveButton");
        
        ac = fMoveButton.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("acc.Move"));
        fMoveButton.setToolTipText(null);
        fDeleteButton = new MJButton (new RemoveFavoriteAction());
        fDeleteButton.setHorizontalAlignment(SwingConstants.LEFT);
        fDeleteButton.setName("DeleteButton");
        ac = fDeleteButton.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("acc.Delete"));
        fDeleteButton.setToolTipText(null);
        buttonPanel.add(fNewCatButton);
        buttonPanel.add(newShortcutButton);
        buttonPanel.add(fEditButton);
        buttonPanel.add(fMoveButton);
        buttonPanel.add(fDeleteButton);
        buttonPanel.setBorder(new EmptyBorder(4, 4, 4, 4));

        fMoveUpButton = new MJButton(new MoveUpAx());
        fMoveUpButton.setName("MoveUpButton");
        ac = fMoveUpButton.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("action.MoveUp"));

        fMoveDownButton = new MJButton(new MoveDownAx());
        fMoveDownButton.setName("MoveDownButton");
        ac = fMoveDownButton.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("action.MoveDown"));

        // The up arrow goes in row 0 with 4 pixels above it and 2 below.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(4, 0, 2, 0);
        gbl.setConstraints(fMoveUpButton, gbc);
        fMoveUpButton.setMargin(new Insets(2, 2, 2, 2));
        panel1.add(fMoveUpButton);

        gbc.gridx = 0;
        // RELATIVE puts the down arrow in the row after the last component added, so it sits
        // directly under the up arrow.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(2, 0, 4, 0);
        gbl.setConstraints(fMoveDownButton, gbc);
        panel1.add(fMoveDownButton);
        fMoveDownButton.setMargin(new Insets(2, 2, 2, 2));
        // The arrow buttons cannot become the root pane's default button.
        fMoveDownButton.setDefaultCapable(false);
        fMoveUpButton.setDefaultCapable(false);

        // Everything that needs a selection starts disabled. The false root flag sets the Delete
        // and Edit labels to their item wording. New Category, New Shortcut, Close and Help stay
        // enabled.
        enableDisableMoveToCatButton(false);
        enableDisableEditButton(false);
        enableDisableDeleteButton(false, false);
        enableDisableMoveUpButton(false);
        enableDisableMoveDownButton(false);

        MJButton close = new MJButton (new CloseAction());
        close.setName("CloseButton");
        ac = close.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("button.Close"));
        close.setToolTipText(null);
        MJButton help = new MJButton (new HelpAction());
        help.setName("HelpButton");
        ac = help.getAccessibleContext();
        ac.setAccessibleName(sRes.getString("acc.Help"));
        // Tabbing forward from Help goes back to the tree.
        help.setNextFocusableComponent(fTree.getTree());
        help.setToolTipText(null);

        // The up arrow was disabled just above, so this picks the New Category button, the same
        // rule enableDisableMoveUpButton applies.
        if (fMoveUpButton.isEnabled()) {
            fTree.setNextFocusableComponent(fMoveUpButton);
        } else {
            fTree.setNextFocusableComponent(fNewCatButton);
        }

        MJPanel pp = new MJPanel();
        pp.add(close);
        pp.add(help);
        panel2.add(pp, BorderLayout.SOUTH);

        // Center the frame on the screen
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centering uses the preferred size measured before pack and setSize. With a 1920x1080
        // screen and a preferred size of 400x300, the top-left corner lands at (760, 390), even
        // though the frame is then resized to 413x285.
        Dimension myself = sMe.getPreferredSize();
        setLocation((scrSize.width-myself.width)/2,(scrSize.height-myself.height)/2);
        pack();
        setTitle(sRes.getString("organizer.Title"));
        setSize(new Dimension(413, 285));
        setVisible(true);
    }

    /**
     * The first call builds the window, and the constructor shows it. Later calls only make the
     * existing window visible again, so the owner passed then has no effect.
     */
    public static void invoke(Frame owner)
    {
        if (ShortcutsOrganizer.sMe == null)
        {
            new ShortcutsOrganizer(owner);
        }
        else
        {
            ShortcutsOrganizer.sMe.setVisible(true);
        }
    }
    /**
     * Enables or disables the Move button on the one live window; calling it before invoke has
     * created the window throws a NullPointerException.
     */
    static void enableDisableMoveToCatButton(boolean desiredState)
    {
        sMe.fMoveButton.setEnabled(desiredState);
    }
    
    static void enableDisableEditButton(boolean desiredState)
    {
        sMe.fEditButton.setEnabled(desiredState);
    }
    
    /**
     * Also sets where Tab goes from the tree. If the arrow is enabled, focus moves to it. If not,
     * focus goes to New Category, which skips the disabled arrow.
     */
    static void enableDisableMoveUpButton(boolean desiredState)
    {
        sMe.fMoveUpButton.setEnabled(desiredState);
        if(desiredState)
        {
            sMe.fTree.setNextFocusableComponent(sMe.fMoveUpButton);
        }
        else
        {
            sMe.fTree.setNextFocusableComponent(sMe.fNewCatButton);
        }
    }
    
    static void enableDisableMoveDownButton(boolean desiredState)
    {
        sMe.fMoveDownButton.setEnabled(desiredState);
    }
    
    /**
     * The enabled state and the labels are set separately: isRootSelected switches both the Delete
     * and Edit labels to their category wording, whether or not Delete is enabled.
     */
    static void enableDisableDeleteButton(boolean desiredState, boolean isRootSelected)
    {
        sMe.fDeleteButton.setEnabled(desiredState);
        if(isRootSelected)
        {
            sMe.fDeleteButton.setText(sRes.getString("button.DeleteCat"));
            sMe.fEditButton.setText(sRes.getString("button.EditCat"));
        }
        else
        {
            sMe.fDeleteButton.setText(sRes.getString("button.Delete"));
            sMe.fEditButton.setText(sRes.getString("button.Edit"));
        }
    }

    
    static void restoreDefaults()
    {
        // JOptionPane.YES_OPTION and OK_OPTION share the value 0, so pressing OK confirms; Cancel
        // or closing the dialog leaves the shortcuts unchanged.
        if (MJOptionPane.showConfirmDialog(sMe,
            sRes.getString("alert.restoreDefault"),
            sRes.getString("alert.restoreDefaultTitle"),
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION) 
        {
            ShortcutUtils.restoreDefaults();
            // The tree is reloaded so the view matches the restored data.
            sMe.fTree.refreshTree();
        }
    }
    
    class RemoveFavoriteAction extends MJAbstractAction
    {
        public RemoveFavoriteAction()
        {
            super(sRes.getString("button.Delete"));
            setTip(sRes.getString("action.RemoveFavToolTip"));
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            if (fTree != null)
                fTree.removeFavorite();
        }
    }

    class EditFavoriteAction extends MJAbstractAction
    {
        public EditFavoriteAction()
        {
            super(sRes.getString("button.Edit"));
            setTip(sRes.getString("action.EditFavToolTip"));
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            if (fTree != null)
                fTree.editSelectedFavorite();
        }
    }

    class MoveFavoriteAction extends MJAbstractAction
    {
        public MoveFavoriteAction()
        {
            super(sRes.getString("button.Move"));
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            // The first category is the preselected choice, so this needs at least one category;
            // an empty array throws ArrayIndexOutOfBoundsException.
            String [] names = ShortcutUtils.getShortcutCategories();
            
            Object cat = MJOptionPane.showInputDialog(sMe, 
                    sRes.getString("chooser.SelectCat"), 
                    sRes.getString("chooser.Title"),
                    JOptionPane.QUESTION_MESSAGE, 
                    null, 
                    (Object []) names, 
                    names[0]);
            
            // Null means the chooser was cancelled; otherwise the result is one of the category
            // strings, so the cast holds.
            if (cat != null)
            {
                fTree.moveSelectedFavorite((String)cat);
            }
        }
    }

    class CreateFavoriteCatAction extends MJAbstractAction
    {
        public CreateFavoriteCatAction()
        {
            super(sRes.getString("button.CreateCat"));
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            String newCatName = null;
            boolean success = false;

            // Returns null if the dialog is cancelled; an empty string can still come back if OK
            // is pressed with nothing typed.
            newCatName = MJOptionPane.showInputDialog(sMe,
                sRes.getString("alert.NewCatMsg"),
                sRes.getString("alert.NewCatTitle"),JOptionPane.QUESTION_MESSAGE);

            if (newCatName != null)
                success = ShortcutUtils.addNewCategory(newCatName);
            
            // The warning shows only when a name was entered and addNewCategory returned false;
            // cancelling shows nothing.
            if (!success && newCatName != null)
            {
                MJOptionPane.showMessageDialog(sMe,
                    sRes.getString("alert.BadCategoryName"),
                    sRes.getString("alert.BadCategoryNameTitle"),
                    JOptionPane.WARNING_MESSAGE);                
            }
        }
    }
    
    class CreateShortcutAction extends MJAbstractAction
    {
        public CreateShortcutAction()
        {
            super(sRes.getString("button.CreateShortcut"));
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            ShortcutEditor.invoke();
        }
    }

    class CloseAction extends MJAbstractAction
    {
        public CloseAction()
        {
            super(sRes.getString("button.Close"));
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            // dispose releases the window, but sMe still refers to it, so a later invoke calls
            // setVisible(true) on this same object.
            sMe.dispose();
        }
    }

    class HelpAction extends MJAbstractAction
    {
        public HelpAction()
        {
            super(sRes.getString("button.Help"));
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            // Builds the path of the help map under the documentation root and opens the topic for
            // organizing and editing shortcuts.
            MLHelpServices.cshDisplayTopic(MLHelpServices.getDocRoot() +
                        "/techdoc/env_csh/env_csh.map", "shortcuts_organize_edit");
        }
    }

    
    class MoveUpAx extends MJAbstractAction
    {
        public MoveUpAx()
        {
            // The button shows only this icon and no text, so the accessible name set in the
            // constructor is what describes it.
            setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                "/com/mathworks/mwswing/resources/move_up.gif")));
        }
        public void actionPerformed(ActionEvent ae)
        {
            // Swing fires this only while the button is enabled, and enableDisableMoveUpButton
            // controls that.
            fTree.moveUp();
        }
    }

    class MoveDownAx extends MJAbstractAction
    {
        public MoveDownAx()
        {
            setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                "/com/mathworks/mwswing/resources/move_down.gif")));
        }
        public void actionPerformed(ActionEvent ae)
        {
            fTree.moveDown();
        }
    }
}
