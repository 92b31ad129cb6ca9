/*
 * Converts a TraceData's model locations, code locations and traceable files to a JSON string and
 * back. Each list is stored column by column: a ListCompactor holds an ordered set of named
 * PropertyCompactors and writes one JSON array per property, holding that property's value for
 * every element, plus a length entry. Decoding reads the length, creates that many blank objects
 * through a factory, then lets each property compactor fill its field from its array by position.
 * The two compactors are built once into static fields and reused by every call, which adds
 * nothing to them after construction.
 */
package com.mathworks.toolbox.coder.report.trace;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mathworks.toolbox.coder.report.ReportUtils;
import com.mathworks.util.ReturnRunnable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static class for serializing {@link TraceData} into (and out of) a text representation for storage.
 *
 */
public final class TraceDataSerializer {

    /**
     * This class defines a "compact" list serialization. It is specialized for this use case,
     * therefore it is "bundled" here.
     *
     */
    private static class ListCompactor<T> {

        /**
         * Written after all property arrays, so a property registered under this same key would be
         * replaced in the output by the length.
         */
        private static final String LENGTH_PROPERTY = "__table_length__";
        /**
         * Insertion order fixes the order of the arrays in the JSON. Registering a name a second
         * time replaces the earlier compactor but keeps that name's original position.
         */
        private final LinkedHashMap<String, PropertyCompactor<T>> fPropCompactors = new LinkedHashMap<>();

        @NotNull
        public ListCompactor<T> addPropertyCompactor(@NotNull String propertyName, @NotNull PropertyCompactor<T> propCompactor) {
            // Returns this so the create* methods below can register all columns in one chained
            // expression.
            fPropCompactors.put(propertyName, propCompactor);
            return this;
        }

        @NotNull
        public JsonElement compact(@NotNull List<T> data) {
            // Example: two locations with fileIndex 0 and 1 produce {"fileIndex":[0,1], ...,
            // "__table_length__":2}. An empty list gives one empty array per property and a length
            // of 0.
            JsonObject compactJo = new JsonObject();
            for (Map.Entry<String, PropertyCompactor<T>> propCompactorEntry : fPropCompactors.entrySet()) {
                PropertyCompactor<T> propertyCompactor = propCompactorEntry.getValue();
                JsonArray likePropArray = new JsonArray();
                for (T obj : data) {
                    // Element i of every property array belongs to element i of the list, which is
                    // the positional invariant that decompact relies on.
                    likePropArray.add(propertyCompactor.compact(obj));
                }
                compactJo.add(propCompactorEntry.getKey(), likePropArray);
            }
            // Kept separately because decompact must create all objects before reading any column,
            // and a table with no registered properties would otherwise lose its count.
            compactJo.add(LENGTH_PROPERTY, new JsonPrimitive(data.size()));
            return compactJo;
        }

        @NotNull
        public List<T> decompact(@NotNull JsonObject compactJo, @NotNull ReturnRunnable<T> objFactory) {
            // The length entry is required: a missing entry yields null here and the call throws.
            int decompactLength = compactJo.getAsJsonPrimitive(LENGTH_PROPERTY).getAsInt();
            List<T> data = new ArrayList<>(decompactLength);
            for (int i = 0; i < decompactLength; i++) {
                // The factory must return a distinct object on each call, because each property
                // compactor mutates the object at its index in place.
                data.add(objFactory.run());
            }
            for (Map.Entry<String, PropertyCompactor<T>> propCompactorEntry : fPropCompactors.entrySet()) {
                // Properties absent from the JSON are skipped, leaving that field as the factory
                // set it.
                if (compactJo.has(propCompactorEntry.getKey())) {
                    PropertyCompactor<T> propertyCompactor = propCompactorEntry.getValue();
                    JsonArray likePropArray = compactJo.getAsJsonArray(propCompactorEntry.getKey());
                    int listIdx = 0;
                    for (JsonElement compactElem : likePropArray) {
                        // An array longer than the stored length makes data.get throw
                        // IndexOutOfBoundsException. A shorter one leaves the remaining objects
                        // unfilled for this property.
                        propertyCompactor.decompact(compactElem, data.get(listIdx));
                        ++listIdx;
                    }
                }
            }
            return data;
        }
    }

    /**
     * Encode/decode pair for one field. Decoding writes into an existing object rather than
     * returning a value, so several compactors can fill the same object.
     */
    private static interface PropertyCompactor<T> {

        @NotNull
        JsonElement compact(T original);

        void decompact(@NotNull JsonElement compactProp, @NotNull T uncompactObj);
    }

    /**
     * Class initialisation builds both tables, and every serialize and deserialize call shares
     * them.
     */
    private static final ListCompactor<TraceLocation> LOCATION_COMPACTOR = createLocationCompactor();
    private static final ListCompactor<TraceableFile> FILE_COMPACTOR = createFileCompactor();

    @NotNull
    public static String serializeTraceData(@NotNull TraceData data, @Nullable Gson gson) {
        // The root object has exactly three keys, and deserializeTraceData reads back those same
        // keys.
        JsonObject root = new JsonObject();
        root.add("modelLocations", toLocationTable(data.getModelLocations()));
        root.add("codeLocations", toLocationTable(data.getCodeLocations()));
        root.add("traceableFiles", fileListToJson(data.getTraceableFiles()));
        // The Gson passed in only controls how the finished tree is rendered. When it is null, a
        // builder from ReportUtils supplies one.
        return (gson != null ? gson : ReportUtils.createGsonBuilder().create()).toJson(root);
    }

    @NotNull
    public static TraceData deserializeTraceData(@NotNull String serializedData) {
        // Malformed text, or a top-level value that is not an object, throws here before any table
        // is read.
        JsonObject json = new JsonParser().parse(serializedData).getAsJsonObject();
        // Each of the three keys must be present. A missing key passes null to the table readers,
        // whose getAsJsonObject call then throws.
        List<TraceLocation> modelLocations = fromLocationTable(json.get("modelLocations"));
        List<TraceLocation> codeLocations = fromLocationTable(json.get("codeLocations"));
        List<TraceableFile> files = jsonToFileList(json.get("traceableFiles"));
        return new TraceData(modelLocations, codeLocations, files);
    }

    @NotNull
    public static TraceData deserializeTraceData(@NotNull File serializedDataFile) throws IOException {
        // Reads the whole file as UTF-8, the same encoding TraceInfoHelper uses when it writes
        // this data.
        return deserializeTraceData(FileUtils.readFileToString(serializedDataFile, "UTF-8"));
    }

    @NotNull
    private static JsonElement toLocationTable(@NotNull List<TraceLocation> locations) {
        return LOCATION_COMPACTOR.compact(locations);
    }

    @NotNull
    private static List<TraceLocation> fromLocationTable(@NotNull JsonElement locationsTable) {
        return LOCATION_COMPACTOR.decompact(locationsTable.getAsJsonObject(), new ReturnRunnable<TraceLocation>() {
            @Override
            public TraceLocation run() {
                // A blank location from the no-argument constructor. The location compactor's
                // columns then set every stored field on it.
                return new TraceLocation();
            }
        });
    }

    @NotNull
    private static JsonElement fileListToJson(@NotNull List<TraceableFile> files) {
        return FILE_COMPACTOR.compact(files);
    }

    @NotNull
    private static List<TraceableFile> jsonToFileList(@NotNull JsonElement locationsTable) {
        return FILE_COMPACTOR.decompact(locationsTable.getAsJsonObject(), new ReturnRunnable<TraceableFile>() {
            @Override
            public TraceableFile run() {
                // A blank file from the no-argument constructor, filled by the four file columns.
                return new TraceableFile();
            }
        });
    }

    private static ListCompactor<TraceLocation> createLocationCompactor() {
        // Registers eight columns. The token text is not among them, so text set on a location
        // does not survive a round trip.
        return new ListCompactor<TraceLocation>()
                .addPropertyCompactor("fileIndex", new PropertyCompactor<TraceLocation>() {
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        return new JsonPrimitive(original.getFileIndex());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        uncompactObj.setFileIndex(compactProp.getAsInt());
                    }
                })
                .addPropertyCompactor("locationId", new PropertyCompactor<TraceLocation>() {
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        return new JsonPrimitive(original.getLocationId());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        uncompactObj.setLocationId(compactProp.getAsInt());
                    }
                })
                .addPropertyCompactor("start", new PropertyCompactor<TraceLocation>() {
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        return new JsonPrimitive(original.getStart());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        uncompactObj.setStart(compactProp.getAsInt());
                    }
                })
                .addPropertyCompactor("end", new PropertyCompactor<TraceLocation>() {
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        return new JsonPrimitive(original.getEnd());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        uncompactObj.setEnd(compactProp.getAsInt());
                    }
                })
                .addPropertyCompactor("startLine", new PropertyCompactor<TraceLocation>() {
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        return new JsonPrimitive(original.getStartLine());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        uncompactObj.setStartLine(compactProp.getAsInt());
                    }
                })
                .addPropertyCompactor("endLine", new PropertyCompactor<TraceLocation>() {
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        return new JsonPrimitive(original.getEndLine());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        uncompactObj.setEndLine(compactProp.getAsInt());
                    }
                })
                .addPropertyCompactor("userVisible", new PropertyCompactor<TraceLocation>() {
                    @NotNull
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        // Stored as 1 or 0 to keep the column numeric. On decoding, only exactly 1
                        // becomes true, and any other number becomes false.
                        return new JsonPrimitive(original.isUserVisible() ? 1 : 0);
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        uncompactObj.setUserVisible(compactProp.getAsInt() == 1);
                    }
                })
                .addPropertyCompactor("traces", new PropertyCompactor<TraceLocation>() {
                    @Override
                    public JsonElement compact(TraceLocation original) {
                        // Each element becomes its own nested array, so this column is an array of
                        // arrays of trace ids kept in list order.
                        JsonArray traceArray = new JsonArray();
                        for (Integer traceId : original.getTraces()) {
                            traceArray.add(new JsonPrimitive(traceId));
                        }
                        return traceArray;
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceLocation uncompactObj) {
                        JsonArray traceArray = compactProp.getAsJsonArray();
                        // Builds a fresh list and hands it to the setter, so the decoded location
                        // does not share a list with the JSON tree.
                        List<Integer> traces = new ArrayList<>(traceArray.size());
                        for (JsonElement elem : traceArray) {
                            traces.add(elem.getAsInt());
                        }
                        uncompactObj.setTraces(traces);
                    }
                });
    }

    @NotNull
    private static ListCompactor<TraceableFile> createFileCompactor() {
        return new ListCompactor<TraceableFile>()
                .addPropertyCompactor("fileId", new PropertyCompactor<TraceableFile>() {
                    @NotNull
                    @Override
                    public JsonElement compact(TraceableFile original) {
                        return new JsonPrimitive(original.getFileId());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceableFile uncompactObj) {
                        uncompactObj.setFileId(compactProp.getAsInt());
                    }
                })
                .addPropertyCompactor("path", new PropertyCompactor<TraceableFile>() {
                    @NotNull
                    @Override
                    public JsonElement compact(TraceableFile original) {
                        return new JsonPrimitive(original.getPath());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceableFile uncompactObj) {
                        uncompactObj.setPath(compactProp.getAsString());
                    }
                })
                .addPropertyCompactor("fileType", new PropertyCompactor<TraceableFile>() {
                    @NotNull
                    @Override
                    public JsonElement compact(TraceableFile original) {
                        // Stored by enum ordinal, so reordering or inserting FileType constants
                        // changes the meaning of data already written. At decoding, an
                        // out-of-range number throws ArrayIndexOutOfBoundsException at the
                        // values() lookup.
                        return new JsonPrimitive(original.getFileType().ordinal());
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceableFile uncompactObj) {
                        uncompactObj.setFileType(TraceableFile.FileType.values()[compactProp.getAsInt()]);
                    }
                })
                .addPropertyCompactor("locations", new PropertyCompactor<TraceableFile>() {
                    @NotNull
                    @Override
                    public JsonElement compact(TraceableFile original) {
                        // Written as a nested array per file, in the order the ids appear in the
                        // file's list.
                        JsonArray locationArray = new JsonArray();
                        for (Integer locationId : original.getLocationIds()) {
                            locationArray.add(new JsonPrimitive(locationId));
                        }
                        return locationArray;
                    }

                    @Override
                    public void decompact(@NotNull JsonElement compactProp, @NotNull TraceableFile uncompactObj) {
                        JsonArray traceArray = compactProp.getAsJsonArray();
                        // Rebuilds the file's location id list in its stored order and replaces
                        // the file's list with it.
                        List<Integer> traces = new ArrayList<>(traceArray.size());
                        for (JsonElement elem : traceArray) {
                            traces.add(elem.getAsInt());
                        }
                        uncompactObj.setLocationIds(traces);
                    }
                });
    }

}
