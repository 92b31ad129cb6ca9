package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlReader;

import java.io.IOException;
import java.util.List;

/**
 * API for data used to capture and persist entry point argument types.
 *
 * @see TypeDefinition
 */
public interface TypeDefinitionRoot {
    /**
     * Gets the {@link InputDataProperty} objects for this root.
     *
     * @return the corresponding <code>InputDataProperty</code> list; may not be <code>null</code>
     */
    List<InputDataProperty> getData();

    /**
     * Sets the {@link InputDataProperty} for this root.
     *
     * @param reader the persisted representation of an <code>InputDataProperty</code>,
     * must be an <code>Inputs</code> element, not <code>null</code>
     */
    void setData(final XmlReader reader);

    /**
     * Persisted XML form of this root's data, the text counterpart of the reader that setData
     * takes.
     */
    String getXmlData();

    InputDataProperty createFromResult(final ExampleConversionResult result, final IDPChangeListener listener) throws IOException;

    InputDataProperty create(final String name);

    /**
     * The flag chooses whether this replacement is recorded as an undo step.
     */
    void replace(final int row, final InputDataProperty oldInputData, final InputDataProperty newInputData, final boolean generateUndoEvent);

    void reset();

    /**
     * Gets the root descriptor from the input.
     *
     * @return the corresponding root descriptor; may not be <code>null</code>
     */
    String getRootDescriptor();
}
