/*
 * Declares the contract for writing the model to XML and reading it back, with each model element
 * split between a computed and an annotated XML stream. An XmlSourcePolicy supplies the two
 * readers and maps files to stored references. Serialization and deserialization extenders add
 * per-function and per-variable content through callbacks that receive the strategy itself.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.util.Converter;

import java.io.File;
import java.util.AbstractMap;

/**
 * Unified serialization strategy for converting between XML and the model.
 */
public interface UnifiedSerializationStrategy {
    void serialize(XmlSourcePolicy policy, SerializationExtender extender);
    void deserialize(XmlSourcePolicy policy, DeserializationExtender extender, boolean restoreReferencedDocument);

    /**
     * Makes or writes a simple node with a String property contained within
     * the given {@link XmlWriter}.
     */
    public abstract void serializeProperty(XmlWriter xmlWriter,
                                           String parentNodeName,
                                           String nodeName,
                                           Object property);


    public void serializeMatlabType(XmlWriter xmlWriter, final MatlabType matlabType);

    <T extends Enum<T>> void setEnumConverter(final Class<T> enumClass,
                                              final Converter<T, String> enumConverter);

    /**
     * Returns one column property as a pair of strings held in a SimpleEntry.
     */
    public abstract AbstractMap.SimpleEntry<String, String> deserializeColumnProperty(XmlReader xmlSource);


    public abstract MatlabType deserializeMatlabType(XmlReader xmlSource);

    /**
     * Takes separate computed and annotated writers, mirroring the split held by XmlSourcePolicy,
     * together with the variable whose metadata is written.
     */
    public <T> void serializeAnnotatedProperty(final XmlWriter computedWriter,
                                                final XmlWriter annotatedWriter,
                                                final String parentName,
                                                final String nodeName,
                                                final AnnotatedMetadataTree<T> metadata,
                                                final Variable var);

    public interface XmlSourcePolicy {

        /**
         * Sets the XmlReader for the computed model.
         *
         * @param reader the reader of the computed model
         */
        public void setComputedXML(XmlReader reader);

        public void setAnnotatedXML(XmlReader reader);

        XmlReader getComputedXML();

        XmlReader getAnnotatedXML();

        /**
         * This method and the next convert in opposite directions between a File and its stored
         * reference string.
         */
        String convertFileToReference(File file);

        File convertReferenceToFile(String reference);
    }

    /**
     * The shouldSerialize methods let an extender exclude individual functions or variables, and
     * the serialize methods receive both writers plus the calling strategy.
     */
    public interface SerializationExtender {
        void serializeFunctionExtensions(Function function, XmlWriter computedWriter, XmlWriter annotatedWriter, UnifiedSerializationStrategy strategy);

        boolean shouldSerializeFunction(Function function);

        void serializeVariableExtensions(Variable variable, XmlWriter xmlWriter, XmlWriter annotatedWriter, UnifiedSerializationStrategy xmlSerializationStrategy);

        boolean shouldSerializeVariable(Variable var);

        void serializeAdditionalExtensions(UnifiedSerializationStrategy xmlSerializationStrategy);
    }

    public interface DeserializationExtender {
        void deserializeColumn(Function fcn, Variable var, XmlReader columnNode, boolean restoreReferenceDocument, UnifiedSerializationStrategy strategy);

        /**
         * Overload without a Variable argument, receiving only the function and the column node.
         */
        void deserializeColumn(Function fcn, XmlReader columnNode, boolean restoreReferencedDocument, UnifiedSerializationStrategy strategy);

    }
}
