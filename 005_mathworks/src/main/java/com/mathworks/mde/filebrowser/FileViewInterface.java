package com.mathworks.mde.filebrowser;

import com.mathworks.mwswing.MJMenuBar;

import java.awt.Color;
import java.awt.Font;

/**
 * 
 * This interface exposes a subset of the methods defined by the 
 * {@link FileView} class.
 * 
 */
public interface FileViewInterface  {

	/** 
	 * Changes the current directory to the directory given in curdir argument.
	 * @param curdir directory to make current
	 */
	public abstract void changeDirectory(String curdir);
	
	/** 
	 * refresh the current view of files and directories that are in the list.
	 */
	public abstract void refreshView();
	
	/** starts the timer */
	public void startTimerThread();
	
	/** stops the timer thread  */
	public void stopTimerThread();

	/**
	 * return the current directory for this file system
	 * @return String current directory for the FileView
	 */
	public abstract String getCurrentDirectory();

	/** 
	 * Requests focus on the list 
	 */
	public abstract void requestFocus();
	
	/**
	 * one directory level up.
	 */
	public abstract void goUpDir();

	/** 
	 * on a doCopy, set the clipboard to the names of the files that are
	 * currently selected.
	 */
	public abstract void doCopy();
	
	/**
	 * returns the fileBrowserMenu itself
	 */
	public MJMenuBar getFileBrowserMenubar();
	
	/**
	 * These setters change the look of the file view; nothing else in it depends on them.
	 */
	public void setBackground(Color bg);
	
	public void setForeground(Color fg);
	
	public void setFileViewFont(Font font);
	
	/**
	 * true asks for antialiased text in the file view.
	 */
	public void setFileViewAntialiased(final boolean aaText);
	
}
