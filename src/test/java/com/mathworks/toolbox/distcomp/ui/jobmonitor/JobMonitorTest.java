package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.toolbox.distcomp.client.ParpoolJobConstants;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the job monitor opens on the profile manager: its job table shows the columns of a job
 * (ID, user, times, tasks, state, storage, description), with no job before a profile is chosen.
 */
class JobMonitorTest {

    @Test
    void jobMonitorOpensWithItsJobTable() throws Exception {
        JFrame[] frame = new JFrame[1];
        JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            JobMonitorUI ui = JobMonitorUI.create(ProfileManager.Provider.INSTANCE.getProfileManager());
            frame[0] = new JFrame("Job Monitor");
            frame[0].add(ui);
            frame[0].pack();
            frame[0].setVisible(true);
            table[0] = firstTable(ui);
        });
        assertNotNull(table[0]);
        List<String> titles = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table[0].getColumnCount(); i++) {
                titles.add(table[0].getColumnName(i));
            }
        });
        assertEquals(List.of("ID", "Username", "Submit Time", "Finish Time", "Tasks", "State", "Storage",
                "Description"), titles);
        assertEquals(0, table[0].getRowCount());
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }

    @Test
    void poolJobInAStateOutsideTheWorkUnitCodesStillMakesARow() {
        JobStatusData job = JobStatusData.createFromWorkUnit(7, 5, "me", new Date(), new Date(), null, 4, 0L,
                0, 0, 0, 0, "", ParpoolJobConstants.PARPOOL_JOB_TAG, 0, new int[0], new int[0], "",
                new JobCorruptionInfo[0]);
        assertFalse(job.isFinished());
        JobTableRowModel row = JobTableRowModel.createFromJobStatusData(job, true);
        assertEquals(JobType.MATLABPOOL, row.getJobType());
        assertFalse(row.getJobStateModel().isDone());
    }

    @Test
    void updatesAreQueuedAgainAfterCancellingAQueuedGlobalUpdate() throws Exception {
        final ProfileManager profiles = ProfileManager.Provider.INSTANCE.getProfileManager();
        final String name = profiles.getProfiles().get(0).getName();
        final CountDownLatch removing = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final JobMonitorProfileManager<JobMonitorProfile> manager =
                new JobMonitorProfileManager<JobMonitorProfile>(profiles) {
            @Override
            protected JobMonitorProfile createProfile(String profileName) {
                return new JobMonitorProfile(profileName) {
                    protected void updateDataGlobal(List<JobStatusData> jobs, String userName) {}
                    protected void updateDataIncremental(List<JobStatusData> jobs, String userName) {}
                    protected void updateDataError(UpdateError error) {}
                    protected void removeJobsImpl(JobIdentifier jobId) {
                        removing.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                };
            }
        };
        manager.init();
        try {
            final JobIdentifier job = new JobIdentifier(new int[] {1});
            assertNotNull(manager.queueJobRemoval(name, job));
            assertTrue(removing.await(10, TimeUnit.SECONDS));
            // A global update waits behind the running removal; cancelling discards it.
            assertNotNull(manager.queueGlobalUpdate(name, null));
            manager.cancelUpdates(name);
            release.countDown();
            assertNotNull(manager.queueJobRemoval(name, job));
        } finally {
            release.countDown();
            manager.destroy();
        }
    }

    private static JTable firstTable(Component c) {
        if (c instanceof JTable) {
            return (JTable) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTable found = firstTable(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
