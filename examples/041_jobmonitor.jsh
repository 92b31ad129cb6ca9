// The host's part for the job monitor (041 ui.jobmonitor), and no more: the desktop shows its panel
// in a window. Against the job manager running on this machine (README's Starting the programs, its
// registry port given here as -R-Dcom.mathworks.toolbox.distcomp.registry_port=N), it submits a job
// of two tasks as the current user, opens the monitor on the profile, which lists the job, adds a
// job of three tasks and presses the monitor's Update button, and prints the rows and each job's tasks.
// Run (under a display): jshell -R-Djava.library.path=target/native -R-Djava.rmi.server.hostname=127.0.0.1 \
//     -R--patch-module=java.rmi=target/patch/java.rmi -R--add-exports=java.rmi/java.rmi.activation=ALL-UNNAMED \
//     -R--add-exports=java.base/sun.security.tools.keytool=ALL-UNNAMED -R--add-exports=java.base/sun.security.x509=ALL-UNNAMED \
//     -R-Dcom.mathworks.toolbox.distcomp.registry_port=27411 --class-path target/classes:$(cat cp.txt) examples/041_jobmonitor.jsh
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AutomatedConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SimpleCredentialProvider;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.*;
import com.mathworks.toolbox.distcomp.mjs.workunit.*;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobMonitorUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import java.rmi.registry.LocateRegistry;
import javax.swing.*;
import java.awt.*;
import net.jini.id.Uuid;

Component named(Component c, String name) {
    if (name.equals(c.getName())) return c;
    if (c instanceof Container) for (Component k : ((Container) c).getComponents()) { Component f = named(k, name); if (f != null) return f; }
    return null;
}

String user = System.getProperty("user.name");
JobManagerProxy jm = ((JobManagerRemote) LocateRegistry.getRegistry("localhost",
        Integer.getInteger("com.mathworks.toolbox.distcomp.registry_port", 1099)).lookup("default_jobmanager")).getJobManagerProxy();
JobManagerAuthorisationContext context = new JobManagerAuthorisationContext(jm, new AutomatedConsumerFactory());
context.setCurrentUser(new UserIdentity(user));
void submitJob(int tasks) throws Exception {
    Uuid job = jm.createJob(context, JobInfo.createJobDefaults(3, user, "R37",
            new SimpleCredentialProvider(new UserCredentials(new UserIdentity(user)))));
    Uuid[] jobs = new Uuid[tasks];
    TaskInfo[] infos = new TaskInfo[tasks];
    // Each task names its function, as the engine's client creates them.
    for (int i = 0; i < tasks; i++) {
        jobs[i] = job;
        infos[i] = new TaskInfo("Task" + (i + 1), 0, false, 1, 1, new ByteArrayItem(new byte[] {(byte) i}),
                                new ByteArrayItem(new byte[0]), "rand", new ListenerInfo[0]);
    }
    jm.getJobAccess().createTask(context, jobs, infos);
}
void printRows(JTable t) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
        for (int r = 0; r < t.getRowCount(); r++) {
            StringBuilder row = new StringBuilder("job:");
            for (int c = 0; c < t.getColumnCount(); c++) row.append(" ").append(t.getColumnName(c)).append("=").append(t.getValueAt(r, c));
            System.out.println(row);
            System.out.println("  " + ((JComponent) t.prepareRenderer(t.getCellRenderer(r, 4), r, 4)).getToolTipText());
        }
    });
}
int rows(JTable t) throws Exception { int[] n = new int[1]; SwingUtilities.invokeAndWait(() -> n[0] = t.getRowCount()); return n[0]; }

submitJob(2);
JobMonitorUI[] ui = new JobMonitorUI[1];
SwingUtilities.invokeAndWait(() -> {
    ui[0] = JobMonitorUI.create(ProfileManager.Provider.INSTANCE.getProfileManager());
    JFrame f = new JFrame("Job Monitor");
    f.add(ui[0]);
    f.setSize(1000, 400);
    f.setVisible(true);
});
Thread.sleep(3000);
SwingUtilities.invokeAndWait(() -> ui[0].updateProfile("Processes"));
JTable table = (JTable) named(ui[0], "JobsTable");
for (int i = 0; i < 60 && rows(table) == 0; i++) Thread.sleep(500);
int before = rows(table);
printRows(table);
submitJob(3);
SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(ui[0], "UpdatePanel.UpdateButton")).doClick());
for (int i = 0; i < 60 && rows(table) == before; i++) Thread.sleep(500);
System.out.println("after Update:");
printRows(table);
Thread.sleep(Long.getLong("keepOpenMillis", 0L));
/exit
