package com.mathworks.toolbox.difflink.util.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.collections15.Factory;
import org.junit.jupiter.api.Test;

class XMLMessagesTest {

    private static <T extends LinkMessage> T roundTrip(T message, Factory<T> factory) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLEncoder<T>().encode(message, out);
        return new XMLDecoder<T>(factory).decode(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void messagesDecodeToTheValuesEncoded() throws IOException {
        MutableDiffArguments diff = new MutableDiffArguments(new File("left.m"), new File("/work/right.m"));
        DiffArguments diffBack = roundTrip(diff, MutableDiffArguments::new);
        assertEquals(new File("left.m").getAbsolutePath(), diffBack.getLeftFile());
        assertEquals(diff.getRightFile(), diffBack.getRightFile());

        MutableMergeArguments merge = new MutableMergeArguments();
        merge.setBaseFile("base.txt");
        merge.setMineFile("mine.txt");
        merge.setTheirsFile("theirs.txt");
        merge.setTargetFile("target.txt");
        MutableMergeArguments mergeBack = roundTrip(merge, MutableMergeArguments::new);
        assertEquals(merge.getBaseFile(), mergeBack.getBaseFile());
        assertEquals(merge.getMineFile(), mergeBack.getMineFile());
        assertEquals(merge.getTheirsFile(), mergeBack.getTheirsFile());
        assertEquals(merge.getTargetFile(), mergeBack.getTargetFile());

        MutableComparisonID id = new MutableComparisonID("c-42");
        assertEquals(id, roundTrip(id, MutableComparisonID::new));

        ComparisonStatusMessage status = roundTrip(new ComparisonStatusMessage(new ComparisonStatus(true)), ComparisonStatusMessage::new);
        assertTrue(status.getStatus().isRunning());

        MutableLinkVersion version = new MutableLinkVersion();
        version.setMatlabRoot("/opt/host");
        version.setUser("ann");
        version.setDisplay(":1");
        version.setMajorVersion("1");
        version.setMinorVersion("0");
        version.setInstanceID("i-7");
        MutableLinkVersion versionBack = roundTrip(version, MutableLinkVersion::new);
        assertEquals(version.getMatlabRoot(), versionBack.getMatlabRoot());
        assertEquals(version.getUser(), versionBack.getUser());
        assertEquals(version.getDisplay(), versionBack.getDisplay());
        assertEquals(version.getMajorVersion(), versionBack.getMajorVersion());
        assertEquals(version.getMinorVersion(), versionBack.getMinorVersion());
        assertEquals(version.getInstanceID(), versionBack.getInstanceID());
    }
}
