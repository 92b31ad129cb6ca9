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
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/* ==============================================================
 *   Uses MATLAB EDIT function to return a panel description of
 *    a TimeseriesTools object
 */
public class UITsPanelPropPanel extends MJPanel implements IPropertyPanel
{

    protected PropertyEditor fPropertyEditor = null;
    public Matlab fMatlab;
  
    public MJPanel contentPanel = null;
    public MJPanel fsplashPanel;

    /** Resource in which this panel's strings are defined */
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";

    /** Prefix for key's used in the resource file */
    private static final String key = "propeditor.";

    /** ResourceBundle object for this panel */
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);

    public UITsPanelPropPanel()
    {
        super(new GridLayout(1,1));

        //*****  points to the current MATLAB session
        fMatlab = new Matlab();

    }

    /**
     * Only the first call builds the panel. While contentPanel is set, later calls with another
     * object change nothing.
     */
    public void setObject(Object newObjectArg)
    {
        // newObjectArg[0] is the object to be edited; it is passed to the
        // edit(handle, parent) call together with the parent panel
        UDDObject apiObj = (UDDObject) ((Object[])newObjectArg)[0];
        
        // create the panel to pass to the MATLAB edit property panel function
        if(contentPanel==null){
            fsplashPanel = new MJPanel(new BorderLayout());
            MJPanel splashImage = new MJPanel();
            fsplashPanel.add(new MJLabel(resources.getString(key+"BuildingStr")),BorderLayout.CENTER);
            add(fsplashPanel);
            contentPanel = new MJPanel(new GridLayout(1,1));
            //call the edit command to fill the content panel
            Object[] st_cmd =new Object[] {
                                              apiObj, contentPanel
                                          }; //****** arguments for the call
            
            // edit fills contentPanel, and the listener runs once that call completes. Until then
            // the splash label is shown.
            fMatlab.feval("edit", st_cmd,0, (MatlabListener) new propEditListener());
        }
                   
    }
    
    //*** replaces the splash panel with the content panel once edit has finished
    class propEditListener implements MatlabListener {

        public void matlabEvent(final MatlabEvent e) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() { public void run() { matlabEvent(e); } });
                return;
            }
            // The splash's preferred size is read before it is removed and becomes this panel's
            // preferred size, so the panel keeps the splash size.
            Dimension fPrefSize = fsplashPanel.getPreferredSize();
            //remove splash panel
            remove(fsplashPanel);
            //add content panel
            add(contentPanel);
            setPreferredSize(fPrefSize);
            contentPanel.revalidate();
            contentPanel.repaint();
        }
    }
    
    public PropertyEditor getPropertyEditor()
    {
        return(fPropertyEditor);
    }
    
    public void setPropertyEditor(PropertyEditor propEdit)
    {
        fPropertyEditor = propEdit;
    }

  
}
