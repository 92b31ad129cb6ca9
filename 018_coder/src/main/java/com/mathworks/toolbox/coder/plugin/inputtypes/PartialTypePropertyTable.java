package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.util.Holder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A map of all previously-created IDP types, to facilitate linking together
 * equivalent types.
 * <p/>
 * When serializing many IDPs, it is undesirable to repeat an identical
 * inner {@code <type>} element for each IDP. This table writes a unique id for
 * each distinct IDP type and remembers which one was written. When the serializer
 * for IDP encounters another IDP with the same type, a shared id is written to
 * the new IDP instead of using the inner type element.
 *
 */
public final class PartialTypePropertyTable {

    /**
     * Both maps always hold the same pairs in opposite directions, and the ids in use are 0 to
     * fCounter-1.
     */
    private final Map<IdpTypeKey, Integer> fTypeToIds; // From an actual type, which id does it have
    private final Map<Integer, IdpTypeKey> fIdToTypes; // From an id, which IDP type is it. (Note: All INTEGERS)
    private int fCounter; // the first unused id number.

    PartialTypePropertyTable() {
        fTypeToIds = new HashMap<IdpTypeKey, Integer>();
        fIdToTypes = new HashMap<Integer, IdpTypeKey>();
        fCounter = 0; // First unused index.
    }

    private PartialTypePropertyTable(@NotNull Map<Integer, IdpTypeKey> idToTypes, final int nextTableIndex) {
        fIdToTypes = idToTypes;
        // 0.75 is HashMap's default load factor, so 6 entries give an initial capacity of 8 and no
        // resize.
        fTypeToIds = new HashMap<IdpTypeKey, Integer>((int) Math.ceil(fIdToTypes.size() / 0.75)); //presized to avoid rehashing while loading.
        fCounter = nextTableIndex;

        // If two loaded ids hold equal types, whichever is visited last wins here. Both ids still
        // resolve through fIdToTypes.
        for (Map.Entry<Integer, IdpTypeKey> entry : fIdToTypes.entrySet()) {
            fTypeToIds.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Gets the unique ID of a type, unique within the context of all tables and
     * type links.
     *
     * @param idp the {@code InputDataProperty} to get a type ID for
     * @return the ID, unique within the context of &lt;idpTable&gt;
     * @see #serializeTypePropertyTable(com.mathworks.project.api.XmlWriter)
     * @see #writeTypeId(InputDataProperty, com.mathworks.project.api.XmlWriter)
     */
    int getTypeId(@NotNull InputDataProperty idp) {
        // Keys compare with typeEquals, so IDPs that differ only in fields typeEquals ignores
        // share one id.
        final IdpTypeKey type = new IdpTypeKey(idp);
        Integer id = fTypeToIds.get(type);
        if (id == null) {
            // Ids are handed out in first-seen order, starting at 0.
            id = fCounter++;
            fTypeToIds.put(type, id);
            fIdToTypes.put(id, type);
        }

        return id;
    }

    /**
     * Writes an idp's type to an {@link
     * com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty.SerializationMode#PARTIAL
     * PARTIAL} stream.
     *
     * @see #getTypeId(InputDataProperty)
     * @param idp idp whose type to write
     * @param stream where to write the type
     */
    void writeTypeId(@NotNull InputDataProperty idp, @NotNull XmlWriter stream) {
        final int id = getTypeId(idp);
        stream.writeAttribute("typeId", id);
    }

    /**
     * Given an IDP, applies the type in the table using the type ID,
     * specified from the stream.
     *
     * @param idp The idp to apply the type to
     * @param stream the root IDP element, containing an attribute
     * typeId to lookup the type from this table to apply to this IDP
     * @see #writeTypeId(com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty, com.mathworks.project.api.XmlWriter)
     */
    void applyTypeToIDP(@NotNull InputDataProperty idp, @NotNull XmlReader stream) {
        // A missing attribute leaves the idp unchanged.
        final String typeIdAttr = stream.readAttribute("typeId");
        if (typeIdAttr == null) {
            return; // No type to apply.
        }
        try {
            final int typeId = Integer.parseInt(typeIdAttr);
            // A non-numeric attribute is ignored the same way; an unknown numeric id throws in the
            // overload.
            applyTypeToIDP(idp, typeId);
        } catch (NumberFormatException e) { }
    }

    /**
     * Applies the type number to the idp given.
     * @param idp idp to apply the type to.
     * @param typeNumber unique type number to apply.
     */
    void applyTypeToIDP(@NotNull InputDataProperty idp, @Nullable Integer typeNumber) {
        if (typeNumber == null) {
            return; // No type to apply
        }

        if (!fIdToTypes.containsKey(typeNumber)) {
            throw new IllegalArgumentException(String.format("Unrecognized type ID '%d' for IDP '%s'",
                    typeNumber, idp.getName()));
        }

        final IdpTypeKey key = fIdToTypes.get(typeNumber);
        // The reader is either the element read from the file or is built lazily from the stored
        // IDP.
        InputDataProperty.applyTypeAttributes(key.getTypeReader(this), idp);
    }

    /**
     * Writes this type property table to the stream.
     *
     * @param stream where to put the table. It will be a single &lt;idpTable&gt;
     * element with a set of &lt;type&gt; elements, each with a unique number.
     */
    void serializeTypePropertyTable(@NotNull XmlWriter stream) {
        final XmlWriter idpTable = stream.createElement("idpTable");
        // The TreeMap copy writes types in ascending id order. The loop stays valid even if
        // serializeToXml adds ids to this table through getTypeId.
        for (Map.Entry<Integer, IdpTypeKey> pair : new TreeMap<Integer, IdpTypeKey>(fIdToTypes).entrySet()) {
            final XmlWriter tc = idpTable.createElement("type");
            tc.writeAttribute("typeId", pair.getKey());
            pair.getValue().getInputDataProperty().serializeToXml(tc, InputDataProperty.SerializationMode.PARTIAL, this);
        }
    }

    /**
     * Reads the type property table from the &lt;idpTable&gt; element of stream.
     *
     * @param stream The root &lt;project&gt; element containing an &lt;idpTable&gt; element.
     * @return type table found in {@code stream}, or {@code null} if there is no &lt;idpTable&gt; element.
     */
    @Nullable
    public static PartialTypePropertyTable deserializeTypePropertyTable(@NotNull XmlReader stream) {
        // Returns null rather than an empty table when there is no idpTable element.
        final XmlReader table = stream.getChild("idpTable");
        if (!table.isPresent()) {
            return null;
        }

        final HashMap<Integer, IdpTypeKey> idToTypes = new HashMap<Integer, IdpTypeKey>();
        final Set<Integer> uniques = new HashSet<Integer>();
        // A Holder is used so the anonymous looper can update the maximum.
        final Holder<Integer> maxKey = new Holder<Integer>();

        table.loop(new XmlLooper() {
            @Override
            public void iterate(@NotNull final XmlReader typeElement) {
                final String id = typeElement.readAttribute("typeId");
                // A type element without typeId is skipped and does not count toward the
                // contiguity check below.
                if (id == null) {
                    return;
                }

                final Integer typeId;
                try {
                    typeId = Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    throwInvalidTableError("ID '%s' not valid", id);
                    return;
                }

                // A duplicate or negative id rejects the whole table.
                if (!uniques.add(typeId)) {
                    throwInvalidTableError("Duplicate type ID '%d'", typeId);
                } else if (typeId < 0) {
                    throwInvalidTableError("ID '%s' not valid", id);
                }

                // Take largest tableId for next name.
                if (maxKey.get() != null) {
                    maxKey.set(Math.max(typeId, maxKey.get()));
                } else {
                    maxKey.set(typeId);
                }

                final InputDataProperty idp = InputDataProperty.createInputDataProperty(typeElement);
                final IdpTypeKey key = new IdpTypeKey(idp);
                // Keeping the element that was read means applying this type later needs no
                // re-serialization.
                key.setTypeReader(typeElement);
                idToTypes.put(typeId, key);
            }
        }, "type");

        // Ids must be exactly 0 to max. For example, ids {0,1,3} give a size of 3 against max+1=4
        // and are rejected. An empty table gets 0 as its next id.
        if (!uniques.isEmpty() && uniques.size() != maxKey.get() + 1) {
            throwInvalidTableError("IDP type table corruption detection");
        }

        return new PartialTypePropertyTable(idToTypes, maxKey.get() != null ? maxKey.get() + 1 : 0);
    }

    private static void throwInvalidTableError(@NotNull String detail, Object... params) {
        throw new IllegalStateException(String.format("Corrupt IDP Types table: " + detail, params));
    }

    /**
     * The hash is fixed at construction, and hashCode throws if the type changes later. A mutated
     * key would otherwise be unreachable in both hash maps.
     */
    private static class IdpTypeKey {
        private final InputDataProperty fInputDataProperty;
        private final int fHashcode;
        private XmlReader fTypeReader;

        IdpTypeKey(@NotNull InputDataProperty idp) {
            fInputDataProperty = idp;
            fHashcode = fInputDataProperty.typeHashcode();
        }

        @NotNull XmlReader getTypeReader(@NotNull PartialTypePropertyTable table) {
            if (fTypeReader == null) {
                final XmlWriter writer = XmlApi.getInstance().create("type");
                fInputDataProperty.serializeToXml(writer, InputDataProperty.SerializationMode.PARTIAL, table);
                try {
                    // The XML text is round-tripped to obtain a reader over the PARTIAL form.
                    fTypeReader = XmlApi.getInstance().read(writer.getXML());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return fTypeReader;
        }

        void setTypeReader(@Nullable XmlReader reader) {
            fTypeReader = reader;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Uses an exact class match, not instanceof.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            IdpTypeKey idpTypeKey = (IdpTypeKey) o;
            if (!fInputDataProperty.typeEquals(idpTypeKey.fInputDataProperty)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            final int hashcode = fInputDataProperty.typeHashcode();
            if (fHashcode != hashcode) {
                throwHashcodeChanged();
            }
            return hashcode;
        }

        @NotNull InputDataProperty getInputDataProperty() {
            return fInputDataProperty;
        }

        private static void throwHashcodeChanged() {
            throw new IllegalStateException("InputDataProperty hashcode should not change after initial usage as key");
        }
    }
}
