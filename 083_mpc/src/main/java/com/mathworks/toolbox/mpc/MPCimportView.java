/*
 * Shows a scrolling list with a right-click Copy menu and sends a copy request to its UDD object
 * on a new thread. PopupListener opens the menu at the mouse position. The view also listens to
 * itself, so every action event it receives, from the menu item or from the list, is forwarded as
 * rightmenuselect/Copy.
 */
package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.page.dataread.ScrollingList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MPCimportView extends ScrollingList implements ActionListener{
  private JPopupMenu thisPopup;
  private JMenuItem  copyMenu;
  /**
   * Cast to MPCbrowserObject when sending, so it must implement that interface.
   */
  private UDDObject thisObject;
  
  public MPCimportView(UDDObject thisObj)
  {
    // Call ScrollList Constructor
    super();
    
    thisObject = thisObj; 
    
    // Make column invisible
    setColumnWidth(0,0);
    
    //Create the popup menu.
    thisPopup = new JPopupMenu();
    super.add(thisPopup);
    copyMenu = new JMenuItem("Copy");
    copyMenu.addActionListener(this); 
    thisPopup.add(copyMenu);
    // use heavyweight popups
    thisPopup.setLightWeightPopupEnabled(false);
        
    addMouseListener(new PopupListener(this));
    
    addActionListener(this);
    
  }
  
  static class PopupListener extends MouseAdapter {
    private final MPCimportView view;
    
    PopupListener(MPCimportView viewIn) {
      view = viewIn;
    }
    
    /**
     * Both press and release are checked because platforms differ in which of the two is the popup
     * trigger.
     */
    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }
    
    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }
    
    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        view.thisPopup.show(e.getComponent(),
        e.getX(), e.getY());
      }
    }
  }
  
  public void actionPerformed(ActionEvent e) 
  {	  
    // invoke the callback for copy
    Object[] args = new Object[2];
    // Only two arguments here, unlike the three-argument messages MPCimportModel sends.
    args[0] = "rightmenuselect";
    args[1] = "Copy";
    
    try 
    {
      MLthread ML = new MLthread((MPCbrowserObject) thisObject, "javasend", args);
      new Thread(ML).start();
    } catch (NoSuchMethodException ee) {}    
  }
  
  
}
