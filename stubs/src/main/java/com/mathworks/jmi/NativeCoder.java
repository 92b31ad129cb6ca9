package com.mathworks.jmi;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's answers to the code generation app's
 * calls, in the types the app reads. A licence checkout (license('checkout', id)) always refuses: 0 as
 * the engine's number. The registered hardware targets (emlcprivate('ctGetRegisteredTargets', ...)):
 * none, an empty list of targets and of their key upgrades, and no hardware registry. A device's details
 * (emlcprivate('getHardwareDetails', vendor, type)): as the project data gives them for the device (hardwareDetails).
 */
public final class NativeCoder {

    private NativeCoder() {
    }

    /** The answer to the call, or null where it is none of the above. */
    public static Object answer(String function, Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        if ("license".equals(function) && "checkout".equals(args[0])) {
            return new double[] {0};
        }
        if ("emlcprivate".equals(function) && "ctGetRegisteredTargets".equals(args[0])) {
            return new Object[] {new Object[0], new Object[0], null};
        }
        return null;
    }

    /**
     * emlcprivate('getHardwareDetails', vendor, type) asked for nlhs outputs: the details of the device as a loaded
     * project holds them, the same whichever side asks: each detail as the sides (production, test) whose vendor and
     * type these are hold it alike, else the settings definitions' default: its sizes (nlhs - 7 of them; 11 with
     * size_t and ptrdiff_t), byte order, right shift, atomic integer and float sizes, division rounding, long long
     * mode, and which of these the user may change (all: the device types here are custom ones). Null where no
     * project holds the device.
     */
    public static Object hardwareDetails(String function, Object[] args, Integer nlhs) {
        if (!"emlcprivate".equals(function) || args == null || args.length != 3 || !"getHardwareDetails".equals(args[0])
                || nlhs == null) {
            return null;
        }
        for (com.mathworks.project.impl.model.Configuration c : com.mathworks.project.impl.model.Configuration.getProjectConfigurations()) {
            java.util.List<String> sides = new java.util.ArrayList<String>();
            for (String side : new String[] {"Production", "Target"}) {
                if (args[1].equals(c.getParamAsString("param.HardwareVendor." + side))
                        && args[2].equals(c.getParamAsString("param.HardwareType." + side))) {
                    sides.add(side);
                }
            }
            if (!sides.isEmpty()) {
                java.util.List<String> types = new java.util.ArrayList<String>(java.util.Arrays.asList("Char", "Short",
                        "Int", "Long", "LongLong", "Float", "Double", "Pointer", "SizeT", "PtrDiffT", "Word"));
                if (nlhs - 7 < types.size()) {
                    types.removeAll(java.util.Arrays.asList("SizeT", "PtrDiffT"));
                }
                Object[] details = new Object[types.size() + 7];
                for (int i = 0; i < types.size(); i++) {
                    details[i] = new double[] {Double.parseDouble(detail(c, sides, "Size" + types.get(i)))};
                }
                String[] keys = {"Endianness", "ArithmeticRightShift", "AtomicIntegerSize", "AtomicFloatSize",
                    "DivisionRounding", "LongLongMode"};
                for (int i = 0; i < keys.length; i++) {
                    String value = detail(c, sides, keys[i]);
                    details[types.size() + i] = keys[i].endsWith("Mode") || keys[i].endsWith("Shift")
                            ? new boolean[] {Boolean.parseBoolean(value)} : value.substring(value.lastIndexOf('.') + 1);
                }
                boolean[] changeable = new boolean[types.size() + 6];
                java.util.Arrays.fill(changeable, true);
                details[types.size() + 6] = changeable;
                return details;
            }
        }
        return null;
    }

    /** The detail (param.Hardware<name>.<side>) as all the sides hold it, else its definition's default. */
    private static String detail(com.mathworks.project.impl.model.Configuration c, java.util.List<String> sides, String name) {
        java.util.Set<String> values = new java.util.HashSet<String>();
        for (String side : sides) {
            values.add(c.getParamAsString("param.Hardware" + name + "." + side));
        }
        Object value = values.size() == 1 ? values.iterator().next() : c.getParamDefaultValue("param.Hardware" + name + "." + sides.get(0));
        return value == null ? null : value.toString();
    }
}
