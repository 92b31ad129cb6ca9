/*
 * Keeps one shared instance that writes each value to the system clipboard and, alongside it, to
 * an in-process clipboard that can hold an optional second Transferable. Every write funnels into
 * setContents(Transferable, Transferable, ClipboardOwner), which registers an inner owner with the
 * system clipboard. When another owner takes the system clipboard, that inner owner unlinks the
 * private clipboard and then notifies the caller's owner. getContents merges what both clipboards
 * still hold, and the X selection methods use the system selection on X Windows only.
 */
package com.mathworks.mwswing.datatransfer;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JOptionPane;

/** 
 *  Synchronized wrapper for the java.awt.datatransfer.Clipboard class.
 */

public class MJClipboard
{
	//
	// This class writes data to a local clipboard
	// as well as to the system clipboard.
	//

	private static MJClipboard sThis = null;
	private static Clipboard sSystemClipboard;
	/**
	 * Null where the toolkit has no system selection, so the X selection methods check it before
	 * use.
	 */
	private static Clipboard sXSelectionClipboard;
	/**
	 * Set to null by lostOwnership so stale private data is not merged into reads; the next write
	 * re-links it to fVeryPrivateClipboard.
	 */
	private Clipboard fPrivateClipboard;
	private Clipboard fVeryPrivateClipboard;
	private static PrivateClipboardOwner sClipboardOwner = null;

	/**
	 * Private constructor - use <code>getMJClipboard()</code>
	 *
	 */
	private MJClipboard()
	{
		sClipboardOwner = new PrivateClipboardOwner();

		sSystemClipboard = Toolkit.getDefaultToolkit()
			.getSystemClipboard();

		// Get the X selection.
		sXSelectionClipboard = Toolkit.getDefaultToolkit().getSystemSelection();


		fVeryPrivateClipboard = new Clipboard("MJClipboard private Clipboard");
		fPrivateClipboard = fVeryPrivateClipboard;


	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	private static synchronized void initialize()
	{
		if (sThis == null)
			sThis = new MJClipboard();
	}

	public static MJClipboard getMJClipboard()
	{
		initialize();

		return sThis;
	}

	/*
	 * Synchronized Clipboard methods
	 */
	
	public synchronized void setContents(String str, ClipboardOwner owner, String comparisonTolerance)
	{
		// Writes with null private contents, replacing whatever the private clipboard held.
		setContents(str, null, owner);
	}
	
	public synchronized void setContents(String str, Transferable x, ClipboardOwner owner, String comparisonTolerance)
	{
		setContents(str, x, owner);
	}

		
	public synchronized void setContents(String str, ClipboardOwner owner)
	{
		setContents(str, null, owner);
	}
	
	public synchronized void
		setContents(String str, Transferable x, ClipboardOwner owner)
	{
		// A null string changes neither clipboard.
		if (str == null)
			return;

		setContents(new StringSelection(str), x, owner);
	}

	public synchronized void setContents(Transferable contents, ClipboardOwner owner)
	{
		setContents(contents, null, owner);
	}

	public synchronized void setContents(Transferable contents,
										 Transferable privateContents,
										 ClipboardOwner owner)
	{
		if (contents == null)
			return;
		
		try
		{
			// The inner owner is registered here, not the caller's, so that losing the system
			// clipboard also unlinks the private one.
			sSystemClipboard.setContents(contents, sClipboardOwner);

			// A null owner keeps the external owner set by an earlier write.
			if (owner != null)
				sClipboardOwner.setExternalOwner(owner);

			if (fPrivateClipboard == null)
			{
				fPrivateClipboard = fVeryPrivateClipboard;
			}
			fPrivateClipboard.setContents(privateContents, owner);

		}
		catch (IllegalStateException ex)
		{
			// The clipboard throws IllegalStateException when it is unavailable; the user gets an
			// error dialog and the remaining writes are skipped.
			MJOptionPane.showMessageDialog(null, MJUtilities.intlString("error.ClipboardUnavailable"),
											MJUtilities.intlString("error.ClipboardErrorTitle"),
											JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Reads under the instance lock and passes both results, system first, to
	 * MJTransferable.getCombinedTransferable; either result may be null.
	 */
	public synchronized Transferable getContents(Object requestor)
	{
		Transferable systemData = null;
		Transferable privateData = null;
		try
		{
			if (sSystemClipboard != null)
			{
				systemData = sSystemClipboard.getContents(requestor);
			}
			// Null after another owner took the system clipboard, so only system data is then
			// combined.
			if (fPrivateClipboard != null)
			{
				privateData = fPrivateClipboard.getContents(requestor);
			}
			

		}
		catch (IllegalStateException ex)
		{
			MJOptionPane.showMessageDialog(null, MJUtilities.intlString("error.ClipboardUnavailable"),
											MJUtilities.intlString("error.ClipboardErrorTitle"),
											JOptionPane.ERROR_MESSAGE);
		}

		return MJTransferable.getCombinedTransferable(new Transferable[] { systemData, privateData });
	}

	
	/*
	 * The following methods allow reading/writing from the X selection clipboard.
	 */
	public void setXSelectionContents(String str)
	{
			// Only X Windows has a system selection; elsewhere, or when it is unavailable, nothing
			// is placed.
			Transferable toPlace = new StringSelection(str);
			// Put it on the X selection clipboard
			if (PlatformInfo.isXWindows() && sXSelectionClipboard != null)
				sXSelectionClipboard.setContents(toPlace, null);
	}

	/**
	 * Returns null off X Windows, when no selection exists, or after an unavailable-clipboard
	 * error.
	 */
	public Transferable getXSelectionContents(Object requestor)
	{
		if (PlatformInfo.isXWindows())
		{
			Transferable result = null;
			try
			{
				if (sXSelectionClipboard != null)
				{
					result = sXSelectionClipboard.getContents(requestor);
				}
			}
			catch (IllegalStateException ex)
			{
				MJOptionPane.showMessageDialog(null, MJUtilities.intlString("error.ClipboardUnavailable"),
											MJUtilities.intlString("error.ClipboardErrorTitle"),
											JOptionPane.ERROR_MESSAGE);
			}
			
			return result;
		}
		else
		{
			return null;
		}
	}
	

	private class PrivateClipboardOwner implements ClipboardOwner
	{
		private ClipboardOwner fExternalOwner = null;

		public void lostOwnership(Clipboard clipboard, Transferable contents)
		{
			// Takes the same lock as the synchronized methods so the field is not cleared in the
			// middle of a read or write.
			synchronized (MJClipboard.this)
			{
				fPrivateClipboard = null;
			}

			if (fExternalOwner != null)
			{
				fExternalOwner.lostOwnership(clipboard, contents);
			}
		}

		void setExternalOwner(ClipboardOwner owner)
		{
			fExternalOwner = owner;
		}

		ClipboardOwner getExternalOwner()
		{
			return fExternalOwner;
		}

	}// end PrivateClipboardOwner

}
