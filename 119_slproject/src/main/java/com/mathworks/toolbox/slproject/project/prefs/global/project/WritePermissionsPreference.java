/*
 * Offers a choice of read-only file handling: automatic, check-out, or no selection. The choice is
 * kept as a string through a ProjectGlobalPreferenceManager under KEY. "None" is both the default
 * and the value stored for no selection. Reading maps the stored string back to one of the two
 * handler instances this item holds, or to null.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.project;

import com.mathworks.toolbox.slproject.project.managers.writeprotection.AutomaticReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.CheckingOutReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.DescriptiveReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.prefs.global.ProjectGlobalPreferenceManager;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class WritePermissionsPreference extends KeyedPreferenceItem<DescriptiveReadOnlyFileHandler> implements
        OptionSelectorPreferenceItem<DescriptiveReadOnlyFileHandler> {
    private static final String KEY = "ReadOnlyAction";
    private static final String DEFAULT_ENTRY = "None";
    /**
     * This field initializer runs after super(KEY) in the constructor, so getKey() already returns
     * the key when the manager is built.
     */
    private final ProjectGlobalPreferenceManager fPreferenceManager = new ProjectGlobalPreferenceManager(getKey(),
            DEFAULT_ENTRY);

    private static final String NO_SELECTION_NAME = "No Selection";
    /**
     * These are the same instances that getValue can return; getOptionSet only wraps them in a
     * read-only view.
     */
    private final Collection<DescriptiveReadOnlyFileHandler> fDefaultNonFunctionalHandlers = Arrays.asList(
            new AutomaticReadOnlyFileHandler(), new CheckingOutReadOnlyFileHandler());
    
    public WritePermissionsPreference() {
        super(KEY);
    }

    public String getName() {
        return SlProjectResources.getString("prefs.writeProtection.Group");
    }

    public Collection<DescriptiveReadOnlyFileHandler> getOptionSet() {
        // Read-only view over the same two instances, so callers cannot add or remove options.
        return Collections.unmodifiableCollection(fDefaultNonFunctionalHandlers);
    }

    public DescriptiveReadOnlyFileHandler getValue() {
        return selectPreferredHandler(fDefaultNonFunctionalHandlers);
    }

    public void setValue(final DescriptiveReadOnlyFileHandler handler) {
        // null stands for no selection and is stored as DEFAULT_ENTRY; otherwise the handler's
        // getName() is stored.
        final String nameForHandler = (handler == null) ? getNoSelectionValue() : handler.getName();
        fPreferenceManager.setString(nameForHandler);
    }

    private String getNoSelectionValue() {
        return DEFAULT_ENTRY;
    }
    
    public DescriptiveReadOnlyFileHandler selectPreferredHandler(final Iterable<DescriptiveReadOnlyFileHandler> handlers) {
        final String savedClassName = fPreferenceManager.getString();
        // A stored "None" returns null, the no-selection state, before any handler is tried.
        if (savedClassName.equals(getNoSelectionValue())) {
            return null;
        }
        
        DescriptiveReadOnlyFileHandler currentHandler = null;
        for (DescriptiveReadOnlyFileHandler handler : handlers) {
            // Matches on the fully qualified class name. For example, a stored
            // "com.mathworks.toolbox.slproject.project.managers.writeprotection.AutomaticReadOnlyFileHandler"
            // selects that instance, and no match returns null.
            if (handler.getClass().getName().equals(savedClassName)) {
                currentHandler = handler;
                break;
            }
        }
        return currentHandler;
    }

    public Class<DescriptiveReadOnlyFileHandler> getType() {
        return DescriptiveReadOnlyFileHandler.class;
    }

    public boolean hasNoSelectionOption() {
        // True, paired with the resource-string description and the fixed NO_SELECTION_NAME label
        // below.
        return true;
    }
    
    public String getNoSelectionDescription() {
        return SlProjectResources.getString("prefs.writeProtection.NoSelection");
    }

    public String getNoSelectionName() {
        // A fixed display label, not the stored value: no selection is persisted as "None".
        return NO_SELECTION_NAME;
    }
}
