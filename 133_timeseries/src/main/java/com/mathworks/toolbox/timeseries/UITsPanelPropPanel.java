package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.panels.IPropertyPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Property panel that shows the panel built by MATLAB for the edited
 * object, with a "Building..." panel shown while it is being built.
 */
public class UITsPanelPropPanel extends MJPanel implements IPropertyPanel {
   //initialization flag though static global scope
   public static boolean fInitialized = false;
   
   //property editor associated with this panel
   protected PropertyEditor  fPropertyEditor =null;
   
   //--- Engine ---
   public Matlab                 fMatlab;
   
   //--- Building... panel ---
   public MJPanel                fsplashPanel;
   
   //Contents panel of this property panel as provided by m file
   public MJPanel                fContentsPanel;
   
   /**
    * Resource bundle base name; keys in it start with the prefix below.
    */
   private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
   private static final String key = "propeditor.";
   
   private ResourceBundle resources = ResourceBundle.getBundle(resStr);

   /**
    * Constructor
    */
   public UITsPanelPropPanel() {
      // A 1x1 grid makes the single child fill the whole panel.
      super( new GridLayout(1,1) );
      
      //get Matlab object
      fMatlab = new Matlab();
      
      //Create Building... panel
      fsplashPanel = new MJPanel(new BorderLayout());
      // The splash panel is built once and shown again each time a property panel has to be built.
      fsplashPanel.add(new MJLabel(resources.getString(key + "BuildingStr")), BorderLayout.CENTER);
     
      //add splash panel
      this.setPanel(fsplashPanel);
   }
   
   /**
   * Receive handle to underlying UI object
   * @param objectSet the object set
   */
   public void setObject(Object objectSet) {
      //--- Retrieve handle to object being edited ---
      Object[] objects = (Object[])objectSet;
      // Only the first object of the set is edited; the set must be a non-empty Object array.
      UDDObject obj = (UDDObject)objects[0];
      
      //--- Get the panel for this object, if available ---
      //- has the prop editor already been built?
      MJPanel jPanel = null;
      
      try {
         // A panel already built is kept in the "jpanel" property; any failure reading it counts
         // as not built.
         jPanel = (MJPanel)obj.getPropertyValue("jpanel");
      } catch (Exception e) {
         jPanel = null;
      }    
        
      //--- Does the prop editor need to be built? ---
      if ( null == jPanel ) {
         //Show splash screen
         this.setPanel(fsplashPanel);
         
         //Ask MATLAB to build the property panel into a new contents panel,
         //which is shown once the command has finished
         final MJPanel newContentPanel = new MJPanel(new GridLayout(1,1));

         // MATLAB "edit" gets the edited object and an empty panel to build the property editor
         // into.
         Object [] feval_args = new Object[2];
         feval_args[0]=obj;
         feval_args[1]=newContentPanel;
 
         // The splash panel stays visible until this command finishes and the built panel replaces
         // it.
         fMatlab.feval("edit",feval_args,0,new MatlabListener(){
            //call back once command has finished
            public void matlabEvent(MatlabEvent ev){
               setPanel(newContentPanel);
            }
         });
         
      } else {
         //prop editor exists, just display it
         this.setPanel(jPanel);
      }

   }
   
   /**
    * Sets the panel on the event dispatch thread.
    */
   private void setPanel(final MJPanel newPanel) {
      //Test to see if we are not in the event dispatch thread (AWT)
      if ( !SwingUtilities.isEventDispatchThread() ) {
         //build this later, when we are onto AWT world
         SwingUtilities.invokeLater( new Runnable() {
            // Swing components are changed only on the event dispatch thread, so calls from other
            // threads are queued.
            public void run() {
               utSetPanel(newPanel);
            }
         });
      } else {
         //already on AWT event thread, dispatch panel build
         utSetPanel(newPanel);
      }
      
   }
   
   
	/**
	 * Get the property editor.
     */
   public PropertyEditor getPropertyEditor() {
        return fPropertyEditor;
   }

	/**
	 * Set the property editor.
     */
   public void setPropertyEditor(PropertyEditor editor) {
	  fPropertyEditor = editor;
   }
   
   /**
    * Replaces the contents panel with the given panel.
    */
   private void utSetPanel(MJPanel newPanel) {
      //--- Remove existing panel ---
      if ( null != fContentsPanel ) {
         // The old contents are removed first so the 1x1 grid holds at most one child.
         this.remove(fContentsPanel);
      }
      
      //--- Assign new panel ---
      fContentsPanel = newPanel;
      // A null panel leaves this panel empty.
      if ( null != fContentsPanel ) {
         this.add(fContentsPanel);
      }

      
      //--- Set or hint preferred size ---
      this.setPreferredSize(fsplashPanel.getPreferredSize());
      
      // Tell everyone interested
      this.revalidate();
      // The preferred size is always taken from the splash panel, whatever is shown; revalidate
      // lays out the new child before the repaint.
      this.repaint();
   }
      
}
