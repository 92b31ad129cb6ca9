/*
 * Builds a combo box for choosing an export profile, holding a default entry, one entry per stored
 * profile, a separator row and a final entry that opens the profile manager. Profiles are read on
 * the project executor into fLoadedProfiles. They are then copied into fStoredProfiles and the
 * model is replaced on the EDT, so a combo index minus one is a position in fStoredProfiles.
 * Picking the manage entry opens the manager and listens for a changed profile. After the manager
 * closes, the list is reloaded and that profile is selected. getSelectedProfile reads the
 * selection on the EDT from any thread and falls back to an empty profile.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.export.ExportProfileManagerExtension;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.EmptyExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.sharing.ProjectFormManager;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class ExportProfileSelector implements ComponentBuilder
{
    /**
     * The model layout is index 0 for DEFAULT, then indices 1..n for the stored profiles in order,
     * then SEPARATOR, then MANAGE_PROFILE.
     */
    private final JComboBox<String> fSelector;
    /**
     * EDT-side copy of the profiles, refilled only inside the invokeLater task of asyncUpdateAnd,
     * so its order matches dropdown entries 1..n.
     */
    private final List<ExportProfile> fStoredProfiles;
    /**
     * Worker-side list, filled by updateStoredProfile and pruned by computeDropdownNames; being
     * copy-on-write, it allows removal while it is being iterated.
     */
    private final List<ExportProfile> fLoadedProfiles = new CopyOnWriteArrayList<ExportProfile>();

    private static final String NAME = "ProfileSelector";
    private static final String DEFAULT = EmptyExportProfile.NAME;
    /**
     * Matched by reference with == in the combo override and in the renderer, not with equals.
     */
    private static final String SEPARATOR = "SEPARATOR";
    /**
     * Resolved once at class initialisation and matched with equals in SelectionListener.
     */
    private static final String MANAGE_PROFILE = getManagerProfileText();

    private final ProjectFormManager fFormManager;
    private final ProjectManagementSet fProjectControlSet;
    private final ShareExtension.Form fFormToReload;

    ExportProfileSelector(ShareExtension.FormManager formManager, ProjectManagementSet controlSet, ShareExtension.Form currentForm)
    {
        fFormManager = (ProjectFormManager) formManager;
        fFormToReload = currentForm;
        fProjectControlSet = controlSet;

        // The override keeps the separator row from ever becoming the selection, whether the user
        // or code picks it; the previous selection stays in place.
        fSelector = new MJComboBox()
        {
            @Override
            public void setSelectedItem(Object item)
            {
                if (item != SEPARATOR)
                {
                    super.setSelectedItem(item);
                }
            }
        };
        fSelector.setName(NAME);
        fSelector.setRenderer(new CellRenderer());
        fSelector.addActionListener(new SelectionListener());
        fSelector.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);

        fStoredProfiles = new CopyOnWriteArrayList<ExportProfile>();

        // Until the first load finishes, the model holds only DEFAULT, so getSelectedProfile
        // returns an empty profile in the meantime.
        fSelector.setModel(new DefaultComboBoxModel<String>(new String[] {DEFAULT}));
        asyncUpdateAnd(null);
    }

    public static String getManagerProfileText()
    {
        return SlProjectResources.getString("export.profile.ui.manage") + "...";
    }

    private void manageProfiles()
    {
        // Written by the listener while the manager is open and read by the callback that runs
        // after the reload; it stays null if no profile change was reported.
        final AtomicReference<ExportProfile> changed = new AtomicReference<ExportProfile>(null);
        final AbstractProjectEventsListener listener = new AbstractProjectEventsListener() {
            @Override
            public void exportProfileChanged(ExportProfile profile)
            {
                changed.set(profile);
            }
        };
        final ProjectManager projectManager = fProjectControlSet.getProjectManager();
        // The listener is removed only inside the post-reload callback, which asyncUpdateAnd
        // schedules both on success and on ProjectException.
        projectManager.addListener(listener);
        Runnable onManagerClosed = new Runnable()
        {
            @Override
            public void run()
            {
                asyncUpdateAnd(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        projectManager.removeListener(listener);
                        ExportProfile profile = changed.get();
                        if (profile == null)
                        {
                            fSelector.setSelectedItem(DEFAULT);
                        }
                        else
                        {
                            // indexOf gives a position in fStoredProfiles and the +1 skips
                            // DEFAULT, so a profile at position 2 is selected at combo index 3. A
                            // profile that is no longer present gives -1, and index 0 then selects
                            // DEFAULT.
                            fSelector.setSelectedIndex(indexOf(profile) + 1);
                        }
                        fFormManager.displayIfEmpty(fFormToReload);
                    }
                });
            }
        };
        // onManagerClosed is handed to the manager extension, which drives the reload and
        // selection once the manager closes.
        new ExportProfileManagerExtension(fFormManager.getProjectUI(), onManagerClosed).share(fProjectControlSet, fFormManager);
    }

    /**
     * Matches on UUID rather than object identity and returns the first match, or -1 if none
     * matches.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private int indexOf(ExportProfile profile)
    {
        for (int i = 0; i < fStoredProfiles.size(); i++)
        {
            if (fStoredProfiles.get(i).getUUID().equals(profile.getUUID()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads profiles on the project executor, then replaces the model on the EDT. The runnable
     * runs on the EDT only after the new model is set. On ProjectException the model stays as it
     * was and the runnable still runs on the EDT.
     */
    private void asyncUpdateAnd(final Runnable runnable)
    {
        ProjectExecutor.getInstance().submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // These steps run on the executor thread, and fStoredProfiles is not touched
                    // here.
                    updateStoredProfile();
                    final Vector<String> dropdownNames = computeDropdownNames();
                    // The snapshot is taken after computeDropdownNames has dropped unreadable
                    // profiles, so the names and profiles stay aligned one to one.
                    final List<ExportProfile> loadedProfiles = new ArrayList<ExportProfile>(fLoadedProfiles);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The refill and the model swap happen in the same EDT task, so the
                            // index mapping is never seen half updated.
                            fStoredProfiles.clear();
                            fStoredProfiles.addAll(loadedProfiles);
                            update(dropdownNames);
                            if (runnable != null)
                            {
                                runnable.run();
                            }
                        }
                    });
                }
                catch (ProjectException e)
                {
                    // On failure the old model stays in place and the error goes to the form
                    // manager, but the runnable is still scheduled so callers such as
                    // manageProfiles can clean up.
                    fFormManager.handle(e);
                    if (runnable != null)
                    {
                        SwingUtilities.invokeLater(runnable);
                    }
                }
            }
        });
    }

    @ThreadCheck(access = NotEDT.class)
    private void updateStoredProfile() throws ProjectException
    {
        Collection<ExportProfile> profiles;

        // If getProfiles throws, fLoadedProfiles keeps its previous contents, because the clear
        // comes after this call.
        profiles = fProjectControlSet.getProjectManager().getExportProfileManager().getProfiles();
        fLoadedProfiles.clear();
        fLoadedProfiles.addAll(profiles);
    }

    private Vector<String> computeDropdownNames() throws ProjectException
    {
        // The extra capacity of 3 covers DEFAULT, SEPARATOR and MANAGE_PROFILE.
        Vector<String> names = new Vector<String>(fLoadedProfiles.size() + 3);
        names.add(DEFAULT);
        for (ExportProfile profile : fLoadedProfiles)
        {
            try
            {
                names.add(profile.getName());
            }
            catch (ProjectException e)
            {
                // A profile whose name cannot be read is dropped from the list. For example, with
                // profiles A, B and C where B fails, the names are DEFAULT, A, C, SEPARATOR,
                // MANAGE_PROFILE and the list becomes A, C.
                fLoadedProfiles.remove(profile);
            }
        }
        names.add(SEPARATOR);
        names.add(MANAGE_PROFILE);

        return names;
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void update(Vector<String> names)
    {
        fSelector.setModel(new DefaultComboBoxModel<String>(names));
        // Every reload resets the selection to DEFAULT; the manageProfiles callback sets its own
        // selection afterwards.
        fSelector.setSelectedItem(DEFAULT);
    }

    private class CellRenderer extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (value == SEPARATOR)
            {
                return new JSeparator(JSeparator.HORIZONTAL);
            }
            // The leading space pads each entry's text inside the cell.
            return super.getListCellRendererComponent(list, " " + value.toString(), index, isSelected, cellHasFocus);
        }
    }

    private class SelectionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The listener fires on any action event, including selections made by code; update
            // selects DEFAULT, so a reload does not reopen the manager.
            if (MANAGE_PROFILE.equals(fSelector.getSelectedItem()))
            {
                manageProfiles();
            }
        }
    }

    /**
     * Safe to call from any thread because the read runs through ThreadUtils.callOnEDT; an
     * interruption or a failure in the callable is wrapped in CoreProjectException.
     */
    ExportProfile getSelectedProfile() throws ProjectException
    {
        ExportProfile profile = null;
        try
        {
            profile = ThreadUtils.callOnEDT(new Callable<ExportProfile>()
            {
                @Override
                public ExportProfile call() throws Exception
                {
                    int index = fSelector.getSelectedIndex();
                    // Index 0 (DEFAULT), -1 (no selection) and indices past the profiles (the
                    // separator or manage row) all give an empty profile. With 3 profiles, index 4
                    // gives an empty profile, while index 2 gives fStoredProfiles.get(1).
                    if (index <= 0 || index > fStoredProfiles.size())
                    {
                        return new EmptyExportProfile();
                    }
                    return fStoredProfiles.get(index - 1);
                }
            });
        }
        catch (InterruptedException e)
        {
            throw new CoreProjectException(e);
        }
        catch (ExecutionException e)
        {
            throw new CoreProjectException(e);
        }
        return profile;
    }

    @Override
    public JComponent getComponent()
    {
        return fSelector;
    }
}
