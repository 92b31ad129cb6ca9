package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for serializing function replacements to and from XML.
 */
public final class DefaultReplacementSerializer implements ReplacementSerializer {
    // The top-level element for each entry.
    private static final String TAG_PAIR = "Replacement";
    // The child element used to serialize the key.
    private static final String TAG_KEY = "Key";
    // The child element used to serialize the strategy.
    private static final String TAG_STRATEGY = "Strategy";
    // The attribute used to record the key type.
    private static final String ATTR_KEY_TYE = "keyType";
    // The attribute used to record the strategy type.
    private static final String ATTR_STRATEGY_TYPE = "strategyType";

    /**
     * Writes out the given function replacements to {@code xmlWriter}.
     *
     * @param replacements  the function replacements to serialize
     * @param xmlWriter  the output to write to
     */
    @Override
    public void serialize(Map<ReplacementKey, FunctionReplacementStrategy> replacements, XmlWriter xmlWriter) {
        // Each entry gets its own Replacement element before validity is checked. An invalid
        // strategy leaves an element without keyType, which deserialize skips.
        for (final Map.Entry<ReplacementKey, FunctionReplacementStrategy> entry : replacements.entrySet()) {
            serialize(entry.getKey(), entry.getValue(), xmlWriter.createElement(TAG_PAIR));
        }
    }

    /**
     * Reads function replacements from {@code xmlReader}.
     *
     * @param xmlReader  the input to read from
     * @return the function replacements specified in {@code xmlReader}; the map will be empty
     * if and only if no replacements were found; the map will not contain {@code null}
     * keys or values
     */
    @Override
    @NotNull
    public Map<ReplacementKey, FunctionReplacementStrategy> deserialize(XmlReader xmlReader) {
        // The empty map returned here is immutable. Only a non-null reader yields a map that can
        // be added to.
        if (xmlReader == null) {
            return Collections.emptyMap();
        } else {
            // Insertion order keeps document order. If a key appears twice, the later entry
            // replaces the earlier one.
            final Map<ReplacementKey, FunctionReplacementStrategy> replacements = new LinkedHashMap<ReplacementKey, FunctionReplacementStrategy>();
            for (XmlReader child = xmlReader.getChild(TAG_PAIR); child.isPresent(); child = child.next()) {
                final ReplacementKey key = deserializeKey(child);
                final FunctionReplacementStrategy strategy = deserializeStrategy(child);
                // Entries missing their key or strategy data are dropped rather than failing the
                // whole read.
                if (key != null && strategy != null) {
                    replacements.put(key, strategy);
                }
            }
            return replacements;
        }
    }

    /**
     * Flattens multiple {@code xmlReader} into a single configuration.
     *
     * @param first  the starting configuration
     * @param others  any other configurations; entries in {@code others} overwrite matching
     * replacements in {@code first}, and later entries in {@code others} overwrite earlier ones
     * @return the flattened configuration
     */
    @Override
    @Nullable
    public XmlReader flattenFunctionReplacements(@NotNull XmlReader first, @NotNull XmlReader... others) {
        // first must be non-null. The result must be the mutable map, because the merge below
        // writes into it.
        final Map<ReplacementKey, FunctionReplacementStrategy> replacements = deserialize(first);
        for (final XmlReader other : others) {
            for (final Map.Entry<ReplacementKey, FunctionReplacementStrategy> entry : deserialize(other).entrySet()) {
                replacements.put(entry.getKey(), entry.getValue());
            }
        }
        final XmlWriter xmlWriter = XmlApi.getInstance().create("FunctionReplacements");
        serialize(replacements, xmlWriter);
        try {
            // Round-trips through XML text so the result is a reader like the inputs. An
            // IOException here becomes an unchecked IllegalStateException.
            return XmlApi.getInstance().read(xmlWriter.getXML());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes out the {@code key/strategy} pair to {@code writer}.
     *
     * @param key  the key
     * @param strategy  the strategy
     * @param writer  the {@code Replacement} element
     */
    private static void serialize(ReplacementKey key, FunctionReplacementStrategy strategy, XmlWriter writer) {
        if (!strategy.isValid()) {
            // Invalid strategies are not written.
            return;
        }
        writer.writeAttribute(ATTR_KEY_TYE, key.getKeyType());
        writer.writeAttribute(ATTR_STRATEGY_TYPE, strategy.getFunctionReplacementType());

        final XmlWriter keyWriter = writer.createElement(TAG_KEY);
        // Key properties become attributes of the Key element. deserializeKey reads all of them
        // back for ReplacementKey.parse.
        for (final Map.Entry<String, String> entry : key.getSerializeableProperties().entrySet()) {
            keyWriter.writeAttribute(entry.getKey(), entry.getValue());
        }

        final XmlWriter strategyWriter = writer.createElement(TAG_STRATEGY);
        // All strategy properties with a serialization value are written.
        for (final FunctionReplacementStrategy.Property strategyProperty : strategy.getProperties()) {
            final String value = strategyProperty.getSerializationValue();
            if (value != null) {
                strategyWriter.writeAttribute(strategyProperty.getId(), value);
            }
        }
    }

    /**
     * Reads a {@code ReplacementKey} from {@code reader}.
     *
     * @param reader  the {@code Replacement} element
     * @return the specified {@code ReplacementKey}; will be {@code null} if {@code reader} contains
     * missing data
     */
    private static ReplacementKey deserializeKey(XmlReader reader) {
        final String keyType = reader.readAttribute(ATTR_KEY_TYE);
        final XmlReader keyReader = reader.getChild(TAG_KEY);
        if (keyType == null || !keyReader.isPresent()) {
            // Incomplete entry.
            return null;
        } else {
            return ReplacementKey.parse(keyType, keyReader.readAttributes());
        }
    }

    /**
     * Reads a {@code FunctionReplacementStrategy} from {@code reader}.
     *
     * @param reader  the {@code Replacement} element
     * @return the specified {@code FunctionReplacementStrategy}; will be {@code null} if {@code reader}
     * contains missing data
     */
    private static FunctionReplacementStrategy deserializeStrategy(XmlReader reader) {
        final String strategyType = reader.readAttribute(ATTR_STRATEGY_TYPE);
        final XmlReader strategyReader = reader.getChild(TAG_STRATEGY);
        if (strategyType == null || !strategyReader.isPresent()) {
            // Incomplete entry.
            return null;
        } else {
            // A fixed locale keeps the upper-casing independent of the default locale, so enum
            // names still match where case rules differ.
            final FunctionReplacementType replacementType = FunctionReplacementType.valueOf(strategyType.toUpperCase(Locale.ENGLISH));
            if (replacementType != null) {
                final FunctionReplacementStrategy strategy = replacementType.createStrategy();
                // Properties written without a serialization value are absent here, so
                // loadProperties sees only the attributes that were written.
                strategy.loadProperties(strategyReader.readAttributes());
                return strategy;
            } else {
                return null;
            }
        }
    }
}
