package com.mathworks.toolbox.testmeas.browser;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideJPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class HardwareInfoPanel extends DTClientBase
{
   private static HardwareInfoPanel sInstance = null;


   /**
    * Loaded when the class initializes, so a missing bundle fails class loading with
    * MissingResourceException.
    */
   public static ResourceBundle sPanelResources = 
      ResourceBundle.getBundle("com.mathworks.toolbox.testmeas.browser.resources.RES_INFOPANEL"); 
   
   private MJLabel fLabel;
   private MJScrollPane fScrollPane;

   /**
    * Synchronized so that concurrent first calls cannot build two panels. The panel is only
    * created on the first request.
    */
   public synchronized static HardwareInfoPanel getInstance()
   {
      if (sInstance == null)
      {
         sInstance = new HardwareInfoPanel();
      }
      
      return sInstance;
   }

   public void updateLabelText(final String updateText)
   {
      // Queue the update on the Swing event queue.  This allows the text to be
      // set from any method or thread.
      SwingUtilities.invokeLater(new Runnable() {
         // Runs on the event thread. Queued updates run in order, so the last text requested is
         // the one left showing.
         public void run() {
            fLabel.setText(updateText);
            // Resizing to the scroll pane's current size makes the label use the visible width.
            fLabel.setSize(fScrollPane.getSize());
         }
      });
   }
   
   /*
    * Constructor
    */
   private HardwareInfoPanel()
   {
      super();
      initialize();
   }
   
   private void initialize()
   {
      // Get title string from resource file
      setTitle(sPanelResources.getString("InfoPanel.title"));
      
      this.setLayout(new BorderLayout());
      this.setName("HardwareInfoPanel");
      // Only an initial size; the desktop container may lay it out differently.
      this.setSize(300, 200);

      fLabel = new MJLabel();
      fLabel.setName("InfoPanelLabel");
      fLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
      

      // Turn the label entry fLabel into a panel and add a filler at the
      // end so that it will occupy any leftover space and pull the label up
      // to the top of the message area.
      TMStyleGuideJPanel aLabelPanel = new TMStyleGuideJPanel();
      aLabelPanel.addLine(fLabel);
      // The filler takes the leftover height, keeping the label pinned to the top.
      aLabelPanel.addLine(new MJPanel(), 8);


      fScrollPane = new MJScrollPane();
      fScrollPane.setName("InfoPanelScrollPane");
      fScrollPane.setViewportView(aLabelPanel);

      this.add(fScrollPane, BorderLayout.CENTER);    
   }

   public String getTitle()
   { return (String) getClientProperty(DTClientProperty.TITLE); }
}
