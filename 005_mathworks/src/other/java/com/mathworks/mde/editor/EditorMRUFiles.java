package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.util.Vector;

/**
 * Recently used file list of the editor, kept in two parallel vectors: names with the most recent
 * first, and menu actions for them. The names are stored in the prefs under EditorMRU1 to
 * EditorMRU9.
 */
public class EditorMRUFiles
{
  static
  {
    // Creating the single instance at class load fills the static vectors from the prefs before
    // any static method uses them.
    new EditorMRUFiles();
  }

  /**
   * EditorMRUFiles is a singleton.  Mark the constructor private to ensure
   * nobody else creates an instance.
   */
  private EditorMRUFiles()
  {
    int         mruNumItems;    // Num items in MRU list
    String      key;            // Storage for strings to look up in
                                //  prefs
    int         i;              // Generic loop variable
    Integer     num;            // Storage for wrapped value of
                                //  MRU item number

    sFileNames = new Vector(MAX_MRU + 1);
    sMRUFileActions = new Vector(MAX_MRU + 1);

    // Read Recently Used files from Prefs and store in vector sFileNames.

    mruNumItems = getNum();
    // Reads at most MAX_MRU entries even if the size pref is larger. Empty entries are skipped, so
    // later names move up.
    for (i = 0; i < mruNumItems && i < MAX_MRU; i++)
    {
      num = new Integer(i + 1);
      key = MRU_PREF_BASE.concat(num.toString());
      String s = Prefs.getStringPref(key, "");
      if (s != null && !s.equals(""))
        sFileNames.addElement(s);
    }

    // Create all of the MRU file actions.

    updateAllFileActions();
  }

  public static int getNum()
  {
    return EditorOptions.getMRUSize();
  }

  /**
   * Add new item to recently-used list.
   * @param     s           name of item to add
   */
  static void addItem(String s)
  {
    int         mruNumItems;
    int         i;              // Generic loop variable

    mruNumItems = getNum();
    // Nothing is recorded when the list size pref is 0 or the name is null or empty.
    if (mruNumItems > 0 && s != null && !s.equals(""))
    {
      synchronized(sFileNames)
      {
	// Remove any occurrences of the new entry from the list,
	//  so we can insert it at the top.

	for (i = 0; i < sFileNames.size(); i++)
	{
	    String tmpS = (String) sFileNames.elementAt(i);
		boolean match = false;
		// Names are compared ignoring case unless the platform code is 2.
		if (PlatformInfo.getPlatform() != 2)
		{
			// ignore case on this platform
			match = tmpS.equalsIgnoreCase(s);
		}
		else
		{
			// case matters on this platform
			match = tmpS.equals(s);
		}

	  if (match)
	      sFileNames.removeElementAt(i--);
	}

	// The newest entry goes first, then the tail beyond the size pref is cut. For example, size 4
	// with 5 names drops the fifth.
	sFileNames.insertElementAt(s, 0);

	if (sFileNames.size() > mruNumItems)
	{
	  for (i = sFileNames.size() - 1; i >= mruNumItems; i--) 
	  {
	    sFileNames.removeElementAt(i);
	  }
	}
	// The prefs are written before the actions are refreshed, both under the same lock.
	serializeMRUList();

	updateAllFileActions();
      }
    }
  }

  private static String createMenuString(String text, int index)
  {
    // Labels use the path shortened to 25 characters, after an "&n" mnemonic where n counts from
    // 1.
    text = FileUtils.truncatePathname(text, 25);
    return ("&" + Integer.toString(index) + " " + text);
  }

  /**
   * If any Recently-Used File actions exist, update them.
   * If they don't exist, create them.
   *
   * Note that there are a maximum of MAX_MRU items, so we don't
   * worry about wasted action objects.
   */
  private static void updateAllFileActions()
  {
    synchronized(sFileNames)
    {
      int         i;              // Generic loop variable
      String      filename;       // Loop variable for traversing list

      // Existing actions are updated in place and new ones only appended, so the action vector
      // never shrinks.
      for (i = 0; (i != getNum()) && (i < sFileNames.size()); i++)
      {
	filename = (String) sFileNames.elementAt(i);
	if (i < sMRUFileActions.size())
	{
	  ((MRUFileAction) sMRUFileActions.elementAt(i)).setFileInfo(filename, createMenuString(filename, i + 1));
	}
	else
	{
	  sMRUFileActions.addElement(new MRUFileAction(filename, createMenuString(filename, i + 1)));
	}
      }
    }
  }

  /**
   * Saves the current recent file list to the prefs
   */
  private static void serializeMRUList()
  {
    synchronized(sFileNames)
    {
	  int         i;              // Generic loop variable
	  Integer     num;            // Storage for wrapped value of
	                              //  MRU item number
	  String      key;            // Storage for strings to look up in
	                              //  to/from prefs
	

      // Flush out current MRUs
	  
	  for (i = 0; i < sFileNames.size(); i++)
	  {
		  num = new Integer(i + 1);
		  key = MRU_PREF_BASE.concat(num.toString());
		  Prefs.setStringPref(key, (String) sFileNames.elementAt(i));
	  }
	  
      // Clear out unused entries
	  
      for (; i < MAX_MRU; i++)
      {
		num = new Integer(i + 1);
		key = MRU_PREF_BASE.concat(num.toString());
		// Slots past the current list, up to MAX_MRU, are blanked so dropped entries are not read
		// back on the next start.
		Prefs.setStringPref(key, "");
      }
    }
  }

  /**
   * Add all the files in the the MRU file action vector
   *  to the specified menu.
   *
   * @param      menu            MJMenu to add items to
   */
  public static void addToMenu(MJMenu menu)
  {
    synchronized(sMRUFileActions)
    {
      int         i;              // Generic loop variable

      // Only the first getNum() actions are added, so a smaller size pref hides older actions
      // still held in the vector.
      for (i = 0; i < getNum() && i < sMRUFileActions.size(); i++) 
      {
		  menu.add((MRUFileAction) sMRUFileActions.get(i));
      }
    }
  }

  private static final int      MAX_MRU = 9;    // Max number of MRU items

  private static final String   MRU_PREF_BASE = "EditorMRU";

  // Vector and vector access synchronization object

  private static Vector         sFileNames;       // File names stored here
  private static Vector         sMRUFileActions;  // Actions to add files to
                                                  //  menu
}
