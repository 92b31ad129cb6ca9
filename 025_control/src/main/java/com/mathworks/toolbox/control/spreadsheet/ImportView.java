/*
 * Shows a scrolling list and reports each item selection change, plus an optional right-click Copy
 * item, back to the owning UDD object. Every report calls the object's javasend method on a new
 * thread. addPopupMenu creates the popup and the mouse listener that shows it. addCopyMenu adds
 * the Copy item and first creates the popup if there is none yet. Each event builds a two-string
 * array holding a command and an argument, and MLthread uses it to find and invoke javasend.
 */
package com.mathworks.toolbox.control.spreadsheet;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.page.dataread.ScrollingList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** 
 *	Class <code>ImportView</code> extends a <code>ScrollingList</code> with an optional popup menu
 *  and forwards selections to MATLAB.
 */

public class ImportView extends ScrollingList implements ActionListener, ItemListener {

  /**
   * Stays null until addPopupMenu runs; PopupListener is only registered there, so it always finds
   * a popup.
   */
  private JPopupMenu thisPopup;
  private JMenuItem copyMenu;
  private UDDObject thisObject;
  
  public ImportView(UDDObject thisObject){
    this.thisObject = thisObject;
    setColumnWidth(0,0);
    addItemListener(this);
  }

  public void addPopupMenu(){
    thisPopup = new JPopupMenu();
    this.add(thisPopup);
    // A heavyweight popup window draws above heavyweight components, which a lightweight popup
    // cannot do.
    thisPopup.setLightWeightPopupEnabled(false);
    this.addMouseListener(new PopupListener());
  }

  public void addCopyMenu(){
    // The popup is created here when needed, so callers may skip addPopupMenu.
    if(thisPopup == null){
      addPopupMenu();
    }
    copyMenu = new JMenuItem("Copy");
    copyMenu.addActionListener(this);
    thisPopup.add(copyMenu);
  }

  class PopupListener extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      // The popup trigger is checked on both press and release because platforms differ on which
      // of them carries it.
      if (e.isPopupTrigger()) {
        thisPopup.show(e.getComponent(),
          e.getX(), e.getY());
      }
    }
  }
  
  public void actionPerformed(ActionEvent e) {
    // Copy is the only item this class adds, so every action is reported as "Copy".
    String arg = "Copy";
    javasend("rightmenuselect", arg) ;
  }
  
  public void itemStateChanged(ItemEvent e){
    // Only the command name is sent; the selected item is not passed along.
    javasend("listselect","");
  }

  public void javasend(String command, String arg){
    // The two elements become the reflected call's arguments, so MLthread matches a javasend
    // method with a parameter list.
    String[] mytemp = new String[2];
    mytemp[0] = command;
    mytemp[1] = arg;
    try{
      new Thread(new MLthread(
        (varbrowserObject)thisObject,"javasend",
        (Object[])mytemp ) ).start();
    }catch(NoSuchMethodException excep){}
  }
}
