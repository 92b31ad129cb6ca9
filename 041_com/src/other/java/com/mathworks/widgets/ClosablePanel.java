/*
 * Shows a component below a header check box whose selected state and arrow icon track whether the
 * component is visible. setOpen and the button's setSelected call each other, and each stops the
 * loop by changing state only when it differs. Changes made off the event dispatch thread are
 * posted with invokeLater, so isOpen may still report the old state right after such a call.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * JPanel that can be opened (contents shown) and closed (component hidden). 
 */
public class ClosablePanel extends MJPanel {
   private String fName;
   private String fTitle;
   private final JComponent fComponent;
   private final ClosablePanelButton fButton;
   
   public ClosablePanel(String name, String title, JComponent c) {
      super(new BorderLayout());
      fComponent = c;
      // The button must exist before setName and setTitle run, because both update it.
      fButton = new ClosablePanelButton();
      setName(name);
      setTitle(title);
      
      MJPanel panel = new MJPanel(new BorderLayout());
      panel.add(fButton, BorderLayout.CENTER);
      panel.setBorder(BorderFactory.createEtchedBorder());
      add(panel, BorderLayout.NORTH);
      add(fComponent, BorderLayout.CENTER);
      
      // Starts open, which selects the button and shows the down arrow.
      setOpen(true);
   }
   
   
   public boolean isOpen() {
      return fComponent.isVisible();
   }
   
  
   public void setOpen(final boolean open) {
      if (SwingUtilities.isEventDispatchThread()) {
         // This guard ends the mutual recursion: the button's setSelected calls back into setOpen,
         // and that second pass finds the states already equal.
         if (fButton.isSelected() != open) {
            fButton.setSelected(open); 
         }
         fComponent.revalidate();
         fComponent.setVisible(open);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() { 
            public void run() {
               if (fButton.isSelected() != open) {
                  fButton.setSelected(open); 
               }
               fComponent.revalidate();
               fComponent.setVisible(open);
            }
         });
      }
   }
   
   
   public String getName() {
      return fName;
   }
   
   public void setName(String name) {
      // Null or unchanged names are ignored; the button is named after the panel, so "Files" gives
      // "FilesButton".
      if ((name != null) && !name.equals(fName)) {
         fName = name;
         super.setName(name);
         fButton.setName(fName + "Button");
      }
   }
   
   
   public String getTitle() {
      return fTitle;
   }
   
   public void setTitle(final String title) {
      // Null or unchanged titles are ignored; the field is updated at once even when the button
      // text is set later on the event thread.
      if (title != null && !title.equals(fTitle)) {
         fTitle = title;
         if (SwingUtilities.isEventDispatchThread()) {
            fButton.setText(title);
         }
         else {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() { 
                  fButton.setText(title); 
               }
            });
         }
      }
   }
   
   
   public JComponent getComponent() {
      return fComponent;
   }
   
   
   public void setEnabled(final boolean enabled) {
      if (SwingUtilities.isEventDispatchThread()) {
         fComponent.setEnabled(enabled);
         fButton.setEnabled(enabled);         
      }
      else {
         SwingUtilities.invokeLater(new Runnable() { 
            public void run() {
               fComponent.setEnabled(enabled);
               fButton.setEnabled(enabled);  
            }
         });
      }
   }
   
   
   protected ClosablePanelButton getButton() {
      return fButton;
   }
   
   
   public class ClosablePanelButton extends MJCheckBox {
      
      private ImageIcon rightArrow;
      private ImageIcon downArrow;
            
      public ClosablePanelButton() {
         super(); 
         rightArrow = makeImage("medium-right-arrow.gif");
         downArrow = makeImage("medium-down-arrow.gif");
         setFocusPainted(true);
         setBorderPainted(false);
         setIcon(rightArrow);
         setMargin(new Insets(0,0,0,0));
         addActionListener(arrowBtnLsnr);
      }
      
      /**
       * Called both by clicks and by setOpen; it opens or closes the owning panel and swaps the
       * arrow icon to match.
       */
      public void setSelected(boolean b) {
         super.setSelected(b); 
         ClosablePanel.this.setOpen(b);
         setIcon(b ? downArrow : rightArrow);
      }
      
      protected ActionListener arrowBtnLsnr = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // A click has already toggled the selection, so reapplying it drives the panel
            // visibility and the icon.
            setSelected(isSelected());
         }
      };
   }
   
   public ImageIcon makeImage(String name) {
      // Loads the image from a resources folder next to this class.
      return new ImageIcon(ClosablePanel.class.getResource("resources/" + name));
   }
}
