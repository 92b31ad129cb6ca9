/*
 * Lists the known communication protocols, each pairing an integer id with a short name, and maps
 * ids back to their constants. The lookup map is built once from every constant when the class
 * loads. Both isKnownProtocol and getProtocolIdForNumber read that map, so a lookup by number is a
 * single hash read.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Currently defined MATLAB Distributed Computing comminication protocol types.
 */
public enum ProtocolId {
    TEST(ForwardReferences.TEST_ID, ForwardReferences.TEST_NAME),
        MJS(ForwardReferences.MJS_ID, ForwardReferences.MJS_NAME),
        WINSC(ForwardReferences.WINSC_ID, ForwardReferences.WINSC_NAME),
        MATLABPOOL(ForwardReferences.MATLABPOOL_ID, ForwardReferences.MATLABPOOL_NAME),
        SPARKINTEG(ForwardReferences.SPARKINTEG_ID, ForwardReferences.SPARKINTEG_NAME);

    private final int fIdNumber;
    private final String fName;

    ProtocolId(int idNumber, String name) {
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
     * Enum static fields initialize after the constants, so allOf already sees all five. The map
     * is wrapped unmodifiable so callers cannot change it. If two constants shared an id, the
     * later one in declaration order would win.
     */
    private static final Map<Integer, ProtocolId> IDS_TO_PROTOCOL_IDS = createProtocolIDToNameMap();

    private static Map<Integer, ProtocolId> createProtocolIDToNameMap() {
        final Collection<ProtocolId> protocolIDEnums = EnumSet.allOf(ProtocolId.class);
        final Map<Integer, ProtocolId> protocols = new HashMap<Integer, ProtocolId>(protocolIDEnums.size());
        for (final ProtocolId id : protocolIDEnums) {
            protocols.put(id.fIdNumber, id);
        }
        return Collections.unmodifiableMap(protocols);
    }

    /**
     * With assertions disabled, an unknown id passes the check and the method returns null from
     * the map.
     */
    public static ProtocolId getProtocolIdForNumber(int id) {
        assert isKnownProtocol(id) : "No protocol exists for " + id;
        return IDS_TO_PROTOCOL_IDS.get(id);
    }

    public static boolean isKnownProtocol(int id) {
        return IDS_TO_PROTOCOL_IDS.containsKey(id);
    }

    /**
     * Nested so the constant arguments above can name these values without a forward reference to
     * fields declared later in the enum.
     */
    private static interface ForwardReferences {
        static final int TEST_ID = 4079;
        static final String TEST_NAME = "test";

        static final int MJS_ID = 4091;
        static final String MJS_NAME = "mjs";

        static final int WINSC_ID = 4093;
        static final String WINSC_NAME = "winsc";

        static final int MATLABPOOL_ID = 4111;
        static final String MATLABPOOL_NAME = "matlabpool";

        static final int SPARKINTEG_ID = 4223;
        static final String SPARKINTEG_NAME = "sparkinteg";
    }
}
