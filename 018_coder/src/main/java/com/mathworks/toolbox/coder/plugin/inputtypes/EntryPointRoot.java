/*
 * Adapts an EntryPoint to the TypeDefinitionRoot interface so its input properties can be listed,
 * written to and read from XML, created and replaced. The change listener given at construction is
 * attached to each property this root creates or installs. The notifier runs after a replacement
 * only when the caller asks for a refresh. The compressTypes flag is passed through to XML
 * conversion unchanged.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.coder.plugin.EntryPoint;

import java.io.IOException;
import java.util.List;

/**
 *
 * Implementation of TypeDefinitionRoot providing support for entry point functions.
 *
 */
public class EntryPointRoot implements TypeDefinitionRoot {

    private final EntryPoint fEntryPoint;
    private final IDPChangeListener fChangeListener;
    private final Runnable fChangeNotifier;
    private final boolean fCompressTypes;

    public EntryPointRoot(EntryPoint entryPoint,
                          IDPChangeListener changeListener,
                          boolean compressTypes,
                          final Runnable changeNotifier) {
        fEntryPoint = entryPoint;
        fChangeListener = changeListener;
        fCompressTypes = compressTypes;
        fChangeNotifier = changeNotifier;
    }

    @Override
    public String toString() {
        return fEntryPoint.getFileName();
    }

    @Override
    public List<InputDataProperty> getData() {
        return fEntryPoint.getInputDataProperties();
    }

    @Override
    public String getXmlData() {
        return IDPUtils.convertToXml(fEntryPoint, fCompressTypes).getXML();
    }

    @Override
    public void setData(XmlReader reader) {
        // Properties are parsed with this root's listener and entry point, then reconciled into
        // the entry point's inputs.
        final List<InputDataProperty> properties =
            InputDataProperty.parse(reader, fChangeListener, fEntryPoint);
        fEntryPoint.reconcileInputs(properties, true, false, false);
    }

    @Override
    public InputDataProperty createFromResult(ExampleConversionResult result,
                                              IDPChangeListener changeListener)
            throws IOException {
        // Reads the XML carried by the conversion result; an IOException from reading propagates
        // to the caller.
        return InputDataProperty.createInputDataProperty(
                XmlApi.getInstance().read(result.getXML()),
                changeListener, fEntryPoint);
    }

    @Override
    public InputDataProperty create(String name) {
        InputDataProperty property = new InputDataProperty(fEntryPoint, name);
        property.setChangeListener(fChangeListener);
        return property;
    }

    @Override
    public void replace(int index, InputDataProperty oldObj, InputDataProperty newObj, boolean refresh) {
        fEntryPoint.replaceInput(index, oldObj, newObj);
        // The replacement is given this root's listener, whatever listener it was created with.
        newObj.setChangeListener(fChangeListener);
        if (refresh) {
            fChangeNotifier.run();
        }
    }

    @Override
    public void reset() {
        // Reset each types to their default value
        for (InputDataProperty property : getData()) {
            // Each input is swapped for a fresh default property of the same name, with a refresh
            // for each one, so an entry point with three inputs runs the notifier three times.
            InputDataProperty newProperty = create(property.getName());
            replace(getData().indexOf(property), property, newProperty, true);
        }
    }

    @Override
    public String getRootDescriptor() {
        return fEntryPoint.getFileName();
    }

    public EntryPoint getEntryPoint() {
        return fEntryPoint;
    }
}
