package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectToolStripCMAction;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;

/**
 * Helper class for building a CM tab button in the tool strip.
 *
 * Each implementation of this abstract class is responsible for
 * wrapping an action, and rendering a button in the CM tab section
 * of the tool strip.
 */
public abstract class CmTsButtonGenerator implements FallibleRunnable<ConfigurationManagementException>, Disposable
{
    /**
     * Overridable through getEnabledCondition; buildInstance uses the override, not this field
     * directly.
     */
    private final EnabledCondition fEnabledCondition;
    private final ViewContext fViewContext;
    private final boolean fLarge;
    /**
     * Run in insertion order by dispose; subclasses register entries through add.
     */
    private final Collection<Disposable> fOnDispose = new CopyOnWriteArrayList<>();
    /**
     * Once cleared, buildInstance adds nothing. The shown code never sets it back to true.
     */
    private volatile boolean fIsValid = true;

    /**
     *
     * @param viewContext context for running the {@link #run()} action
     * @param isLarge flag for whether to create a large button or default size
     * @param enabledCondition wraps the condition under which this button should be enabled
     */
    public CmTsButtonGenerator(final ViewContext viewContext, final boolean isLarge, final EnabledCondition enabledCondition)
    {
        fEnabledCondition = enabledCondition;
        fViewContext = viewContext;
        fLarge = isLarge;
    }

    public CmTsButtonGenerator(final ViewContext viewContext, final EnabledCondition enabledCondition)
    {
        this(viewContext, false, enabledCondition);
    }

    public CmTsButtonGenerator(final ViewContext viewContext, final boolean isLarge)
    {
        this(viewContext, isLarge, new AlwaysEnabled());
    }

    public CmTsButtonGenerator(final ViewContext viewContext)
    {
        this(viewContext, false, new AlwaysEnabled());
    }

    /**
     * Registers cleanup that runs when this generator is disposed.
     */
    protected void add(final Disposable d)
    {
        fOnDispose.add(d);
    }

    @Override
    public void dispose()
    {
        for(final Disposable d : fOnDispose)
        {
            d.dispose();
        }
    }

    /**
     * @return Does not need to be unique. Only needs to differ from any other buttons added in the same tab.
     */
    protected abstract String getID();

    protected EnabledCondition getEnabledCondition()
    {
        return fEnabledCondition;
    }

    private static class AlwaysEnabled implements EnabledCondition
    {
        @Override public boolean enabled() { return true; }
    }

    protected void invalidate()
    {
        fIsValid = false;
    }

    private boolean isValid()
    {
        return fIsValid;
    }

    /**
     * Generates an instance of the implementing button type.
     */
    public void buildInstance(final TSTabConfiguration tabConfig, final TSToolSet tabToolSet, final String sectionName, final AtomicInteger count)
    {
        if(!isValid())
        {
            return;
        }

        // getID is called twice and must return the same value both times, because the layout
        // entry and the action are matched by id.
        addButton(getID(), getLabel(), tabConfig, tabToolSet, sectionName, count, getIcon());
        setAction(tabToolSet, getID(), this, getEnabledCondition());
    }

    /**
     * By default the id doubles as the resource key for the label.
     */
    protected String getLabel()
    {
        return SlProjectResources.getString( getID() );
    }

    protected abstract Icon getIcon();

    private void setAction(final TSToolSet cmToolSet,
                           final String cmID,
                           final FallibleRunnable<ConfigurationManagementException> runnable,
                           final EnabledCondition enabledCondition)
    {
        // Checked only once, at build time. A disabled button is shown with no action bound, and
        // only a rebuild can enable it.
        if(enabledCondition.enabled())
        {
            cmToolSet.configureAndAdd(cmID, new ProjectToolStripCMAction(runnable, fViewContext));
        }
    }

    protected String getToolTip()
    {
        // Labels may span lines, and the description uses a single line.
        return getLabel().replace('\n', ' ');
    }

    /**
     * Build a button in the tool strip.
     */
    private void addButton(final String cmID,
                           final String label,
                           final TSTabConfiguration tabConfig,
                           final TSToolSet cmToolSet,
                           final String sectionName,
                           final AtomicInteger count,
                           final Icon icon)
    {
        final TSToolSetContents.ToolParameters parameters =
                new TSToolSetContents.ToolParameters(cmID)
                .setLabel(label)
                .setIcon(icon == null ? SlProjectIcons.getIcon("icon.tree.node.info.cm") : icon)
                .setType(TSToolSetContents.ToolType.BUTTON)
                .setDescription(getToolTip());

        // A large button takes a full column: the line count goes to 0 and a separator follows it,
        // so the next small button starts a new line.
        if(fLarge)
        {
            count.set(0);

            final TSTabConfiguration.ToolParameters configParameters = new TSTabConfiguration.ToolParameters(cmID);
            configParameters.setOrientation(ButtonOrientation.VERTICAL);
            tabConfig.addTool(sectionName, configParameters);
            tabConfig.addSeparator(sectionName);
            parameters.setStyle(ListStyle.LARGE_ICON_TEXT);
        }
        else
        {
            // The separator check runs before the tool is added, so a fourth item begins the new
            // line.
            insertRequiredSeparators(count, tabConfig, sectionName);
            tabConfig.addTool(sectionName, new TSTabConfiguration.ToolParameters(cmID));
        }

        // The tool definition is added after its layout entry, and both use the same id.
        cmToolSet.getContents().addTool(parameters);
    }

    /**
     * Each line holds at most three items. Example: counts 1, 2, 3 fit; the next call reaches 4,
     * adds a separator and resets the count to 1 for that item.
     */
    private void insertRequiredSeparators(final AtomicInteger count,
                                          final TSTabConfiguration tabConfig,
                                          final String sectionName)
    {
        // Start a new tool strip line once the count reaches 4
        if (count.incrementAndGet() == 4)
        {
            tabConfig.addSeparator(sectionName);

            //
            //  Reset the count of items in the current tool strip line
            //  after the separator that was just added
            //
            count.set(1);
        }
    }
}
