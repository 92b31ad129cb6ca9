/*
 * Keeps the hardware implementation parameters of a Configuration in step with the selected
 * hardware vendor and type for two instances, "Target" and "Production". The constructor registers
 * a property listener and fetches details for both instances, and dispose removes that listener.
 * When a hardware type changes, the listener resets the size and long-long parameters of both
 * instances to their defaults, then fetches details for the changed instance with force set. When
 * the same-hardware flag turns true, it refetches Target. Fetching calls a MATLAB function
 * asynchronously; its completion callback writes sizes, endianness, shift, atomic sizes, rounding
 * and long-long mode back and marks unavailable parameters as forced disabled.
 */
package com.mathworks.toolbox.coder.hardware;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.project.impl.model.Configuration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HardwareImplementationModel {

    /**
     * Boolean parameter; when it changes to true, the listener refetches Target details.
     */
    static final String SAME_HARDWARE_FLAG_KEY = "param.SameHardware";

    /**
     * Unlike the other key prefixes, this one has no trailing dot. Size keys are built as prefix +
     * type name + "." + instance, e.g. "param.HardwareSizeInt.Target".
     */
    static final String HARDWARE_SIZE_KEY_PREFIX = "param.HardwareSize";
    static final String RIGHT_SHIFT_ARITHMETIC_KEY_PREFIX = "param.HardwareArithmeticRightShift.";
    static final String ENDIANNESS_KEY_PREFIX = "param.HardwareEndianness.";
    /**
     * Option prefixes form stored values rather than keys: the callback appends the text returned
     * by MATLAB, so the parameter holds an option identifier.
     */
    static final String ENDIANNESS_OPTION_PREFIX = "option.HardwareEndianness.";

    static final String ATOMIC_INTEGER_KEY_PREFIX = "param.HardwareAtomicIntegerSize.";
    static final String ENABLE_LONG_LONG_KEY_PREFIX = "param.HardwareLongLongMode.";
    static final String ATOMIC_INTEGER_OPTION_PREFIX = "option.HardwareAtomicIntegerSize.";
    static final String ATOMIC_FLOAT_KEY_PREFIX = "param.HardwareAtomicFloatSize.";
    static final String ATOMIC_FLOAT_OPTION_PREFIX = "option.HardwareAtomicFloatSize.";

    static final String INTEGER_DIVISION_ROUNDING_KEY_PREFIX = "param.HardwareDivisionRounding.";
    static final String INTEGER_DIVISION_ROUNDING_OPTION_PREFIX = "option.HardwareDivisionRounding.";

    /**
     * Order matters. Element k of the MATLAB result and element k of its force-enabled array both
     * belong to TYPE_NAMES[k], and the further outputs sit at TYPE_NAMES.length plus an offset.
     * With these 11 names the call asks for 18 outputs: indices 0 to 10 are sizes and 11 to 17 are
     * the other details.
     */
    static final String[] TYPE_NAMES = new String[]{
            "Char", "Short", "Int", "Long", "LongLong", "Float", "Double", "Pointer", "SizeT", "PtrDiffT", "Word"};

    private final Configuration fConfiguration;
    private final PropertyChangeListener fPropertyChangeListener;

    HardwareImplementationModel(Configuration configuration) {
        fConfiguration = configuration;

        // The listener is created once and kept in a field so that dispose can remove the same
        // instance.
        fPropertyChangeListener = createPropertyChangeListener();

        // Set hardware details from the currently selected vendor/type.

        fConfiguration.addPropertyChangeListener(fPropertyChangeListener);
        // force is false here, so explicitly set atomic sizes, division rounding and long-long
        // mode survive; sizes follow setSizeParam's own rule.
        updateHardwareDetails("Target", false);
        updateHardwareDetails("Production", false);
    }

    void dispose() {
        // Call this when the model is no longer needed; otherwise the listener stays registered
        // and keeps rewriting parameters on type changes.
        fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
    }

    private PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Contains "Target" or "Production"
                int lastIndexOf = evt.getPropertyName().lastIndexOf('.');
                // The instance is the text after the last dot, so "param.HardwareType.Production"
                // gives "Production"; a name with no dot leaves it empty.
                String instanceName = "";
                if (lastIndexOf != -1) {
                    instanceName = evt.getPropertyName().substring(lastIndexOf + 1);
                }

                // A type change resets sizes and long-long mode for both instances, not only the
                // changed one. It then refetches only the changed instance with force, so that
                // instance's atomic sizes, rounding and long-long mode are overwritten even if
                // explicitly set.
                if (evt.getPropertyName().startsWith("param.HardwareType.")) {
                    for (String nextInstance : new String[]{"Target", "Production"}) {
                        for (int i = 0; i < TYPE_NAMES.length; i++) {
                            final String paramName = HARDWARE_SIZE_KEY_PREFIX + TYPE_NAMES[i] + "." + nextInstance;
                            final Object defaultTypeSize = fConfiguration.getParamDefaultValue(paramName);
                            fConfiguration.setParamAsObject(paramName, defaultTypeSize);
                        }

                        final String paramName = ENABLE_LONG_LONG_KEY_PREFIX + nextInstance;
                        final Object defaultLongLongStatus = fConfiguration.getParamDefaultValue(paramName);
                        fConfiguration.setParamAsObject(paramName, defaultLongLongStatus);

                    }
                    updateHardwareDetails(instanceName, true);
                } else if (evt.getPropertyName().equals(SAME_HARDWARE_FLAG_KEY)) {
                    // Expects a non-null Boolean new value, since it is unboxed; turning the flag
                    // off triggers nothing.
                    if ((Boolean) evt.getNewValue()) {
                        updateHardwareDetails("Target", false);
                    }
                } else if (evt.getPropertyName().startsWith(ENABLE_LONG_LONG_KEY_PREFIX)) {
                    // A long-long change for an instance re-evaluates the atomic integer options
                    // of that same instance.
                    fConfiguration.refreshParamOptions(ATOMIC_INTEGER_KEY_PREFIX + instanceName);
                }
            }
        };
    }

    /**
     * Reads the instance's vendor and type, e.g. "param.HardwareVendor.Target", and returns at
     * once; the parameters change only later, when the callback runs.
     */
    private void updateHardwareDetails(final String instanceName, final boolean force) {
        final String vendor = fConfiguration.getParamAsString("param.HardwareVendor." + instanceName);
        final String type = fConfiguration.getParamAsString("param.HardwareType." + instanceName);

        // Requests TYPE_NAMES.length + 7 outputs, 18 with the current names, and the callback
        // reads them by fixed position.
        new Matlab().fevalConsoleOutput("emlcprivate", new Object[]{"getHardwareDetails", vendor, type},
                TYPE_NAMES.length + 7, new CompletionObserver() {
            public void completed(int i, Object o) {
                // A nonzero status or a null result leaves every parameter as it was.
                if (Matlab.getExecutionStatus(i) == 0 && o != null) {
                    Object[] mlhwDetails = (Object[]) o;
                    for (int k = 0; k < TYPE_NAMES.length; k++) {
                        setSizeParam(mlhwDetails, k, TYPE_NAMES[k], instanceName);
                    }

                    // Endianness
                    String endianness = (String) mlhwDetails[TYPE_NAMES.length];
                    // Strips a trailing "Endian" to build the option id, e.g. "BigEndian" becomes
                    // "Big" and is stored as "option.HardwareEndianness.Big".
                    if (endianness.endsWith("Endian")) {
                        endianness = endianness.substring(0, endianness.indexOf("Endian"));
                    }

                    // Shift right arithmetic
                    boolean[] shiftRightArithmetic = (boolean[]) mlhwDetails[TYPE_NAMES.length + 1];
                    // Only the first element of each boolean array output is used.
                    final boolean arithmeticRightShift = shiftRightArithmetic[0];

                    // AtomicInteger OEM Size
                    String atomicIntegerSize = (String) mlhwDetails[TYPE_NAMES.length + 2];

                    // AtomicFloat OEM Size
                    String atomicFloatSize = (String) mlhwDetails[TYPE_NAMES.length + 3];

                    // Integer division rounding
                    String integerDivisionRounding = (String) mlhwDetails[TYPE_NAMES.length + 4];

                    // Shift and endianness are always written. The atomic sizes, rounding and
                    // long-long mode are written only when force is true or the user has not set
                    // them explicitly.
                    fConfiguration.setParamAsBoolean(RIGHT_SHIFT_ARITHMETIC_KEY_PREFIX + instanceName, arithmeticRightShift);
                    fConfiguration.setParamAsString(ENDIANNESS_KEY_PREFIX + instanceName, ENDIANNESS_OPTION_PREFIX + endianness);
                    if (force || !fConfiguration.isParamExplicitlySet(HardwareImplementationModel.ATOMIC_INTEGER_KEY_PREFIX + instanceName)) {
                        fConfiguration.setParamAsString(ATOMIC_INTEGER_KEY_PREFIX + instanceName, ATOMIC_INTEGER_OPTION_PREFIX + atomicIntegerSize);
                    }
                    if (force || !fConfiguration.isParamExplicitlySet(HardwareImplementationModel.ATOMIC_FLOAT_KEY_PREFIX + instanceName)) {
                        fConfiguration.setParamAsString(ATOMIC_FLOAT_KEY_PREFIX + instanceName, ATOMIC_FLOAT_OPTION_PREFIX + atomicFloatSize);
                    }
                    if (force || !fConfiguration.isParamExplicitlySet(HardwareImplementationModel.INTEGER_DIVISION_ROUNDING_KEY_PREFIX + instanceName)) {
                        fConfiguration.setParamAsString(INTEGER_DIVISION_ROUNDING_KEY_PREFIX + instanceName,
                                INTEGER_DIVISION_ROUNDING_OPTION_PREFIX + integerDivisionRounding);
                    }

                    // Long Long Mode
                    boolean[] longLongMode = (boolean[]) mlhwDetails[TYPE_NAMES.length + 5];
                    final boolean numericLongLongMode = longLongMode[0];
                    if (force || !fConfiguration.isParamExplicitlySet(HardwareImplementationModel.ENABLE_LONG_LONG_KEY_PREFIX + instanceName)) {
                        fConfiguration.setParamAsBoolean(ENABLE_LONG_LONG_KEY_PREFIX + instanceName, numericLongLongMode);
                    }
                    // Force disable params depending on availability
                    boolean[] forceEnabled = (boolean[]) mlhwDetails[TYPE_NAMES.length + 6];
                    // Force-enabled flags are inverted into forced-disabled flags, one per size
                    // parameter, in TYPE_NAMES order.
                    for (int j = 0; j < TYPE_NAMES.length; j++) {
                        setForceDisableSizeParam(!forceEnabled[j], TYPE_NAMES[j], instanceName);
                    }
                    // The tail of the force-enabled array has its own order: endianness, shift,
                    // rounding, atomic integer, atomic float, long long. This differs from the
                    // value outputs at indices 11 to 16, where rounding comes after the two atomic
                    // sizes.
                    fConfiguration.setForcedDisabled(ENDIANNESS_KEY_PREFIX + instanceName, !forceEnabled[TYPE_NAMES.length]);
                    fConfiguration.setForcedDisabled(RIGHT_SHIFT_ARITHMETIC_KEY_PREFIX + instanceName, !forceEnabled[TYPE_NAMES.length + 1]);
                    fConfiguration.setForcedDisabled(INTEGER_DIVISION_ROUNDING_KEY_PREFIX + instanceName, !forceEnabled[TYPE_NAMES.length + 2]);
                    fConfiguration.setForcedDisabled(ATOMIC_INTEGER_KEY_PREFIX + instanceName, !forceEnabled[TYPE_NAMES.length + 3]);
                    fConfiguration.setForcedDisabled(ATOMIC_FLOAT_KEY_PREFIX + instanceName, !forceEnabled[TYPE_NAMES.length + 4]);
                    fConfiguration.setForcedDisabled(ENABLE_LONG_LONG_KEY_PREFIX + instanceName, !forceEnabled[TYPE_NAMES.length + 5]);
                }
            }
        });
    }

    private void setSizeParam(Object[] mlhwDetails, int i, String s, String instanceName) {
        String hwSizeParam = HARDWARE_SIZE_KEY_PREFIX + s + "." + instanceName;
        // The size arrives as a double array; its first element is truncated to int, e.g. 32.0
        // becomes 32.
        int size = (int) ((double[]) mlhwDetails[i])[0];
        // An explicit user value is kept unless the parameter is disabled, in which case the
        // MATLAB value replaces it.
        if ((!fConfiguration.isParamExplicitlySet(hwSizeParam)) ||
                (!fConfiguration.isParamEnabled(hwSizeParam))) {
            fConfiguration.setParamAsInt(hwSizeParam, size);
        }
    }

    private void setForceDisableSizeParam(boolean disable, String s, String instanceName) {
        // Builds the same key as setSizeParam, e.g. "param.HardwareSizeLong.Production", and
        // passes the flag through unchanged.
        fConfiguration.setForcedDisabled(HARDWARE_SIZE_KEY_PREFIX + s + "." + instanceName, disable);
    }
}
