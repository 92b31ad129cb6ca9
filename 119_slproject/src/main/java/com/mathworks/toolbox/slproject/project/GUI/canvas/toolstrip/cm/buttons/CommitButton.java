/*
 * Commits project changes from the toolstrip through a CMCommitterBase built for the project.
 * Whether a commit is possible is cached in a flag that is computed once in the constructor and
 * recomputed whenever the project's CM status cache notifies its listeners. After each
 * recomputation the supplied trigger runs, so the toolstrip re-reads the enabled state. The button
 * is enabled only when both the inherited condition and that flag hold. The cache listener is
 * paired with a Disposable, handed to add, that removes it again.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.resources.CMUtilIcons;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.CmTsButtonGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.EnabledCondition;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.retrieval.CMCommitter;
import com.mathworks.toolbox.slproject.project.retrieval.CMCommitterBase;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class CommitButton extends CmTsButtonGenerator
{
    public static String ID = "explorer.changeset.commit";

    private final ProjectControlSet fProjectControlSet;
    private final CMCommitter fCmCommitter;
    private final Runnable fUpdateToolstripTrigger;
    /**
     * Volatile because it is written from cache listener callbacks and read in enabled(), which
     * may run on different threads.
     */
    private volatile boolean fCanCommit;

    public CommitButton(ViewContext aContext, EnabledCondition aEnabledCondition, ProjectControlSet aProjectControlSet,
                        Runnable aUpdateToolstripTrigger)
    {
        super(aContext, true, aEnabledCondition);
        fProjectControlSet = aProjectControlSet;
        fUpdateToolstripTrigger = aUpdateToolstripTrigger;
        fCmCommitter = new CMCommitterBase(fProjectControlSet);
        // Seeds the flag so the enabled state is correct before the cache first notifies.
        fCanCommit = fCmCommitter.canCommit();

        // Called last, after every field the listener reads has been assigned.
        respondToCacheEntries();
    }

    private void respondToCacheEntries()
    {
        final CmStatusCache cmStatusCache = fProjectControlSet.getProjectCMStatusCache();
        final CMStatusCacheListener listener = new CMStatusCacheListener()
        {
            @Override
            public void update()
            {
                // The flag must be updated before the trigger runs; otherwise the toolstrip would
                // redraw from the stale value.
                fCanCommit = fCmCommitter.canCommit();
                fUpdateToolstripTrigger.run();
            }
        };
        cmStatusCache.addListener(listener);

        // Registers cleanup that removes exactly the listener instance added above, which is why
        // it is held in a final local.
        add(
            new Disposable()
            {
                @Override
                public void dispose()
                {
                    cmStatusCache.removeListener(listener);
                }
            }
        );
    }

    @Override
    protected String getToolTip()
    {
        return SlProjectResources.getString("explorer.changeset.commit.tooltip");
    }

    @Override
    protected String getID()
    {
        return ID;
    }

    @Override
    protected Icon getIcon()
    {
        // The bundle is loaded on each call; the big icon key is passed first and the small one
        // second.
        ResourceBundle cmIconBundle =
            ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL_ICONS");
        return CMUtilIcons.getIcon(
            cmIconBundle.getString(
                "icon.commit.big"),
            cmIconBundle.getString("icon.commit"));
    }

    @Override
    protected EnabledCondition getEnabledCondition()
    {
        return new EnabledCondition()
        {
            @Override
            public boolean enabled()
            {
                // Both parts are evaluated on every call. For example, with the inherited
                // condition true but fCanCommit false, the button is disabled; && skips the flag
                // whenever the inherited condition is false.
                return CommitButton.super.getEnabledCondition().enabled() && fCanCommit;
            }
        };
    }

    @Override
    public void run() throws ConfigurationManagementException
    {
        fCmCommitter.commitRoot();
    }
}
