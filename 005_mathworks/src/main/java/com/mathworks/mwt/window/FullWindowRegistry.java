package com.mathworks.mwt.window;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * FullWindowRegistry
 *
 * <b>Description</b>:
 * Keep a list of all the Windows and Dialogs currently registered in a single program
 * context.
 *
 */
public class FullWindowRegistry
{
  /**
   * Keep a list of all registered frames and dialogs so they may be examined.
   */
  private static Vector sWindows = new Vector();
  
  
  /**
   * Register the specified frame with the master window registry.
   * @param theThing the <CODE>Frame</CODE> to be added to the registry.
   */
  public static void register(Frame theThing)
  {
    // Vector.contains uses equals(), so each window is held at most once and repeated registration
    // has no effect.
    if (!sWindows.contains(theThing))
    {
      sWindows.addElement(theThing);
    }
  }
  
  
  /**
   * Register the specified dialog with the master window registry.
   *
   * @param theThing the Dialog to be added to the registry.
   */
  public static void register(Dialog theThing)
  {
    if (!sWindows.contains(theThing))
    {
      sWindows.addElement(theThing);
    }
  }
  
  
  /**
   * UNregister the specified frame with the master window registry.
   *
   * @param theThing the Frame object that is being unregistered.
   */
  public static void unregister(Frame theThing)
  {
    // Unregistering a window that was never registered does nothing.
    if (sWindows.contains(theThing))
    {
      sWindows.removeElement(theThing);
    }
  }
  
  
  /**
   * UNregister the specified dialog with the master window registry.
   *
   * @param theThing the dialog object that is being unregistered
   */
  public static void unregister(Dialog theThing)
  {
    if (sWindows.contains(theThing))
    {
      sWindows.removeElement(theThing);
    }
  }
  
  
  /**
   * Return an enumeration of all the windows currently in the registry.
   *
   * @return list of all the registered windows (frames and dialogs)
   */
  public static Enumeration windows()
  {
    // Vector.elements() walks the live shared vector, not a snapshot, so changes made while
    // enumerating show up in the results.
    return sWindows.elements();
  }
  
  
  /**
   * main
   * Display the query window so users may examine what windows are currently registered.
   */
  public static void main(String args[])
  {
    try
    {
      MWFrame want = new MWFrame("FullWindowRegistry");
      MWListbox list = new MWListbox();
      list.setPreferredTableSize(12, 2);
      MWPanel btnPanel = new MWPanel();
      MWButton btnGo = new MWButton("Refresh");
      btnGo.addActionListener(new DoIt(list));
      btnPanel.add(btnGo);
      want.add(new MWLabel("Windows:"), "North");
      want.add(list, "Center");
      want.add(btnPanel, "South");
      // With a null component there is no owner, so closing this window disposes it directly.
      want.addWindowListener(new MWWindowActivater(null));
      want.setVisible(true);
    }
    catch (Throwable ex)
    {
      // Any failure while building the window is only printed, and main returns normally.
      ex.printStackTrace();
    }
  }
  
  /**
   * Respond to button presses from the registry query window. Refresh the list of
   * registered windows shown in the list box.
   */
  private static class DoIt implements ActionListener
  {
    private MWListbox fList;
    
    /**
     * Constructor. Create a new DoIt class that fills the given list.
     * @param theList the list object of which we will manipulate items
     */
    public DoIt(MWListbox theList)
    {
      fList = theList;
    }
    
    
    /**
     * React to button pushes. Cause the list contents to be refreshed. Get an enumeration
     * of the known windows. Print all out to the list of windows.
     *
     * @param e the event that spawned the action to be taken
     */
    public void actionPerformed(ActionEvent e)
    {
      // The list is cleared first so that repeated refreshes do not pile up duplicate entries.
      fList.removeAllItems();
      
      Enumeration items = FullWindowRegistry.windows();
      while (items.hasMoreElements())
      {
        Object thing = items.nextElement();
        // A Frame is checked before a Dialog. Any other object in the registry is listed as "Unk".
        if (thing instanceof Frame)
        {
          fList.addItem("Win: " + ((Frame) thing).getTitle());
        }
        else if (thing instanceof Dialog)
        {
          fList.addItem("Dlg: " + ((Dialog) thing).getTitle());
        }
        else
        {
          fList.addItem("Unk");
        }
      }
    }
  }
}
