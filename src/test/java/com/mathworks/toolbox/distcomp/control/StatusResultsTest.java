package com.mathworks.toolbox.distcomp.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerQueueInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.Version;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The status text of a host's services, as the Admin Center and the toolkit read it. */
class StatusResultsTest {

    @Test
    void statusTextShowsTheServiceSettingsAndEachWorkersConnection() {
        System.setProperty("com.mathworks.toolbox.distcomp.securityLevel", "2");
        System.setProperty("com.mathworks.toolbox.distcomp.matlabroot", "/opt/root");
        MDCSServiceInfo mdcs = MDCSServiceInfo.createRunningInfo("node1", "node1", new Date(), 4,
                new String[] {"127.0.0.1"}, false);
        WorkerNodeInfo connected = new WorkerNodeInfo("jm", "jmhost", "jm", "jmhost", "/d", "/w", false, true);
        WorkerNodeInfo lost = new WorkerNodeInfo("jm", "jmhost", "jm", "jmhost", "/d", "/w", true, false);
        WorkerNodeInfo never = new WorkerNodeInfo("jm", "", "jm", "jmhost", "/d", "/w", false, false);

        String out = ((StatusResults) StatusResults.create(null,
                new WorkerNodeInfo[] {connected, lost, never}, mdcs, new ArrayList<ServiceInfo>(), 2))
                .getOutputForDisplay();

        assertTrue(out.contains("Security level") && out.contains("2"), out);
        assertTrue(out.contains(Version.VERSION_STRING) && out.contains("/opt/root"), out);
        assertTrue(out.contains("Connected") && out.contains("Lost connection") && out.contains("Failed"), out);
    }

    @Test
    void aHostWithoutACheckpointFolderHasNoStoppedServices(@TempDir Path dir) {
        System.setProperty("com.mathworks.toolbox.distcomp.checkpointdir", dir.resolve("checkpoint").toString());
        assertTrue(CheckpointDirInfo.getStoppedServicesList("node1").isEmpty());
    }

    @Test
    void aStoppedWorkerWithPlainAndSharedFoldersIsListedOnce(@TempDir Path dir) throws Exception {
        final Path checkpoint = Files.createDirectory(dir.resolve("checkpoint"));
        Files.createDirectory(checkpoint.resolve("node1_worker1_mlworker_log"));
        Files.createDirectory(checkpoint.resolve("node1_worker1_mlworker_sharedvm_log"));
        System.setProperty("com.mathworks.toolbox.distcomp.checkpointdir", checkpoint.toString());
        final List<ServiceInfo> stopped = CheckpointDirInfo.getStoppedServicesList("node1");
        assertEquals(1, stopped.size(), stopped.toString());
        assertEquals("worker1", stopped.get(0).getServiceName());
    }

    @Test
    void queueStatusLeavesOutAJobManagerWhoseNodeInfoCouldNotBeRead() {
        final Map<JobManagerNodeInfo, JobManagerQueueInfo> failed = new HashMap<>();
        failed.put(null, null);
        assertEquals("[]", ((DisplayableResults) QueueStatusResultsJSON.create(failed)).getOutputForDisplay());
    }

    @Test
    void aLongUnbrokenLabelIsWrittenOnceWithItsValue() {
        final String label = "Averyveryverylongunbrokenpropertylabel";
        final StatusResultsFormatter formatter = new StatusResultsFormatter("Heading");
        formatter.add(label, "value");
        final String out = formatter.getBuffer();
        assertEquals(out.indexOf(label), out.lastIndexOf(label), out);
        assertTrue(out.contains(label + "value"), out);
    }
}
