package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;
import com.mathworks.util.QSortAlgorithm;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * MWFileTree is a view of a hierarchical file system.
 * It is implemented as a MWTList whose items are expanded
 * on demand.
 */

public class MWFileTree extends Container implements ActionListener,
	ItemListener, ItemSelectable, MWTListListener, PlatformInfoListener
{
	private static final int DISK_PIC = 0;
	private static final int FOLDER_PIC = 1;
	private static final int DOC_PIC = 2;
	private static final int M_PIC = 3;
	private static final int MAT_PIC = 4;
	private static final int MEX_PIC = 5;
	private static final int P_PIC = 6;
	private static final int PIC_COUNT = 7;

	protected MWTList fList;
	private int fNextID;
	private Image[] fFilePic;
	private boolean fShowFiles;
	private FilenameFilter fFileFilter;
	private int fWhichAppearance; // True 3D or Windows 3D
	private int fPlatform;
	private String fActionCommand;

	/**
	 * Action listeners.
	 */
	transient ActionListener fActionListener;
	/**
	 * Item listeners.
	 */
	transient ItemListener fItemListener;

	/**
	 * Return true if a File appears to have kids that are worth opening.
	 * If we're also displaying files, any kid at all will do.
	 * Otherwise we look for a directory among the kids.
	 *
	 * @param dir the parent directory
	 * @param kid the name of the directory to test
	 * @return true if the kid had one or more entries that are worth opening
	 *    or displaying
	 */
	private boolean hasOpenableKids( File dir, String kid ) {
		File rg;
		File entry;
		String[] names;
		int i;

		rg = new File(dir, kid);
		// Platform 0 skips the readability check.
		if ((rg == null) || ((fPlatform != 0) && (rg.canRead() == false)))
			return false;

		names = rg.list();
		if (names == null)
			return false;
		// When files are shown, any entry at all makes the item expandable.
		if (fShowFiles && (names.length > 0)) {
			return true;
		}
		for (i = 0; i < names.length; i++) {
			entry = new File(rg, names[i]);
			if ((entry != null) && (entry.isDirectory() == true))
				return true;
		}
		return false;
	}

	/**
	 * Nothing is needed on scroll. The method exists only to satisfy MWTListListener.
	 */
	public void scrollList(MWTListEvent ev) {
	}

	public void collapseItem(MWTListEvent ev) {
		// Collapsing drops the children, so expanding again re-reads the directory.
		ev.getList().removeDescendants(ev.getItemId());
	}

	public void expandItem(MWTListEvent ev) {
		File dir;
		String[] names;
		int i, offset;
		Image pic;

		// Choose the icon set: 0 for appearance 0, otherwise PIC_COUNT, so FOLDER_PIC+offset is 1
		// or 8.
		offset = (fWhichAppearance != 0) ? PIC_COUNT : 0;
		String path = getFilePath(ev.getItemId());
		dir = new File(path);
		QSortAlgorithm qs = new QSortAlgorithm();
		names = dir.list();
		if (names == null)
			return;

		/* Sort the names except on platform 0 */
		if (fPlatform != 0)
			qs.sort(names);

		/* Long operations should show a busy cursor */
		if (names.length > 10)
		{
			// More than 10 names shows a wait cursor, and sync pushes it out before the loop runs.
			// The default cursor is restored afterwards even when it was never changed.
			fList.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			getToolkit().sync();
		}

		/* Add a line for each name that is found */
		for (i = 0; i < names.length; i++)
		{
			File f = new File(path, names[i]);

			/* Does this item look like a directory?  If so, it may have kids */
			if (f.isDirectory() &&
				((fPlatform != 2) || !names[i].startsWith(".")))
			{
				ev.getList().add(ev.getItemId(), fNextID++,
					StringUtils.xlate(names[i]), fFilePic[FOLDER_PIC+offset],
					hasOpenableKids(  dir, names[i]));
			}

			/* If we should we display files, add it as a file */
			else if (fShowFiles &&
				((fPlatform != 2) || !names[i].startsWith(".")) &&
				((fFileFilter == null) || fFileFilter.accept(f, names[i])))
			{
				pic = getFileIcon(names[i], offset);
				fList.add(ev.getItemId(), fNextID++,
					StringUtils.xlate(names[i]), pic, false);
			}
		}

		/* Restore the default cursor */
		fList.setCursor(Cursor.getDefaultCursor());
	}

	public Image getFileIcon(String name, int offset)
	{
		// The match is on the exact, case-sensitive ending. "x.mat" does not end in ".m", so the
		// order of the tests does not matter.
		if (name.endsWith(".m"))
			return(fFilePic[M_PIC+offset]);
		else if (name.endsWith(".mat"))
			return(fFilePic[MAT_PIC+offset]);
		else if (name.endsWith(".mex"))
			return(fFilePic[MEX_PIC+offset]);
		else if (name.endsWith(".p"))
			return(fFilePic[P_PIC+offset]);
		else
		{
			return(fFilePic[DOC_PIC+offset]);
		}
	}

	public String getFilePath(int nid)
	{
		String rg;
		int nh;

		/* If the active id is root, we can't go any further */
		if (nid == -1)
			return (null);

		/* Construct the path to this directory */
		rg = "";
		nh = nid;
		// Walk up the parent ids to the root (parent -1), prepending "/" and each item's text. For
		// a root "C:", then "work", then "a.m", this gives "/C:/work/a.m".
		while (nh != -1)
		{
			rg = "/" + fList.getItemString(nh) + rg;
			nh = fList.getParentId(nh);
		}
		/* Directories get a trailing slash */
		if ((new File(rg)).isDirectory() == true)
			rg = rg + "/";

		// Here the root text is "/", so the path starts with "//". For example "///usr/" becomes
		// "/usr/".
		if (fPlatform == 2)
			rg = rg.substring(2, rg.length());

		return(rg);
	}

	public void setShowFiles(boolean show) {
		fShowFiles = show;
	}

	public String getSelectedFile() {
		return(getFilePath(fList.getFirstSelectedItem()));
	}

	/**
	 * Get a default preferred size for this key component.
	 *
	 * @return the prefered size for this component
	 */
	public Dimension getPreferredSize() {
		return(new Dimension(200, 200));
	}

	/**
	 * Get the minimum size for this key component.
	 *
	 * @return the minimum size for a file key component
	 */
	public Dimension getMinimumSize() {
		return(new Dimension(50, 50));
	}

	/**
	 * Indicate the key component has been activated
	 *
	 * @param e the ItemEvent generated
	 */
	public void itemStateChanged(ItemEvent e) {
		// Whatever the list reports is re-fired as SELECTED with this tree as both source and
		// item.
		processItemEvent(new ItemEvent(this,
			0, this, ItemEvent.SELECTED));
	}

	/**
	 * Get the objects selected in the list.
	 *
	 * @return the selected objects in an array of Objects
	**/
	public Object[] getSelectedObjects() {
		return(fList.getSelectedObjects());
	}


	/**
	 * Add a listener for item activation.
	 * The item listener gets notified when a file name is selected.
	 *
	 * @param l the ItemListener to be added
	**/
	public synchronized void addItemListener(ItemListener l) {
		fItemListener = AWTEventMulticaster.add(fItemListener, l);
	}

	/**
	 * Remove an item listener.
	 *
	 * @param l the item listener to be removed
	**/
	public synchronized void removeItemListener(ItemListener l) {
		fItemListener = AWTEventMulticaster.remove(fItemListener, l);
	}

	/**
	 * Fire an Item event to all registered listeners.
	 *
	 * @param e the item event to share
	**/
	public void processItemEvent(ItemEvent e) {
		if (fItemListener != null)
			fItemListener.itemStateChanged(e);
	}

	/**
	 * Indicate a file's name has been double clicked.
	 *
	 * @param evt the ActionEvent
	**/
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == "DblClick") {
			// Only the list's double-click command, set in the constructor, is forwarded, and it
			// carries this tree's own action command.
			processActionEvent(new ActionEvent(this,
				0, getActionCommand()));
		}
	}

	/**
	 * Add a listener for Action events.
	 * A typical Action event would be a double click on a file name.
	 *
	 * @param l the ActionListener to add
	**/
	public synchronized void addActionListener(ActionListener l) {
		fActionListener = AWTEventMulticaster.add(fActionListener, l);
	}

	/**
	 * Remove an action listener.
	 *
	 * @param l the ActionListener to remove
	**/
	public synchronized void removeActionListener(ActionListener l) {
		fActionListener = AWTEventMulticaster.remove(fActionListener, l);
	}

	/**
	 * Process an ActionEvent.
	 *
	 * @param e the event to share
	**/
	public void processActionEvent(ActionEvent e) {
		if (fActionListener != null)
			fActionListener.actionPerformed(e);
	}

	/**
	 * Return the default action command associated with this component.
	 *
	 * @return a default action command
	**/
	public String getActionCommand() {
		return(fActionCommand);
	}

	/**
	 * Set the action command to be fired off when the key component
	 * is invoked.
	 *
	 * @param s the action command.
	**/
	public void setActionCommand(String s) {
		fActionCommand = s;
	}

	public void appearanceChanged(PlatformInfoEvent pe)
	{
		int rc;

		rc = PlatformInfo.getAppearance();
		if (fWhichAppearance != rc)
		{
			setBackground(Decorations.getColor(1));
			// Only a change to or from appearance 0 swaps icons and records rc. Between two
			// nonzero appearances only the background changes.
			if ((rc == 0) || (fWhichAppearance == 0))
			{
				fList.swapIcons(fFilePic[DISK_PIC],   fFilePic[DISK_PIC+PIC_COUNT]);
				fList.swapIcons(fFilePic[FOLDER_PIC], fFilePic[FOLDER_PIC+PIC_COUNT]);
				fList.swapIcons(fFilePic[DOC_PIC],    fFilePic[DOC_PIC+PIC_COUNT]);
				fList.swapIcons(fFilePic[M_PIC],      fFilePic[M_PIC+PIC_COUNT]);
				fList.swapIcons(fFilePic[MAT_PIC],    fFilePic[MAT_PIC+PIC_COUNT]);
				fList.swapIcons(fFilePic[MEX_PIC],    fFilePic[MEX_PIC+PIC_COUNT]);
				fList.swapIcons(fFilePic[P_PIC],      fFilePic[P_PIC+PIC_COUNT]);
				fWhichAppearance = rc;
			}
		}
	}

	public void setEnabled(boolean b)
	{
		// The change is passed on to the list only when the state actually changes.
		if (b != isEnabled())
		{
			super.setEnabled(b);
			fList.setEnabled(b);
		}
	}

	/**
	 * Set a header for this file tree
	 *
	 * @param s the String to use in the header
	**/
	public void setHeader(String s) {
		fList.setHeader(s);
	}

	/**
	 * This rebuilds the list from a single root entry. fNextID is not reset, so ids keep
	 * increasing across rebuilds.
	 */
	private void startRoot() {
		String path, rc;
		int i;
		File dir;

		/*
		 * OK, it is tricky to find a good root
		 * Under Windows, we start at the root of whatever drive
		 *   our program is sitting on
		*/
		rc = "/";
		fList.removeAll();
		// The platform is re-read on every rebuild, and expandItem and getFilePath depend on it.
		fPlatform = PlatformInfo.getPlatform();
		if (fPlatform == 2)
		{
			rc = "/";
		}
		else
		{
			dir = new File(".");
			try {
				path = dir.getCanonicalPath();
				if (fPlatform == 0)
				{
					// Platform 0 takes the first name of the canonical working directory, so
					// "/Users/me" gives "Users".
					for (i = 1; i < path.length(); i++)
					{
						if (path.charAt(i) == '/')
							break;
					}
					rc = path.substring(1, i);
				}
				else
				{
					// Other platforms take everything up to the first backslash, so "C:\work"
					// gives "C:".
					for (i = 0; i < path.length(); i++)
					{
						if (path.charAt(i) == '\\')
							break;
					}
					rc = path.substring(0, i);
				}
			} catch (IOException e) {
				// On failure rc stays "/".
				e.printStackTrace();
			}
		}

		// Create root entry
		if (fWhichAppearance != 0)
			fList.add(-1, fNextID++, rc, fFilePic[DISK_PIC+PIC_COUNT], true);
		else
			fList.add(-1, fNextID++, rc, fFilePic[DISK_PIC], true);
	}

	/**
	 * Set the Font to use for this file list
	 *
	 * @param f the font to use
	*/
	public void setFont(Font f) {
		fList.setFont(f);
	}

	public void setFileFilter(FilenameFilter fileFilter )
	{
		fFileFilter = fileFilter;
		// Changing the filter collapses everything and starts again from the root.
		startRoot();
	}

	public void refresh() {
		startRoot();
	}


	public void update(Graphics g) {
		// This paints without clearing the background first.
		paint(g);
	}

    public void addNotify() {
		// The appearance listener is registered only while the tree is displayable and is removed
		// in removeNotify.
		PlatformInfo.addPlatformInfoListener(this);
		super.addNotify();
	}

	public void removeNotify() {
		PlatformInfo.removePlatformInfoListener(this);
		super.removeNotify();
	}

	/**
	 * Construct a MWFileTree.
	 * The list is created holding only the root entry.
	 * A default size of 300 by 400 is assigned to the object.
	 * The component is not added to any window or container; you must
	 * do this before it will be seen.
	 */
	public MWFileTree() {
		setSize(300, 400);
		setLayout(new BorderLayout());

		fWhichAppearance = PlatformInfo.getAppearance();

		fList = new MWTList(true, true);
		fList.addItemListener(this);
		fList.addActionListener(this);
		fList.setActionCommand("DblClick");
		fList.addMWTListListener(this);
		add("Center", fList);

		// Two sets of PIC_COUNT icons: indices 0-6 hold the first set and 7-13 the same kinds in
		// the second set.
		fFilePic = new Image[14];
		fFilePic[DISK_PIC]    = loadMyImage("/com/mathworks/mwt/resources/disk.gif");
		fFilePic[FOLDER_PIC]  = loadMyImage("/com/mathworks/mwt/resources/folder.gif");
		fFilePic[DOC_PIC]     = loadMyImage("/com/mathworks/mwt/resources/document.gif");
		fFilePic[M_PIC]       = loadMyImage("/com/mathworks/mwt/resources/m.gif");
		fFilePic[MAT_PIC]     = loadMyImage("/com/mathworks/mwt/resources/mat.gif");
		fFilePic[MEX_PIC]     = loadMyImage("/com/mathworks/mwt/resources/mex.gif");
		fFilePic[P_PIC]       = loadMyImage("/com/mathworks/mwt/resources/p.gif");
		fFilePic[DISK_PIC+PIC_COUNT]   = loadMyImage("/com/mathworks/mwt/resources/diskwin.gif");
		fFilePic[FOLDER_PIC+PIC_COUNT] = loadMyImage("/com/mathworks/mwt/resources/folderwin.gif");
		fFilePic[DOC_PIC+PIC_COUNT]    = loadMyImage("/com/mathworks/mwt/resources/documentwin.gif");
		fFilePic[M_PIC+PIC_COUNT]      = loadMyImage("/com/mathworks/mwt/resources/mwin.gif");
		fFilePic[MAT_PIC+PIC_COUNT]    = loadMyImage("/com/mathworks/mwt/resources/matwin.gif");
		fFilePic[MEX_PIC+PIC_COUNT]    = loadMyImage("/com/mathworks/mwt/resources/mexwin.gif");
		fFilePic[P_PIC+PIC_COUNT]      = loadMyImage("/com/mathworks/mwt/resources/pwin.gif");
		fShowFiles = true;
		// Ids start at 1, and -1 stands for "no parent".
		fNextID = 1;

		startRoot();
	}


	private Image loadMyImage(String filename)
	{
		return( (new MWImageResource(filename)).getImage() );
	}

	/**
	 * A main method for MWFileTree
	 */
	static public void main(String[] args)
	{
		MWFrame frame = new MWFrame("Fiew Viewer");
		frame.setSize(200,300);
		MWFileTree tree = new MWFileTree();
		frame.add(tree);
		frame.addWindowListener(new MWWindowActivater(tree));
		frame.addComponentListener(new MWWindowResizer(150, 120));
		frame.show();
	}

}
