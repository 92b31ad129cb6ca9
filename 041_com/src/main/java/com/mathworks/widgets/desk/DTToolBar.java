/*
 * Shows a panel holding two non-floatable toolbars. The west one gets cut, copy, paste, undo and
 * redo buttons, first bound to placeholder actions from the desktop. When the client changes, the
 * buttons go back to placeholders and are then rebound to the actions of the new client's
 * Edit-tagged menu items, matched by merge tag. Subclasses can fill either box through the
 * protected helpers and an overridden populate. dispose detaches all five buttons from their
 * actions.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DTToolBar extends MJPanel {

	protected Desktop fDesktop;
	protected DTFrame fFrame;
	protected DTClient fClient;
	protected DTDocumentContainer fDocumentContainer;

    protected MJToolBar fWestBox;
	protected MJToolBar fEastBox;

	protected MJButton fCutButton;
	protected MJButton fCopyButton;
	protected MJButton fPasteButton;
	protected MJButton fUndoButton;
	protected MJButton fRedoButton;
	
	/** Creates and initializes the DTToolBar. */
    public DTToolBar( Desktop desktop, DTFrame home) {
        
        // fDesktop is assigned before populate runs because every placeholder action is looked up
        // from it.
        setName("DesktopToolBar");

		fDesktop = desktop;
		fFrame = home;

		this.setLayout( new BorderLayout( ));

		fWestBox = new MJToolBar();
		fWestBox.setFloatable( false );
       	fWestBox.setBorder( BorderFactory.createEmptyBorder( ));
		
		fEastBox = new MJToolBar();
		fEastBox.setFloatable( false );
		fEastBox.setBorder( BorderFactory.createEmptyBorder( ));

 		// populate runs after both boxes exist but before they are added, so an override can fill
 		// either box.
 		populate();		

        // add the boxes to the tool bar
		add( fWestBox, BorderLayout.WEST );
		add( fEastBox, BorderLayout.EAST );
	}

	// put the actions in...
	
	protected void populate() {

        // add the buttons to the first tool bar
		fCutButton = addTo( fWestBox, DTPlaceHolderAction.getCutPlaceHolder( fDesktop ));
		fCopyButton = addTo( fWestBox, DTPlaceHolderAction.getCopyPlaceHolder( fDesktop ));
		fPasteButton = addTo( fWestBox, DTPlaceHolderAction.getPastePlaceHolder( fDesktop ));
		fUndoButton = addTo( fWestBox, DTPlaceHolderAction.getUndoPlaceHolder( fDesktop ));
		fRedoButton = addTo( fWestBox, DTPlaceHolderAction.getRedoPlaceHolder( fDesktop ));

	}

	protected MJButton addTo(MJToolBar bar, Action action) {
		// Returns the button the toolbar creates for the action, cast to MJButton, so the fields
		// can be rebound later.
		return (MJButton)bar.add( action );
	}
	
	protected MJToggleButton addToggleTo(MJToolBar bar, Action action) {
		return (MJToggleButton)bar.addToggle( action );
	}
	
	protected void addSeparatorTo(MJToolBar bar) {
		bar.addSeparator();
	}
	
	protected void addTo(MJToolBar bar, Component component) {
		bar.add( component );
	}
	
	/**
	 * Passing the current client again does nothing, so a merge already made is not undone. A null
	 * client leaves only placeholders. Each button is null-checked because an overriding populate
	 * may not create it.
	 */
	protected void setClient(DTClient client) {

		// set the Actions to be placeholders if necessary
		if (client != fClient) {

			if (fCutButton!=null)
				fCutButton.setAction( DTPlaceHolderAction.getCutPlaceHolder( fDesktop ));
			if (fCopyButton!=null)
				fCopyButton.setAction( DTPlaceHolderAction.getCopyPlaceHolder( fDesktop ));	
			if (fPasteButton!=null)
				fPasteButton.setAction( DTPlaceHolderAction.getPastePlaceHolder( fDesktop ));
			if (fUndoButton!=null)
				fUndoButton.setAction( DTPlaceHolderAction.getUndoPlaceHolder( fDesktop ));
			if (fRedoButton!=null)
				fRedoButton.setAction( DTPlaceHolderAction.getRedoPlaceHolder( fDesktop ));

			// merge all items in the menu bar into the tool bar
			if (client != null) {
				JMenuBar menu = client.getMenuBar();
				if (menu != null) {
					merge( menu );
				}
			}
		}

		fClient = client;
	}

	DTClient getClient() {
		return fClient;
	}
	
	void setDocumentContainer(DTDocumentContainer dc) {
		// by default, do nothing, this is just a hook for subclasses
	}

	/**
	 * Only menus tagged EDIT are scanned, and within them only MJMenuItem items. An untagged item,
	 * or one tagged for some other purpose, is skipped, and a later item with the same tag
	 * replaces the earlier binding.
	 */
	protected void merge(JMenuBar menu) {
	    for (int j = 0; j < menu.getMenuCount(); j++) {
            JMenu m = menu.getMenu(j);
            if (DTMenuMergeTag.getTag(m) == DTMenuMergeTag.EDIT) {
                for (int i = 0; i < m.getItemCount(); i++) {
                    JMenuItem item = m.getItem(i);
                    if (item instanceof MJMenuItem) {
                        Action action = item.getAction();
                        DTMenuMergeTag tag = DTMenuMergeTag.getTag(item);
                        MJButton button = null;
                        if (tag != null) {
                            if (tag == DTMenuMergeTag.CUT)
                                button = fCutButton;
                            else if (tag == DTMenuMergeTag.COPY)
                                button = fCopyButton;
                            else if (tag == DTMenuMergeTag.PASTE)
                                button = fPasteButton;
                            else if (tag == DTMenuMergeTag.UNDO)
                                button = fUndoButton;
                            else if (tag == DTMenuMergeTag.REDO)
                                button = fRedoButton;
                        }
                        if (button != null) {
                            button.setAction( action );
                            // setAction copies the action's name onto the button, so the text is
                            // cleared to keep the button icon-only.
                            button.setText( null );
                        }
                    }
                }
            }
        }
	}

	/**
	 * Clearing each action unbinds the button from whatever action it had, either a placeholder or
	 * a merged client action.
	 */
	protected void dispose() {
		if (fCutButton!=null)
			fCutButton.setAction( null );
		if (fCopyButton!=null)
			fCopyButton.setAction( null );	
		if (fPasteButton!=null)
		    fPasteButton.setAction( null );
		if (fUndoButton!=null)
			fUndoButton.setAction( null );
		if (fRedoButton!=null)
			fRedoButton.setAction( null );

	}

}
