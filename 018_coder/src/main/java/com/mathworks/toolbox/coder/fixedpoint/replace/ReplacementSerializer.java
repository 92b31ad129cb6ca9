package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a serialization and deserialization of function replacement data.
 */
public interface ReplacementSerializer
{
    /**
     * Performs serialization of all user defined replacements within the given {@code replacementMap} to the given {@code rootWriter}.
     *
     * @param replacementMap The map to serialize user defined replacements from
     * @param rootWriter The XML writer to perform serialization to
     */
    void serialize(Map<ReplacementKey,FunctionReplacementStrategy> replacementMap,
                   XmlWriter rootWriter);

    /**
     * Performs deserialization of user defined replacements from the given {@code rootReader}.
     *
     * @param rootReader The XML reader to perform deserialization from
     * @return The deserialized function replacement map
     */
    Map<ReplacementKey,FunctionReplacementStrategy> deserialize(XmlReader rootReader);

    /**
     * Flatten the function replacement data found in the given readers. If no flattening needs to be performed,
     * {@code null} should be returned.
     *
     * @param primaryReader The reader with data to prioritize during flattening
     * @param intermediateReaders The readers which may also contain function replacement data
     * @return A new reader containing the result of flattening the loaded data, or {@code null} if no flattening
     * needs to be performed
     */
    @Nullable XmlReader flattenFunctionReplacements(@NotNull XmlReader primaryReader,
                                                    @NotNull XmlReader... intermediateReaders);

    /**
     * Compatibility serializer to support serialization of only {@link FunctionReplacementStrategies.UserDefined} strategies.
     */
    class CompatibilitySerializer implements ReplacementSerializer
    {
        /* Internal use tags for Function entries. */
        private static final String TAG_FUNCTION_ENTRY = "Function";
        /**
         * These attribute names and the Function tag form the stored XML format. On load,
         * deserialize skips any entry that lacks either attribute, so renaming one makes saved
         * replacements vanish on reload.
         */
        private static final String ATTR_FUNCTION_NAME = "name";
        private static final String ATTR_REPLACEMENT = "replacement";

        /**
         * Only valid UserDefined strategies are written. Every other entry is dropped here and is
         * absent after a save and reload round trip.
         */
        @Override
        public void serialize(Map<ReplacementKey, FunctionReplacementStrategy> replacementMap,
                              XmlWriter rootWriter)
        {
            for (Map.Entry<ReplacementKey,FunctionReplacementStrategy> entry : replacementMap.entrySet())
            {
                // Only write out User Defined replacement options
                if (!entry.getValue().isValid() ||
                    !(entry.getValue() instanceof FunctionReplacementStrategies.UserDefined))
                {
                    // If we have the wrong type, but it reports USER_DEFINED, then something has gone wrong.
                    assert entry.getValue() instanceof FunctionReplacementStrategies.UserDefined ||
                           entry.getValue().getFunctionReplacementType() != FunctionReplacementType.USER_DEFINED :
                           "UserDefined should be the only class returning USER_DEFINED as the replacement type.";

                    // Invalid or non user defined entries are left out, so they will not show up when re-loading.
                    continue;
                }

                FunctionReplacementStrategies.UserDefined strategy = (FunctionReplacementStrategies.UserDefined)entry.getValue();
                XmlWriter curWriter = rootWriter.createElement(TAG_FUNCTION_ENTRY);
                // The key is stored only as its display string. On load it is rebuilt as a
                // FunctionReplacementKey, so every entry comes back with that key type whatever
                // key type was saved.
                curWriter.writeAttribute(ATTR_FUNCTION_NAME, entry.getKey().getDisplayString());

                String replacement = strategy.getReplacement();
                // A null replacement is written as an empty string so the attribute is always
                // present. It then reloads as "" rather than being skipped for a missing
                // attribute.
                curWriter.writeAttribute(ATTR_REPLACEMENT, replacement != null ? replacement : "");
            }
        }

        @Override
        public Map<ReplacementKey, FunctionReplacementStrategy> deserialize(XmlReader rootReader)
        {
            // LinkedHashMap keeps the document order of the Function elements. If two elements
            // produce equal keys, the later value wins but keeps the earlier position.
            Map<ReplacementKey,FunctionReplacementStrategy> userDefinedMap = new LinkedHashMap<ReplacementKey,FunctionReplacementStrategy>();

            // This walks the sibling Function elements from the first one. With no such elements
            // the result is an empty map, never null.
            for (XmlReader curReader = rootReader.getChild(TAG_FUNCTION_ENTRY); curReader.isPresent(); curReader = curReader.next())
            {
                String functionName = curReader.readAttribute(ATTR_FUNCTION_NAME);
                String replacement = curReader.readAttribute(ATTR_REPLACEMENT);

                if (functionName == null || replacement == null)
                {
                    // If either of these is null skip so that we do not attempt to
                    // create a function with a null name or null replacement value.
                    continue;
                }

                FunctionReplacementKey functionReplacementKey = new FunctionReplacementKey(functionName);
                FunctionReplacementStrategies.UserDefined userDefinedReplacementSetting = new FunctionReplacementStrategies.UserDefined();
                userDefinedReplacementSetting.setReplacement(replacement);

                userDefinedMap.put(functionReplacementKey, userDefinedReplacementSetting);
            }

            return userDefinedMap;
        }

        /**
         * This always returns null, so callers treat this serializer as needing no flattening.
         */
        @Override
        public @Nullable XmlReader flattenFunctionReplacements(@NotNull XmlReader primaryReader,
                                                              @NotNull XmlReader... intermediateReaders)
        {
            // This serializer performs no flattening
            return null;
        }
    }
}
