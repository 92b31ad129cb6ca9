/*
 * Maps each supported protocol to a fixed integer id and a short name. A lookup map built once at
 * class initialization resolves an id, read as a number, back to its constant. The ids and names
 * live in a nested interface so the enum constants can use them even though that interface is
 * declared later in the source.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ProtocolId {
    TEST(       ForwardReferences.TEST_ID,        ForwardReferences.TEST_NAME),
    MJS(        ForwardReferences.MJS_ID,         ForwardReferences.MJS_NAME),
    WINSC(      ForwardReferences.WINSC_ID,       ForwardReferences.WINSC_NAME),
    MATLABPOOL( ForwardReferences.MATLABPOOL_ID,  ForwardReferences.MATLABPOOL_NAME),
    SPARKINTEG( ForwardReferences.SPARKINTEG_ID,  ForwardReferences.SPARKINTEG_NAME),
    MDCE_CONTROL(ForwardReferences.MDCE_CONTROL_ID,ForwardReferences.MDCE_CONTROL_NAME);

    private final int fIdNumber;
    private final String fName;

    private ProtocolId(final int idNumber, final String name) {
        fIdNumber = idNumber;
        fName = name;
    }

    public int getIdNumber() {
        return fIdNumber;
    }

    public String getName() {
        return fName;
    }

    /**
     * Walks all constants in ordinal order and keys each one by its id. If two constants shared an
     * id, the later one would replace the earlier. The result is wrapped read-only, so callers of
     * the lookups cannot change it.
     */
    private static Map<Integer, ProtocolId> createProtocolIDToNameMap() {
        final Collection<ProtocolId> protocolIds = EnumSet.allOf(ProtocolId.class);
        final Map<Integer, ProtocolId> map = new HashMap<Integer, ProtocolId>(protocolIds.size());
        for(final ProtocolId protocolId: protocolIds) {
            map.put(protocolId.fIdNumber, protocolId);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Java creates every enum constant before later static initializers run, so EnumSet.allOf here
     * sees all six constants.
     */
    private static final Map<Integer, ProtocolId> IDS_TO_PROTOCOL_IDS = createProtocolIDToNameMap();

    /**
     * With assertions enabled, an unknown id fails the assert. With assertions disabled, Map.get
     * returns null, so isKnownProtocol is the check to apply to a number that comes from outside.
     */
    public static ProtocolId getProtocolIdForNumber(final int idNumber) {
        assert isKnownProtocol(idNumber) : "No protocol exists for " + idNumber;
        return IDS_TO_PROTOCOL_IDS.get(idNumber);
    }

    public static boolean isKnownProtocol(final int idNumber) {
        return IDS_TO_PROTOCOL_IDS.containsKey(idNumber);
    }

    /**
     * Interface fields are implicitly public static final compile-time constants, which lets the
     * constant list above refer to them by name.
     */
    private interface ForwardReferences {
        int    TEST_ID = 4079;
        String TEST_NAME = "test";
        int    MJS_ID = 4091;
        String MJS_NAME = "mjs";
        int    WINSC_ID = 4093;
        String WINSC_NAME = "winsc";
        int    MATLABPOOL_ID = 4111;
        String MATLABPOOL_NAME = "matlabpool";
        int    SPARKINTEG_ID = 4223;
        String SPARKINTEG_NAME = "sparkinteg";
        int    MDCE_CONTROL_ID = 4229;
        String MDCE_CONTROL_NAME = "mdce_control";
    }
}
