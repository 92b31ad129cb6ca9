/*
 * Provides the base for tabbed property editors. The constructor fills every tab slot with a
 * LoadingPanel except the default one, which mtGetDefaultTab builds at once. It then populates a
 * PropertyPair for the handle from the choices, falling back to debug values if that throws,
 * selects and initializes the default tab, and, when more tabs or an info tab exist, defers
 * CreateNonDefaultTabsRunnable through MLEval.whenMatlabReady. That runnable builds the remaining
 * tabs, initializes them with the default tab excluded, and swaps them into their placeholders by
 * name. Subclass hooks are called in the order preCreateFcn, getTabNames, getDefaultTabNameIndex,
 * mtGetDefaultTab, hasInfoPanel. Object type and help map names are derived from the runtime class
 * name.
 */
package com.mathworks.page.propertyeditor;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.GObjectInfoGroup;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.JTabbedPane;

public abstract class PropEditTabPanel extends PropEditGroup
{
    public static final String         TAB_INFO = GObjectInfoGroup.TAB_INFO;

    /**
     * Computed once by getDefaultSize and then shared by every instance.
     */
    public static Dimension            PANEL_SIZE = null;

    private MWTabPanel                 fTabPanel;


    //-----------------------------------------------------------------------
    public PropEditTabPanel()
    {
        // Builds only the empty tab panel; no tabs are added and no values are loaded.
        startup();
    }


    //-----------------------------------------------------------------------
    public PropEditTabPanel(PropertyEnumChoices choices)
    {
        startup();

        if(choices == null)
            choices = debug_EnumChoices();

        preCreateFcn(choices);

        String[] tabnames = getTabNames();
        int ndx = getDefaultTabNameIndex();

        // Placeholders fill the slots before the default; for names {A, B, C} with index 1, A gets
        // a placeholder, B the real tab, and C a placeholder.
        for(int cnt = 0;cnt < ndx;cnt++)
        {
            fTabPanel.addPanel(tabnames[cnt], new LoadingPanel());
        }

        PropEditGroup defaultTab = mtGetDefaultTab(choices);
        fTabPanel.addPanel(tabnames[ndx], defaultTab);
        // The same default tab object is later passed to the runnable as fExclude, and is set as
        // the excluded item while the group-wide initialize runs.
        insert(defaultTab);

        for(int cnt = ndx + 1;cnt < tabnames.length;cnt++)
            fTabPanel.addPanel(tabnames[cnt], new LoadingPanel());

        if(hasInfoPanel())
        {
            // Goes through the private addPanel; no LoadingPanel exists under TAB_INFO yet, so its
            // exception path appends this placeholder as a new tab, which the runnable later fills
            // with GObjectInfoGroup.
            addPanel(TAB_INFO, new LoadingPanel());
        }

        // If mtPopulate throws for any reason, debug_PropertyPair supplies generic values so the
        // default tab still has data to show.
        PropertyPair values = new PropertyPair(choices.getHandle());

        try
        {
            values.mtPopulate();
        }
        catch(Exception exception)
        {
            values = debug_PropertyPair();
        }

        // Select default tab
        fTabPanel.selectPanel(ndx);

        setHandle(values.getHandle());

        try
        {
            defaultTab.initialize(values);
        }
        catch(Exception e)
        {
            // Initialization failures of the default tab are ignored
        }

        // If this panel has information tab or more tabs than the default
        // schedule a task to bring in the non-default tabs.
        if(tabnames.length > 1 || hasInfoPanel())
            MLEval.whenMatlabReady(new CreateNonDefaultTabsRunnable(choices, values, defaultTab));
    }


    //-----------------------------------------------------------------------
    private void startup()
    {
        // The preferred, minimum and maximum sizes are all pinned to getDefaultSize, so layout
        // managers cannot grow or shrink the tab panel.
        fTabPanel = new MWTabPanel() {
                public Dimension getPreferredSize()
                {
                    return PropEditTabPanel.getDefaultSize();
                }
                public Dimension getMaximumSize()
                {
                    return PropEditTabPanel.getDefaultSize();
                }
                public Dimension getMinimumSize()
                {
                    return PropEditTabPanel.getDefaultSize();
                }
            };

        fTabPanel.setFont(PropertyEditor.getDefaultFont());
        fTabPanel.setOrientation(JTabbedPane.TOP);
        add(fTabPanel);
    }


    //-----------------------------------------------------------------------
    protected abstract String[] getTabNames();


    //-----------------------------------------------------------------------
    protected int getDefaultTabNameIndex()
    {
        // The default tab is the first one unless a subclass overrides this; the index must be
        // valid in getTabNames.
        return 0;
    }


    //-----------------------------------------------------------------------
    protected void preCreateFcn(PropertyEnumChoices choices)
    {}


    //-----------------------------------------------------------------------
    protected abstract PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices);


    //-----------------------------------------------------------------------
    protected boolean hasInfoPanel()
    {
        return true;
    }


    //-----------------------------------------------------------------------
    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices choices)
    {
        // Must return one component per non-default tab name, in tab order; the runnable pairs
        // them with names by skipping the default index.
        return new Component[0];
    }


    //-----------------------------------------------------------------------
    private class CreateNonDefaultTabsRunnable implements Runnable
    {
        private PropertyEnumChoices fChoices = null;
        private PropertyPair fValues = null;
        /**
         * The already-initialized default tab, excluded while the runnable initializes everything
         * else.
         */
        private PropertyChanger fExclude = null;


        //--------------------------------------------------------------------
        public CreateNonDefaultTabsRunnable(PropertyEnumChoices choices,
                                       PropertyPair values,
                                       PropertyChanger exclude) {
            fChoices = choices;
            fValues = values;
            fExclude = exclude;
        }


        //--------------------------------------------------------------------
        public void run()
        {
            // Add new panels
            Component[] panels = mtGetNonDefaultTabs(fChoices);

            for(int cnt = 0;cnt < panels.length;cnt++)
    	        {
                // Only PropertyChanger instances join the group; other components still get a tab
                // but receive no values.
                if(panels[cnt] instanceof PropertyChanger)
                    insert((PropertyChanger)panels[cnt]);
            }

            // Now create information panel
            GObjectInfoGroup infoPanel = null;
            if (hasInfoPanel()) {
                infoPanel = new GObjectInfoGroup(fChoices);
                insert(infoPanel);
            }

            // Exclude the default tab, then
            // initialize the rest of the panels
            getPropertyChangerList().setExcludeItem(fExclude);
            initialize(fValues);
            getPropertyChangerList().setExcludeItem(null);

            // Now add the panels missing from the tab group
            String[] tabNames = getTabNames();

            // Compute initial index for addPanel.  This needs
            // to skip over the default panel.
            int defaultindex = getDefaultTabNameIndex();
            // s skips the default name. With two panels and default index 1: i=0 uses tabNames[0],
            // and at i=1 s becomes 2, so tabNames[2] is used. With default index 0, the first
            // panel gets tabNames[1]. The panel count must equal tabNames.length - 1, or indexing
            // runs past the names.
            int s, i;
            for (i = 0, s = 0; i < panels.length; i++,s++) {
                // Skip over default index
                if (i == defaultindex) s++;
                addPanel(tabNames[s], panels[i]);
            }

            if(infoPanel != null)
                addPanel(TAB_INFO, infoPanel);

            // Revalidates the whole editor so the components swapped into placeholders get laid
            // out.
            PropEditTabPanel.this.validate();
        }
    }


    //-----------------------------------------------------------------------
    public static Dimension getDefaultSize()
    {
        // Computed lazily and cached, so font changes after the first call are not reflected.
        if(PANEL_SIZE == null)
        {
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(PropertyEditor.getDefaultFont());

            // For example, with charWidth('M') 8, height 15 and both gaps 5: width = 304 + 45 +
            // 2*21 = 391, and height = 330 + 80 = 410.
            int nWidth = 38 * fm.charWidth('M') + PropEditPanel.DEFAULT_HGAP * 9 + 2 * (fm.getHeight() + 6);
            int nHeight = fm.getHeight() * 22 + PropEditPanel.DEFAULT_VGAP * 16;

            PANEL_SIZE = new Dimension(nWidth, nHeight);
        }

        return PANEL_SIZE;
    }


    //-----------------------------------------------------------------------
    public String[] getPanelNames()
    {
        // Return list of all names of panels,
        // including information panel
        String[] tmp = new String[fTabPanel.getPanelCount()];
        // Includes placeholders and the info tab, in tab order.
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = fTabPanel.getPanelName(i);
        }
        return tmp;
    }


    //-----------------------------------------------------------------------
    protected MWTabPanel getTabPanel()
    {
        return fTabPanel;
    }


    //-----------------------------------------------------------------------
    public void initialize(PropertyPair values)
    {
        // A null argument is replaced by the generic debug values before the group initializes its
        // members.
        if(values == null)
        {
            values = debug_PropertyPair();
        }

        super.initialize(values);
    }


    //-----------------------------------------------------------------------
    private void addPanel(String name, Component panel)
    {
        // Uses an MWPanel as a placeholder for quickly rendering the
        // tab panel without all components being present

        try
        {
            // If a LoadingPanel exists under this name, its overridden add swaps out the loading
            // label; any exception (no panel, null, or a different type) falls to appending a new
            // tab instead.
            LoadingPanel placeholder = (LoadingPanel)fTabPanel.getPanel(name);
            placeholder.add(panel);
        }
        catch(Exception e)
        {
            fTabPanel.addPanel(name, panel);
        }

        // Repainted in both paths so the new content appears immediately.
        panel.repaint();
    }


    //-----------------------------------------------------------------------
    public boolean getHasScrollbar()
    {
        return fTabPanel.getHasScrollbar();
    }


    //-----------------------------------------------------------------------
    public void selectPanel(int index)
    {
        fTabPanel.selectPanel(index);
    }


    //-----------------------------------------------------------------------
    public void selectPanel(String panelName)
    {
        fTabPanel.selectPanel(panelName);
    }


    //-----------------------------------------------------------------------
    public void setHasScrollbar(boolean hasScrollbar)
    {
        fTabPanel.setHasScrollbar(hasScrollbar);
    }


    //-----------------------------------------------------------------------
    public int getSelectedIndex()
    {
        return fTabPanel.getSelectedIndex();
    }


    //-----------------------------------------------------------------------
    public Component getSelectedPanel()
    {
        return fTabPanel.getSelectedPanel();
    }


    //-----------------------------------------------------------------------
    public Component getPanel(String panelName)
    {
        return (fTabPanel.getPanel(panelName));
    }


    //-----------------------------------------------------------------------
    public String getObjectType()
    {
        // For "a.b.hg.LinePropEdit": the suffix is removed and the whole name is lowercased to
        // "a.b.hg.line", the object part becomes "Line", and package "hg" returns just "Line".
        // "a.b.foo.BarPropEdit" gives "foo.Bar". A name without the suffix keeps its case apart
        // from the capitalized first letter.
        String className = this.getClass().getName();

        if(className.endsWith("PropEdit"))
            className = className.substring(0, className.length() - 8).toLowerCase();

        // -------- Extract object name from the class prop editor class name
        int dotIndex = className.lastIndexOf(".");
        String objectName = className.substring(dotIndex + 1, dotIndex + 2).toUpperCase();
        objectName += className.substring(dotIndex+2);

        // -------- Extract package name from the package
        String packageName = className.substring(0, dotIndex);
        int packageDotIndex = packageName.lastIndexOf(".");
        packageName = packageName.substring(packageDotIndex+1);
        if (packageName.equals("hg"))
            return objectName;

        objectName = packageName + "." + objectName;
        return objectName;
    }


    //-----------------------------------------------------------------------
    public String getHelpTopicKeyName()
    {
        // Starts at -1 so a throwing getSelectedIndex leads to "objectmain"; the finally block
        // computes a key in every case.
        int index = -1;
        String helpTopicKeyName = null;

        try
        {
            index = getSelectedIndex();
        }
        catch(Exception exception)
        {
        }
        finally
        {
            String []tabNames = getTabNames();
            if ((index >= 0) && (index < tabNames.length))
                {
                    // A tab name such as "Data/Axes" becomes "data_axes".
                    helpTopicKeyName = tabNames[index].toLowerCase().replace('/', '_');
                }
            else if (index >= tabNames.length)
                {
                    // Indices past the named tabs belong to the info tab, which is appended last.
                    helpTopicKeyName = "info";
                }
            else
                {
                    helpTopicKeyName = "objectmain";
                }
        }

        return helpTopicKeyName;
    }


    //-----------------------------------------------------------------------
    public String getHelpTopicMapName()
    {
        // For "a.b.hg.LinePropEdit" the result is "hg_line"; a class name without the "PropEdit"
        // suffix keeps its original case.
        String className = this.getClass().getName();

        if(className.endsWith("PropEdit"))
            className = className.substring(0, className.length() - 8).toLowerCase();

        // extract object name from the class prop editor class name
        int dotIndex = className.lastIndexOf(".");
        String objectName = className.substring(dotIndex + 1);

        // extract package name from the package
        String packageName = className.substring(0, dotIndex);
        int packageDotIndex = packageName.lastIndexOf(".");
        packageName = packageName.substring(packageDotIndex+1) + "_";

        return (packageName + objectName);
    }


    //-----------------------------------------------------------------------

    protected PropertyEnumChoices debug_EnumChoices()
    {
        // Generic
        PropertyEnumChoices tmpChoices = new PropertyEnumChoices();
        tmpChoices.put("ButtonDownFcn", new String[] {});
        tmpChoices.put("Clipping", new String[] { "on", "off" });
        tmpChoices.put("Children", new String[] {});
        tmpChoices.put("CreateFcn", new String[] {});
        tmpChoices.put("DeleteFcn", new String[] {});
        tmpChoices.put("BusyAction", new String[] { "queue", "cancel" });
        tmpChoices.put("HandleVisibility", new String[] { "on", "callback", "off" });
        tmpChoices.put("HitTest", new String[] { "on", "off" });
        tmpChoices.put("Interruptible", new String[] { "on", "off" });
        tmpChoices.put("Parent", new String[] {});
        tmpChoices.put("Selected", new String[] { "on", "off" });
        tmpChoices.put("SelectionHighlight", new String[] { "on", "off" });
        tmpChoices.put("Tag", new String[] {});
        tmpChoices.put("UIContextMenu", new String[] {});
        tmpChoices.put("UserData", new String[] {});
        tmpChoices.put("Visible", new String[] { "on", "off" });
        return tmpChoices;
    }


    //-----------------------------------------------------------------------
    protected PropertyPair debug_PropertyPair()
    {
        // Generic
        PropertyPair tmpPro = new PropertyPair(this.getHandle());
        tmpPro.put("ButtonDownFcn", "");
        tmpPro.put("Clipping", "on");
        tmpPro.put("Children", new double[] {});
        tmpPro.put("CreateFcn", "");
        tmpPro.put("DeleteFcn", "");
        tmpPro.put("BusyAction", "queue");
        tmpPro.put("HandleVisibility", "on");
        tmpPro.put("HitTest", "on");
        tmpPro.put("Interruptible", "on");
        tmpPro.put("Parent", new double[] {});
        tmpPro.put("Selected", "off");
        tmpPro.put("SelectionHighlight", "on");
        tmpPro.put("Tag", "");
        tmpPro.put("UIContextMenu", new double[] {});
        tmpPro.put("UserData", new double[] {});
        tmpPro.put("Visible", "on");
        return tmpPro;
    }


    //-----------------------------------------------------------------------
    private class LoadingPanel extends MWPanel
    {
        /**
         * Shows a centered label until the real panel is added.
         */
        public LoadingPanel()
        {
            super(new BorderLayout(0, 0));

            // Placeholder label shown until the real panel is added
            super.add(new MWLabel("Loading panel..."), BorderLayout.CENTER);
        }


        //-----------------------------------------------------------------------
        public Component add(Component component)
        {
            // removeAll drops the label and any earlier component, so a placeholder holds one
            // component at a time; the two-argument add is Container's own and does not recurse
            // into this override.
            this.removeAll();
            this.add(component, BorderLayout.CENTER);

            return component;
        }
    }
}
