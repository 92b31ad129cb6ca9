/*
 * Gives each peer protocol a fixed integer identifier and a short name, and maps identifiers back
 * to their protocols. The lookup map is built once during class initialization, after all enum
 * constants exist, and cannot be modified afterwards. Callers should check isKnownProtocol before
 * calling getProtocolIdForNumber, because that method's own check runs only when assertions are
 * enabled.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ProtocolId {

    TEST(ForwardReferences.TEST_ID, ForwardReferences.TEST_NAME), MJS(ForwardReferences.MJS_ID,
            ForwardReferences.MJS_NAME), WINSC(ForwardReferences.WINSC_ID, ForwardReferences.WINSC_NAME),
        MATLABPOOL(ForwardReferences.MATLABPOOL_ID, ForwardReferences.MATLABPOOL_NAME);


    private final int fIdNumber;

    private final String fName;

    ProtocolId(final int aIdNumber, final String aName) {
        fIdNumber = aIdNumber;
        fName = aName;
    }

    public int getIdNumber() {
        return fIdNumber;
    }

    public String getName() {
        return fName;
    }

    /**
     * Holds the values in a nested class because the arguments of enum constants cannot refer to
     * static fields that the enum itself declares later.
     */
    private static final class ForwardReferences {

        public static final int TEST_ID = 4079;
        public static final String TEST_NAME = "test";

        public static final int MJS_ID = 4091;
        public static final String MJS_NAME = "mjs";

        public static final int WINSC_ID = 4093;
        public static final String WINSC_NAME = "winsc";

        public static final int MATLABPOOL_ID = 4111;
        public static final String MATLABPOOL_NAME = "matlabpool";
    }

    private static final Map<Integer, ProtocolId> IDS_TO_PROTOCOL_IDS = createProtocolIDToNameMap();

    private static Map<Integer, ProtocolId> createProtocolIDToNameMap() {
        EnumSet<ProtocolId> protocolIds = EnumSet.allOf(ProtocolId.class);
        Map<Integer, ProtocolId> protocolIdMap = new HashMap<Integer, ProtocolId>(protocolIds.size());
        for (final ProtocolId id : protocolIds) {
            // Identifiers are the keys, so if two constants shared a number only the later one
            // would stay in the map.
            protocolIdMap.put(id.fIdNumber, id);
        }
        return Collections.unmodifiableMap(protocolIdMap);
    }

    public static ProtocolId getProtocolIdForNumber(final int aInt) {
        assert isKnownProtocol(aInt) : "No protocol exists for " + aInt;
        // For example, 4091 yields MJS; with assertions disabled, an unknown number yields null.
        return IDS_TO_PROTOCOL_IDS.get(aInt);
    }

    public static boolean isKnownProtocol(final int aId) {
        return IDS_TO_PROTOCOL_IDS.containsKey(aId);
    }
}
