/*
 * Turns raw MATLAB struct data into Java target and hardware objects.
 * convertHardwareImplementationFromMatlab reads vendor lists and device-type tables into a
 * hardware registry. convertTargetFromMatlabStructs passes each target struct to
 * convertFromStruct, which builds the parameter info group by group, one parameter struct at a
 * time, plus an optional toolchain. Malformed hardware data raises an exception to the caller,
 * while a failure in one target struct is logged and leaves a null in that target's slot. All
 * members are static and share no mutable state.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.hardware.HardwareImplementationRegistry;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.IntegerRange;
import com.mathworks.toolbox.coder.util.StructMapHelper;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts MATLAB data structures into Java classes. The data structure
 * parameter names may change, the code here needs to be updated accordingly.
 */
final class CoderTargetConversionUtils {
    /**
     * Holds static helpers only, so no instances are meant to exist.
     */
    private CoderTargetConversionUtils() { }

    /**
     * Callback names that adjustCallback rewrites into a prefixed function name and that
     * doConvertParameter flags as settings controller methods.
     */
    private static final Set<String> SETTINGS_CONTROLLER_CALLBACKS = Utilities.constantSet(
        "widgetChangedCallback",
        "useCoderTargetCallback",
        "targetHardwareChangedCallback");

    /**
     * Key of the optional toolchain struct, used both for the presence test and for fetching the
     * struct.
     */
    private static final String TOOLCHAIN_INFO_PROP = "ToolChainInfo";

    /**
     * Reads element 0 of the raw data with require-all on, so a missing field raises an error
     * instead of yielding a default.
     */
    @NotNull
    public static HardwareImplementationRegistry convertHardwareImplementationFromMatlab(final Object rawData) {
        final StructMapHelper structData = createStructHelper(rawData, 0).enableRequireAll();

        final HardwareImplementationRegistryImpl registry = new HardwareImplementationRegistryImpl();

        // Target and production vendors come from sibling structs of the same shape, and the flag
        // picks which pair of registry setters receives them.
        processHardwareStruct(structData.getStruct("Target"), true, registry);
        processHardwareStruct(structData.getStruct("Production"), false, registry);

        registry.setGpuCoderVendors(objectArrayToStringList(structData.getObjectArray("GpuCoderVendors")));

        final StructMapHelper deviceTypes = structData.getStruct("DeviceTypes");
        final Object[] vendors = deviceTypes.getObjectArray("Vendors");
        final Object[] types = deviceTypes.getObjectArray("Types");
        final Object[] defaultTypes = deviceTypes.getObjectArray("DefaultTypes");

        // DeviceTypes holds three parallel arrays indexed by vendor. For example, two vendors with
        // three DefaultTypes fail here before any vendor is added.
        if (vendors.length != types.length || types.length != defaultTypes.length) {
            throw new IllegalStateException("Malformed hardware data structure");
        }

        for (int i = 0; i < vendors.length; i++) {
            // Entry i of Types must itself be an Object[] of type names for vendor i, and any
            // other value makes the cast throw ClassCastException.
            registry.addVendor(vendors[i].toString(), defaultTypes[i].toString(), objectArrayToStringList((Object[])types[i]));
        }

        return registry;
    }

    /**
     * Copies the struct's vendor list and DefaultVendor into either the target or the production
     * side of the registry, as chosen by isTarget.
     */
    private static void processHardwareStruct(final StructMapHelper prodStruct,
                                              final boolean isTarget,
                                              final HardwareImplementationRegistryImpl registry) {
        final List<String> vendors = objectArrayToStringList(prodStruct.getObjectArray("Vendors"));

        if (isTarget) {
            registry.setTargetVendors(vendors);
            registry.setDefaultTargetDeviceVendor(prodStruct.getString("DefaultVendor"));
        } else {
            registry.setProdVendors(vendors);
            registry.setDefaultProdDeviceVendor(prodStruct.getString("DefaultVendor"));
        }
    }

    /**
     * Converts each element by toString, in order and keeping duplicates; a null element throws
     * NullPointerException.
     */
    @NotNull
    private static List<String> objectArrayToStringList(final Object[] objects) {
        final List<String> result = new ArrayList<>(objects.length);
        for (final Object obj : objects) {
            result.add(obj.toString());
        }
        return result;
    }

    /**
     * Maps the struct element at index and turns an unrecognized format, signalled by a null
     * helper, into an IllegalStateException.
     */
    @NotNull
    private static StructMapHelper createStructHelper(final Object data, final int index) {
        final StructMapHelper helper = CodeGenerationUtils.mapStructWithHelper(data, index, false);

        if (helper == null) {
            throw new IllegalStateException("Unrecognized hardware data format");
        }

        return helper;
    }

    /**
     * Produces one slot per input, in input order, so list positions line up with target numbers.
     * Unreadable structs and conversions that throw are logged and leave a null even when
     * removeNull is set; removeNull only drops targets that convert but fail validation. For
     * inputs [invalid, valid] the result is [valid] with removeNull and [null, valid] without it.
     */
    @NotNull
    public static List<CoderTargetTemplate> convertTargetFromMatlabStructs(final Object[] matlabObjects,
                                                                           final boolean removeNull,
                                                                           final boolean isPredefined) {
        final List<CoderTargetTemplate> result = new ArrayList<>(matlabObjects.length);
        for (final Object o : matlabObjects) {
            // A struct length of -1 marks an entry that is not a usable struct, and it keeps its
            // slot as null without logging.
            if (CodeGenerationUtils.getStructLength(o) == -1) {
                result.add(null); // added to preserve target number
            } else {
                final Map<String, Object> structData = CodeGenerationUtils.mapStruct(o, 0);
                if (structData == null) {
                    Log.logException(new IllegalStateException("Unexpected struct format"));
                    result.add(null);
                } else {
                    final CoderTargetTemplate target;
                    // Any exception stays confined to this one target, so the remaining structs
                    // still convert.
                    try {
                        target = convertFromStruct(structData, isPredefined);
                    } catch (Exception e) {
                        Log.logException(e);
                        result.add(null);
                        continue;
                    }

                    if (target != null) {
                        result.add(target);
                    } else if (!removeNull) {
                        Log.logException(new IllegalStateException("Invalid ParameterInfo encountered"));
                        result.add(null);
                    }
                }
            }
        }

        return result;
    }

    /**
     * ParameterInfo is mandatory and throws if absent or malformed, while ToolChainInfo is
     * converted only when that key has a non-null value. The template is built first and filled
     * from required string fields, then returned only when isValid accepts it; otherwise the
     * result is null.
     */
    @Nullable
    private static CoderTargetTemplate convertFromStruct(final Map<String, Object> rawData,
                                                         final boolean isPredefined) throws Exception {
        final CtParameterInfoImpl paramInfo = doParameterInfoConversion(
            mapStructFromMap("ParameterInfo", rawData), createParameterFilter(rawData));
        final CtToolchainInfo toolchainInfo = rawData.get(TOOLCHAIN_INFO_PROP) != null ?
            toolchainFromStruct(mapStructFromMap(TOOLCHAIN_INFO_PROP, rawData)) : null;

        final DefaultCoderTargetTemplate target = new DefaultCoderTargetTemplate(
            paramInfo, toolchainInfo, isPredefined);

        // With require-all on, each of the following getString calls throws when its field is
        // missing.
        final StructMapHelper data = new StructMapHelper(rawData, false).enableRequireAll();

        target.setIdName(data.getString("Name"));
        target.setTargetName(data.getString("TargetName"));
        target.setDeviceId(data.getString("DeviceID"));
        target.setSubFamily(data.getString("SubFamily"));
        target.setTargetPath(new File(data.getString("TargetFolder")));
        target.setVersion(data.getString("Version"));

        // ProdHWDeviceType holds vendor and type joined by an arrow; see parseDeviceType.
        final Pair<String, String> deviceTypePair = parseDeviceType(data.getString("ProdHWDeviceType"));
        target.setDeviceVendor(deviceTypePair.getFirst());
        target.setDeviceType(deviceTypePair.getSecond());

        return target.isValid() ? target : null;
    }

    /**
     * Accepts every parameter and ignores the struct; this is the single place where parameter
     * filtering plugs into doParameterInfoConversion.
     */
    private static Predicate<CtParameter> createParameterFilter(final Map<String, Object> structData) {
        return new Predicate<CtParameter>() {
            @Override
            public boolean accept(final CtParameter parameter) {
                // Nothing to do at this time
                return true;
            }
        };
    }

    /**
     * All four fields are required, so a missing one throws rather than producing a partial
     * toolchain.
     */
    @NotNull
    private static CtToolchainInfo toolchainFromStruct(final Map<String, Object> structData) {
        final StructMapHelper data = new StructMapHelper(structData, false).enableRequireAll();

        return new CtToolchainInfoImpl(data.getString("Name"), data.getString("LoaderName"),
            data.getString("LoadCommand"), data.getBoolean("IsLoadCommandMATLABFcn"));
    }

    /**
     * Splits on the arrow and requires exactly two parts. "Vendor->Type" gives (Vendor, Type) and
     * "A->B->C" throws. "Vendor->" also throws, because split drops the trailing empty part, while
     * "->Type" is accepted with an empty vendor.
     */
    @NotNull
    private static Pair<String, String> parseDeviceType(final String rawDeviceType) {
        final String[] tokens = rawDeviceType.split("->");
        if (tokens.length != 2) {
            throw new IllegalArgumentException("Unrecognizable device type: " + rawDeviceType);
        }

        return new Pair<>(tokens[0], tokens[1]);
    }

    /**
     * Maps element 0 of the named field's value. A missing field and a value that is not a struct
     * each raise an IllegalArgumentException with its own message.
     */
    private static Map<String, Object> mapStructFromMap(final String structFieldName, final Map<String, Object> parentStruct) {
        if (!parentStruct.containsKey(structFieldName)) {
            throw new IllegalArgumentException("No struct field: " + structFieldName);
        }

        final Map<String, Object> resultStruct = CodeGenerationUtils.mapStruct(parentStruct.get(structFieldName), 0);

        if (resultStruct == null) {
            throw new IllegalArgumentException("Malformed Struct: " + structFieldName);
        }

        return resultStruct;
    }

    //region Parameter Info Conversion

    @NotNull
    private static CtParameterInfoImpl doParameterInfoConversion(final Map<String, Object> structData,
                                                                 final Predicate<CtParameter> parameterFilter) {
        // ParameterGroups and Parameter are parallel arrays: group name i labels the array of
        // parameter structs at Parameter i. Both fields must exist and have equal length.
        if (!structData.containsKey("ParameterGroups") || !structData.containsKey("Parameter")) {
            throw new IllegalStateException("ParameterInfo struct needs to have ParameterGroups and Parameter fields");
        }

        final CtParameterInfoImpl result = new CtParameterInfoImpl();

        final Object[] groups = (Object[]) structData.get("ParameterGroups");
        final Object[] params = (Object[]) structData.get("Parameter");

        if (groups.length != params.length) {
            throw new IllegalStateException("ParameterGroup and Parameter spec size mismatch");
        }

        // A group whose array is empty, or whose parameters are all rejected by the filter, is
        // left out of the result rather than added empty.
        for (int i = 0; i < groups.length; i++) {
            final Object[] paramData = (Object[]) params[i];
            final List<CtParameter> paramList = new ArrayList<>(paramData.length);

            for (final Object o : paramData) {
                final CtParameter parameter = convertParameter(o);
                if (parameterFilter.accept(parameter)) {
                    paramList.add(parameter);
                }
            }
            if (!paramList.isEmpty()) {
                result.addParameterGroup((String) groups[i], paramList);
            }
        }


        return result;
    }

    /**
     * Maps element 0 of one parameter struct and converts it, throwing IllegalArgumentException
     * when the value is not a struct.
     */
    @NotNull
    private static CtParameter convertParameter(final Object structData) {
        //noinspection unchecked
        final Map<String, Object> params = CodeGenerationUtils.mapStruct(structData, 0);

        if (params == null) {
            throw new IllegalArgumentException("Parameter object is not a struct");
        }
        return doConvertParameter(params);
    }

    /**
     * The steps run in a fixed order. The raw property snapshot and the coerced-field check come
     * before any field is read, required fields are read with require-all on, optional ones after
     * it is turned off, and unmapped keys are collected last, after every read.
     */
    @NotNull
    private static CtParameter doConvertParameter(final Map<String, Object> structData) {
        final CtParameterImpl result = new CtParameterImpl();
        final StructMapHelper data = new StructMapHelper(structData, true);
        final Set<CtRawField> coercedFields = EnumSet.noneOf(CtRawField.class);

        // Taken before any field is read, so it reflects the fields still unread at this point.
        result.setRawProperties(objectMapToStringMap(data.getRemaining()));

        // Only the boolean test is used. Visible or Enabled values that are not booleans are
        // recorded as coerced, and the matching setter below is then skipped.
        findCoercedFields(data, coercedFields, null, new CtRawField[]{
            CtRawField.VISIBLE, CtRawField.ENABLED
        });

        result.setCoercedFields(coercedFields);

        data.enableRequireAll();

        result.setName(data.getString(CtRawField.NAME.getRawKey()));
        result.setWidgetType(CtWidgetType.fromDdgValue(data.getString(CtRawField.TYPE.getRawKey())));

        final String tag = data.getString(CtRawField.TAG.getRawKey());
        // For raw tag "Foo" the widget tag becomes "Tag_ConfigSet_CoderTarget_Foo", while the
        // identifier stays "Foo".
        result.setTag("Tag_ConfigSet_CoderTarget_" + tag);
        result.setIdentifier(tag);

        result.setStorageKey(data.getString(CtRawField.STORAGE.getRawKey()));
        result.setSaveValueAsString(data.getBoolean(CtRawField.SAVE_AS_STRING.getRawKey()));
        // The struct carries a do-not-store flag, so it is inverted here.
        result.setStore(!data.getBoolean(CtRawField.DO_NOT_STORE.getRawKey()));

        result.setValueType(data.getString(CtRawField.VALUE_TYPE.getRawKey()));
        result.setInitialValue(data.getString(CtRawField.VALUE.getRawKey()));

        final String callback = data.getString(CtRawField.CALLBACK.getRawKey());
        // The settings-controller flag is tested against the callback as read, not the adjusted
        // name, because adjustCallback returns a different string for members of the set.
        result.setCallback(adjustCallback(callback));
        result.setSettingsControllerMethod(SETTINGS_CONTROLLER_CALLBACKS.contains(callback));

        // Fields read from here on are optional.
        data.disableRequireAll();

        if (!coercedFields.contains(CtRawField.ENABLED)) {
            result.setEnabled(data.getBoolean(CtRawField.ENABLED.getRawKey()));
        }

        if (!coercedFields.contains(CtRawField.VISIBLE)) {
            result.setVisible(data.getBoolean(CtRawField.VISIBLE.getRawKey()));
        }

        result.setAlignment(data.getInt(CtRawField.ALIGNMENT.getRawKey()));
        result.setRefreshDialog(data.getBoolean(CtRawField.DIALOG_REFRESH.getRawKey()));
        result.setValueRange(data.getString(CtRawField.VALUE_RANGE.getRawKey()));
        result.setEchoMode(CtEchoMode.fromDdgValue(data.getString(CtRawField.ECHO_MODE.getRawKey())));
        result.setData(data.getString(CtRawField.DATA.getRawKey()));
        result.setColSpan(IntegerRange.parse(data.getString(CtRawField.COL_SPAN.getRawKey())));
        result.setRowSpan(IntegerRange.parse(data.getString(CtRawField.ROW_SPAN.getRawKey())));

        // Without require-all for entries, any non-combobox will not throw an error if the entries
        // property is missing.
        final StructMapHelper entriesData = result.getWidgetType() == CtWidgetType.COMBO_BOX
            || result.getWidgetType() == CtWidgetType.RADIO_BUTTON
            ? data.require() : data;
        result.setEntries(parseEntriesString(entriesData.getString(CtRawField.ENTRIES.getRawKey())));

        // Keys still unread after every getter above, that is, fields this converter does not map.
        result.setUnmappedProperties(data.getRemaining().keySet());

        return result;
    }

    /**
     * Splits on semicolons: "a;b;c" gives [a, b, c], and "a;b;" gives [a, b] because split drops
     * trailing empty parts. An empty string gives an empty list, and a non-empty result is a
     * fixed-size list backed by the split array.
     */
    private static List<String> parseEntriesString(final String entryString) {
        // Entries are separated by semicolons
        if (entryString.isEmpty()) {
            return Collections.emptyList();
        }
        return Arrays.asList(entryString.split(";"));
    }

    private static Map<String, String> objectMapToStringMap(final Map<String, Object> objMap) {
        // A capacity of n / 0.75 rounded up lets n entries fit under the default 0.75 load factor
        // without a resize; for example, 3 entries give capacity 4.
        final Map<String, String> stringMap = new HashMap<>((int) Math.ceil(objMap.size() / 0.75));
        for (final Map.Entry<String, Object> entry : objMap.entrySet()) {
            // Values are stringified with toString, so a null value throws NullPointerException.
            stringMap.put(entry.getKey(), entry.getValue().toString());
        }
        return stringMap;
    }

    /**
     * Only the three settings-controller callbacks are rewritten, by capitalising the first letter
     * and adding a prefix, so "widgetChangedCallback" becomes
     * "codertarget.targethardware.doWidgetChangedCallback". Any other callback is returned
     * unchanged.
     */
    private static String adjustCallback(String callback) {
        if (SETTINGS_CONTROLLER_CALLBACKS.contains(callback) && !callback.isEmpty()) {
            callback = "codertarget.targethardware.do" +
                Character.toUpperCase(callback.charAt(0)) +
                (callback.length() > 1 ? callback.substring(1) : "");
        }
        return callback;
    }

    /**
     * Adds to output each field in testNumeric whose raw value is not numeric and each field in
     * testBoolean whose raw value is not boolean; a null array skips that test.
     */
    private static void findCoercedFields(final StructMapHelper data,
                                          final Collection<CtRawField> output,
                                          @Nullable final CtRawField[] testNumeric,
                                          @Nullable final CtRawField[] testBoolean) {
        if (testNumeric != null) {
            for (final CtRawField field : testNumeric) {
                if (!data.isNumeric(field.getRawKey())) {
                    output.add(field);
                }
            }
        }

        if (testBoolean != null) {
            for (final CtRawField field : testBoolean) {
                if (!data.isBoolean(field.getRawKey())) {
                    output.add(field);
                }
            }
        }
    }

    //endregion


}
