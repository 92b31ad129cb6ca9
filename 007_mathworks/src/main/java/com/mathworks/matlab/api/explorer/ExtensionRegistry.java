package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A collection of registered extensions for particular filetypes.
 */
public class ExtensionRegistry {
    /**
     * All four lists are guarded by this object's monitor. Every accessor is synchronized and
     * returns a copy, so callers never iterate a live list. Adding the same object twice lists it
     * twice.
     */
    private final List<FileInfoProvider> fInfoProviders = new ArrayList<FileInfoProvider>();
    private final List<ActionProvider> fActionProviders = new ArrayList<ActionProvider>();
    private final List<NewFileTemplate> fNewFileTemplates = new ArrayList<NewFileTemplate>();
    private final List<AutoMounter> fAutoMounters = new ArrayList<AutoMounter>();

    /**
     * Remove all registered providers, templates and auto mounters.
     */
    public synchronized void clear() {
        fInfoProviders.clear();
        fActionProviders.clear();
        fNewFileTemplates.clear();
        fAutoMounters.clear();
    }

    /**
     * Instantiates and registers an extension with the given class name. If interface-specific
     * methods (addActionProvider, etc) work better, use them instead.
     *
     * @param argClassName A string representing the extension to add
     */
    public synchronized void addExtension(String argClassName) {
        // If the class name cannot be found, cls stays null, nothing is registered and no error is
        // raised.
        Class<?> cls = null;

        try {
            cls = Class.forName(argClassName);
        } catch (ClassNotFoundException ignored) {
        }

        if (cls != null) {
            try {
                // This needs a no-argument constructor the registry can reach. Any exception from
                // instantiation or registration is logged and not rethrown.
                final Object instance = cls.newInstance();

                // Add FileInfoProvider if applicable
                if (instance instanceof FileInfoProvider) {
                    // One instance may implement several extension interfaces. It is then added to
                    // every matching list, not only the first.
                    addInfoProvider((FileInfoProvider)instance);
                }

                // Add ActionProvider if applicable
                if (instance instanceof ActionProvider) {
                    addActionProvider((ActionProvider)instance);
                }
                
                if (instance instanceof AutoMounter) {
                    addAutoMounter((AutoMounter)instance);
                }
                
                if (instance instanceof NewFileTemplate) {
                    addNewFileTemplate((NewFileTemplate)instance);
                }
            } catch (Exception x) {
                Log.logException(x);
            }
        }
    }

    public synchronized void addAutoMounter(AutoMounter mounter) {
        fAutoMounters.add(mounter);
    }
    
    public synchronized List<AutoMounter> getAutoMounters() {
        return new ArrayList<AutoMounter>(fAutoMounters);
    }
    
    /**
     * @return A copy of the currently registered action providers
     * @throws IllegalStateException if there are no action providers currently registered
     */
    public synchronized List<ActionProvider> getActionProviders() {
        // Unlike getAutoMounters and getNewFileTemplates, an empty registry is an error here
        // rather than an empty list.
        if (fActionProviders.isEmpty()) {
            throw new IllegalStateException("No action providers are registered");
        }
        return new Vector<ActionProvider>(fActionProviders);
    }

    /**
     * Adds an extension for providing file info to Filetreecontentbrowser
     *
     * @param argProvider A custom FileInfoProvider extension
     */
    public synchronized void addInfoProvider(FileInfoProvider argProvider) {
        fInfoProviders.add(argProvider);
    }

    /**
     * Adds an extension for providing actions.
     *
     * @param argProvider A custom ActionProvider extension
     */
    public synchronized void addActionProvider(ActionProvider argProvider) {
        fActionProviders.add(argProvider);
    }

    /**
     * @return A vector of all currently registered file info extensions
     * @throws IllegalStateException if there are no file info extensions currently registered
     */
    public synchronized List<FileInfoProvider> getInfoProviders() {
        // As with action providers, an empty registry throws IllegalStateException instead of
        // returning an empty list.
        if (fInfoProviders.isEmpty()) {
            throw new IllegalStateException("No info providers are registered");
        }
        return new Vector<FileInfoProvider>(fInfoProviders);
    }
    
    public synchronized void addNewFileTemplate(NewFileTemplate template) {
        fNewFileTemplates.add(template);
    }
    
    public synchronized List<NewFileTemplate> getNewFileTemplates() {
        // Returns an empty list when nothing is registered.
        return new Vector<NewFileTemplate>(fNewFileTemplates);
    }
}
