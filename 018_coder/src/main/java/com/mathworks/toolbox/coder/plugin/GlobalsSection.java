/*
 * Edits the list of global variables stored with a project configuration. At construction the
 * globals are parsed from IdpStorage's globals XML into a GlobalVariableList and shown in an
 * InputTable; the section registers itself as the change listener for both the table and each
 * parsed variable. Every change funnels into changeEvent, which on the event dispatch thread
 * refreshes the panel and writes the whole list back to storage under a "Globals" element. When
 * there are no globals the panel shows the description text inline; otherwise it shows the table
 * and moves the description into the section header tooltip, announced through a "header-tooltip"
 * property change.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponentWithSelection;
import com.mathworks.project.api.SectionComponentWithPropertySupport;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.inputtypes.GlobalVariableList;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeEvent;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeListener;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputTable;
import com.mathworks.toolbox.coder.plugin.inputtypes.UndoRedoManager;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JPanel;

public class GlobalsSection implements ProjectComponentWithSelection, SectionComponentWithPropertySupport, IDPChangeListener
{
    private static final String GLOBALS_TAG = "Globals";
    
    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    private final GlobalVariableList fGlobals;
    private Configuration fConfig;
    private InputTable fTable;
    private JPanel fPanel;
    private HyperlinkTextLabel fGlobalAddLink;
    private MJLabel fDescription;
    private String fDescriptionTooltip;
    private Component fDescriptionComponent;
    private Component fGlobalsTreeTableComponent;
    
    /**
     * Order matters: the globals are loaded before the table is built around the same list, and
     * the description and add link must exist before populatePanel creates the panel that holds
     * them.
     */
    public GlobalsSection(WritableConfiguration config)
    {
        super();
        fConfig = (Configuration) config;
        
        fGlobals = new GlobalVariableList();
        loadGlobals(); 
        
        fTable = new InputTable(fConfig, fGlobals, false,
                new UndoRedoManager(),
                this, // Will be notified when any globals are changed
                new Runnable() { public void run() { changeEvent(); } }, // Callback for table changes
                null);
        
        fDescription = Utilities.createDescriptionComponent("desc.globalVariables");
        createGlobalAddLink();
        populatePanel();
    }
    
    /**
     * If reading or parsing the stored XML throws, fGlobals keeps whatever the GlobalVariableList
     * constructor gave it and the exception is swallowed. Passing this to parse makes each
     * variable report its changes to stateChanged.
     */
    private void loadGlobals()
    {
        try
        {
            final XmlReader xml = IdpStorage.getInstance(fConfig).getGlobalsXml();
            fGlobals.setVariables(InputDataProperty.parse(xml, this, null));
        }
        catch (Exception e)
        {
            // Ignore; assume no Globals tag exists
        }
    }
    
    /**
     * Rebuilds the full "Globals" XML on every call, with each variable appending its own data,
     * then re-reads the written text as an XmlReader for IdpStorage. A failure is printed to
     * standard output and not rethrown, so the stored globals may stay stale.
     */
    private void saveGlobals()
    {
        final XmlWriter xml = XmlApi.getInstance().create(GLOBALS_TAG);
        
        for (InputDataProperty id : fGlobals.getVariables())
        {
            id.getData(xml);
        }
        
        try
        {
            IdpStorage.getInstance(fConfig).setGlobalsXml(XmlApi.getInstance().read(xml.getXML()));
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.getCause());
        }
    }
    
    /**
     * Toggles between the description and the table and updates the header tooltip: null while the
     * list is empty, the description text otherwise. Listeners are told of the old and new
     * tooltip; PropertyChangeSupport skips the event when both are equal and non-null.
     */
    private void populatePanel()
    {
        final String oldDescription = fDescriptionTooltip;
        
        if (fPanel == null)
        {
            fPanel = createPanel();
        }
        
        if (fGlobals.isEmpty())
        {
            fDescriptionTooltip = null;
            fDescriptionComponent.setVisible(true);
            fGlobalsTreeTableComponent.setVisible(false);
        }
        else
        {
            fDescriptionTooltip = fDescription.getText();
            fDescriptionComponent.setVisible(false);
            fGlobalsTreeTableComponent.setVisible(true);
        }
        
        fPropertySupport.firePropertyChange("header-tooltip",
                oldDescription, fDescriptionTooltip);
    }
    
    private JPanel createPanel()
    {
        // Three columns with the middle one growing; the description and the table each span all
        // three columns in rows 1 and 2, and rows 3 and 5 are 3dlu gaps above the add link.
        final FormLayout layout = new FormLayout("p, default:grow, fill:d", "p, p, 3dlu, p, 3dlu, p");
        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints cc = new CellConstraints();
        
        fDescriptionComponent = builder.add(fDescription, cc.xyw(1, 1, 3));
        fGlobalsTreeTableComponent = builder.add(fTable.getComponent(), cc.xyw(1, 2, 3));
        // The add link sits in the rightmost column of the last row, right-aligned under the
        // table.
        builder.add(fGlobalAddLink.getComponent(), cc.xy(3, 6));
        
        final JPanel panel = builder.getPanel();
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Hands the work to the event dispatch thread, so table callbacks and variable listeners may
     * call it from any thread. The panel is refreshed before saving, so a save error does not stop
     * the visibility switch.
     */
    private void changeEvent()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                populatePanel();
                saveGlobals();
            }
        });
    }
    
    public void stateChanged(IDPChangeEvent<?> event)
    {
        changeEvent();
    }

    /**
     * Disposes the table and detaches this section from every variable through
     * clearChangeListenerAndActiveDialog before dropping the configuration reference.
     */
    public void dispose()
    {
        fTable.dispose();
        
        for (InputDataProperty id : fGlobals.getVariables())
        {
            id.clearChangeListenerAndActiveDialog();
        }
        
        fConfig = null;
    }
    
    private void createGlobalAddLink()
    {
        // The link asks the table to add a new top-level entry; the resulting change reaches
        // changeEvent, which saves it and switches the panel to the table view.
        fGlobalAddLink = Utilities.createLink(CoderResources.getString("link.addglobal"), "link.addglobal",
                new Runnable() { public void run() { fTable.addRootLevelItem(); } });
    }
    
    public Component getComponent()
    {
        return fPanel;
    }

    public void clearSelection()
    {
        fTable.clearSelection();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns null while no globals exist, since the description is then shown inline rather than
     * in the header.
     */
    public String getHeaderToolTipText()
    {
        return fDescriptionTooltip;
    }

}
