/*
 * Exposes a GlobalVariableList as a root whose entries can be added and removed, with XML support
 * and generated default names. New names are checked by a predicate that rejects any name already
 * held and reports the clash through an error runner. The runner may be set after construction,
 * since the predicate reads the field each time. The XML form is a single Globals element holding
 * each property's own output.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 *
 * Implementation of a <code>TypeDefinitionRoot</code> providing support for global variables.
 *
 */
public class GlobalsRoot implements RootWithAddRemoveSupport {

    private final GlobalVariableList fGlobals;

    private final NameCellEditor.NamePredicate fNamePredicate;
    private ParameterRunnable<String> fErrorRunner;

    public GlobalsRoot(GlobalVariableList globals) {
        fGlobals = globals;
        fNamePredicate = new NameCellEditor.NamePredicate() {
            @Override
            public boolean accept(String name) {
                for (final InputDataProperty inputDataProperty : fGlobals.getVariables()) {
                    if (inputDataProperty.getName().equals(name)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void showError() {
                if (fErrorRunner != null) {
                    // With no runner set, the duplicate is rejected silently.
                    fErrorRunner.run(CoderResources.getString("wfa.inputTypes.globals.duplicationMessage"));
                }
            }
        };

    }

    @Override
    public void setErrorRunner(ParameterRunnable<String> errorRunner) {
        fErrorRunner = errorRunner;
    }

    @Override
    public String getRootDescriptor() {
        return CoderResources.getString("typedef.globalsRootDescriptor");
    }

    @Override
    public String toString() {
        return "Globals";
    }

    @Override
    public List<InputDataProperty> getData() {
        return fGlobals.getVariables();
    }

    @Override
    public String getXmlData() {
        final XmlWriter writer = XmlApi.getInstance().create("Globals");
        for (final InputDataProperty inputDataProperty : fGlobals.getVariables()) {
            inputDataProperty.getData(writer);
        }
        return writer.getXML();
    }

    @Override
    public void setData(XmlReader reader) {
        // Replaces the whole list with the parsed properties, discarding any current globals.
        fGlobals.setVariables(InputDataProperty.parse(reader));
    }

    @Override
    public InputDataProperty createFromResult(ExampleConversionResult result, IDPChangeListener changeListener)
            throws IOException {
        return InputDataProperty.createInputDataProperty(
                XmlApi.getInstance().read(result.getXML()),
                changeListener, null);
    }

    @Override
    public InputDataProperty create(String name) {
        return new InputDataProperty(name);
    }

    @Override
    public void replace(int index, InputDataProperty oldObj, InputDataProperty newObj, boolean refresh) {
        // The position is found by matching oldObj in the list; an oldObj not in it leaves the
        // list unchanged.
        fGlobals.replace(oldObj, newObj);
    }

    @Override
    public void reset() {
        // Reset each types to their default value
        for (InputDataProperty property : getData()) {
            // Each global is swapped in place for a default property of the same name.
            InputDataProperty newProperty = create(property.getName());
            replace(getData().indexOf(property), property, newProperty, true);
        }
    }

    private static final String DEFAULT_GLOBAL_PREFIX = "g";

    /**
     * Returns "g" for an empty list, otherwise the first free name "g<n>", with n counting up from
     * the list size. With globals g and g1, n starts at 2 and "g2" is returned; with g and g2 it
     * moves on to "g3".
     */
    @Override
    public String getNewItemName() {
        if (getData().isEmpty()) {
            return DEFAULT_GLOBAL_PREFIX;
        }

        final String prefix = DEFAULT_GLOBAL_PREFIX;
        // Starts one below the size because the loop increments before testing.
        int suffix = getData().size() - 1;

        boolean exists = true;
        while (exists) {
            suffix++;
            exists = false;
            for (InputDataProperty property : getData()) {
                if (property.getName().equals(prefix + suffix)) {
                    exists = true;
                    break;
                }
            }
        }

        return prefix + suffix;
    }

    @Override
    public void add(InputDataProperty newProperty) {
        fGlobals.add(newProperty);
    }

    @Override
    public void remove(InputDataProperty removedProperty) {
        fGlobals.remove(removedProperty);
    }

    @Nullable
    @Override
    public NameCellEditor.NamePredicate getNamePredicate() {
        return fNamePredicate;
    }
}
