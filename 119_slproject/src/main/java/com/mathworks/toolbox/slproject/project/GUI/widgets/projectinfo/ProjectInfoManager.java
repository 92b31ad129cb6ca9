/*
 * Sits between the project info widgets and ProjectManager. The name and root are passed straight
 * through, while the description is kept under the "description" key of extension metadata in the
 * "Information" category. The manager can subscribe to ProjectManager events and turn them into
 * nameChanged and descriptionChanged calls on its own listeners. Those listeners are held in a
 * copy-on-write list, so listeners can be added or removed while a dispatch is running.
 * Description reads and writes are serialised on fMetadataLock, so one read-modify-write of the
 * metadata map cannot interleave with another.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectInfoManager
{
    private static final String DESCRIPTION_KEY = "description";
    private final Object fMetadataLock = new Object(); // Protects access to ExtensionMetadata
    private final Collection<ProjectInfoChangeEventListener> fProjectInfoChangeListeners =
            new CopyOnWriteArrayList<ProjectInfoChangeEventListener>();
    private final ProjectManager fProjectManager;

    public ProjectInfoManager(ProjectManager projectManager, boolean subscribeToProjectEvents)
    {
        fProjectManager = projectManager;

        // With false, no project events are forwarded, and registered listeners are never called.
        if (subscribeToProjectEvents) {
            subscribeToProjectEvents();
        }
    }

    public ProjectInfoManager(ProjectManager projectManager)
    {
        this(projectManager, true);
    }

    private ExtensionMetadata getMetadata() throws ProjectException
    {
        synchronized (fMetadataLock) {
            // When nothing is stored for this category, the default metadata with an empty
            // description is used. In that case getProjectDescription returns "" rather than null.
            ExtensionMetadata metadata = fProjectManager.getExtensionMetadataMetadata(getCategory());
            if (metadata == null) {
                metadata = getDefaultMetadata();
            }
            return metadata;
        }
    }

    private static ExtensionMetadata getDefaultMetadata()
    {
        final Map<String, String> data = new HashMap<String, String>();
        data.put(DESCRIPTION_KEY, "");
        return new ExtensionMetadata(data, getCategory());
    }

    /**
     * Builds a new category containing the single subcategory "Information" on every call.
     */
    public static ExtensionCategory getCategory()
    {
        final ExtensionCategory category = new ExtensionCategory();
        category.addSubCategory("Information");
        return category;
    }

    public void addListener(ProjectInfoChangeEventListener listener)
    {
        fProjectInfoChangeListeners.add(listener);
    }

    public synchronized void removeListener(ProjectInfoChangeEventListener listener)
    {
        fProjectInfoChangeListeners.remove(listener);
    }

    public void setProjectName(String projectName) throws ProjectException
    {
        fProjectManager.setName(projectName);
    }

    public String getProjectName()
    {
        return fProjectManager.getName();
    }

    public File getProjectRoot()
    {
        return fProjectManager.getProjectRoot();
    }

    public void setProjectDescription(String projectDescription) throws ProjectException
    {
        synchronized (fMetadataLock) {
            // Any other keys already in the metadata are carried over. Only the description entry
            // is replaced before the whole metadata is stored back.
            final Map<String, String> data = getMetadata().getData();
            data.put(DESCRIPTION_KEY, projectDescription);
            final ExtensionMetadata metadata = new ExtensionMetadata(data, getCategory());
            fProjectManager.setExtensionMetadataMetadata(metadata);
        }
    }

    public String getProjectDescription() throws ProjectException
    {
        synchronized (fMetadataLock) {
            final ExtensionMetadata extensionMetadata = getMetadata();
            if (extensionMetadata == null) {
                return null;
            }
            final Map<String, String> data = extensionMetadata.getData();
            // Can return null if the stored metadata has no description key;
            // ApplyableTextComponent turns that null into "".
            return data.get(DESCRIPTION_KEY);
        }
    }

    private void subscribeToProjectEvents()
    {
        fProjectManager.addListener(new AbstractProjectEventsListener()
        {
            @Override
            public void nameChanged()
            {
                dispatchNameChangedEvent();
            }

            @Override
            public void extensionMetadataUpdated(ExtensionCategory category)
            {
                // Only metadata updates for this manager's own category notify description
                // listeners.
                if (category.equals(getCategory())) {
                    dispatchDescriptionChangedEvent();
                }
            }

            @Override
            public void metadataChanged()
            {
                // A general metadata change is reported as both a name change and a description
                // change, so both panels reload.
                dispatchNameChangedEvent();
                dispatchDescriptionChangedEvent();
            }
        });
    }

    private void dispatchNameChangedEvent()
    {
        // Listeners run on whatever thread ProjectManager raised the event on. The loop walks a
        // snapshot of the copy-on-write list.
        for (ProjectInfoChangeEventListener listener : fProjectInfoChangeListeners) {
            listener.nameChanged();
        }
    }

    private void dispatchDescriptionChangedEvent()
    {
        for (ProjectInfoChangeEventListener listener : fProjectInfoChangeListeners) {
            listener.descriptionChanged();
        }
    }
}
