// The older job manager and worker run a job of two tasks, as the cluster daemon starts them: the Jini
// lookup service (reggie) on localhost:27464; the job manager by its own start without activation (no
// activation ID, its folder /tmp/lookup/jm2), its proxy joined to the lookup service under its name (the
// join that its start with the activation system makes); the worker's configuration file kept in its
// folder by the code's PersistentWorkerConfiguration, then the worker by its own start without activation
// on that folder, inside the engine (the engine stand-in's connection in MatlabRefStore). The worker finds
// the job manager through the lookup service and registers; a client submits a job of two tasks, and each
// task's output is its input (the engine stand-in's task function hands the input back).
//   rm -rf /tmp/lookup/jm2 /tmp/lookup/w; mkdir -p /tmp/lookup/jm2 /tmp/lookup/w
//   jshell -R-Djava.library.path=target/native -R-Djava.rmi.server.hostname=127.0.0.1 \
//     -R--patch-module=java.rmi=target/patch/java.rmi -R--add-exports=java.rmi/java.rmi.activation=ALL-UNNAMED \
//     -R--add-opens=java.logging/java.util.logging=ALL-UNNAMED \
//     --class-path target/classes:$(cat cp.txt) examples/043_olderjob.jsh
import com.mathworks.toolbox.distcomp.jobmanager.*;
import com.mathworks.toolbox.distcomp.service.ExportConfigInfo;
import com.mathworks.toolbox.distcomp.util.*;
import com.mathworks.toolbox.distcomp.worker.*;
import com.mathworks.toolbox.distcomp.workunit.*;
import java.rmi.MarshalledObject;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.discovery.LookupLocatorDiscovery;
import net.jini.id.Uuid;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;
import net.jini.lookup.entry.Name;

var reggie = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl").
    getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
reggie.setAccessible(true);
reggie.newInstance(new String[] {"examples/040_lookup.config"}, null);
var activationID = Class.forName("java.rmi.activation.ActivationID");
var jm = (JobManagerImpl) JobManagerImpl.class.getConstructor(activationID, MarshalledObject.class).
    newInstance(null, new MarshalledObject<>(new String[] {"/tmp/lookup/jm2"}));
var proxy = (JobManagerProxy) jm.getDistcompProxy();
new JoinManager(proxy, new Entry[] {new Name(proxy.getName())}, (ServiceIDListener) null,
    new LookupLocatorDiscovery(new LookupLocator[] {new LookupLocator("jini://localhost:27464")}), null);
new PersistentWorkerConfiguration(net.jini.config.ConfigurationProvider.getInstance(
    new String[] {"examples/043_worker.config"}), "com.mathworks.toolbox.distcomp.mlworker");
MatlabRefStore.initMatlabRef(null, com.mathworks.jmi.MatlabMCRFactory.getForCurrentMCR());
var worker = (WorkerImpl) WorkerImpl.class.getConstructor(activationID, MarshalledObject.class).
    newInstance(null, new MarshalledObject<>(new String[] {"/tmp/lookup/w"}));

ExportConfigInfo.setDataStoreSize(1 << 20);
var job = proxy.createJob(new JobInfo("twotasks", Long.MAX_VALUE, "", Integer.MAX_VALUE, 1, false, new String[0],
    new String[0], new byte[0], null, null, JobMLType.STANDARD_JOB, 0, "user", null));
var tasks = new TaskInfo[2];
for (int i = 0; i < 2; i++) {
    tasks[i] = new TaskInfo(i + 1, false, 0, 1, new ByteArrayItem(("input " + (i + 1)).getBytes()),
        new ByteArrayItem("f".getBytes()), 0, null);
}
var created = proxy.getJobAccess().createTask(new Uuid[] {job, job}, tasks);
var taskAccess = proxy.getTaskAccess();
taskAccess.setTimeout(created, new long[] {Long.MAX_VALUE, Long.MAX_VALUE});
((JobAccess) proxy.getJobAccess()).submit(new Uuid[] {job}, new Uuid[][] {null});
for (int i = 0; i < 300 && proxy.getJobAccess().getState(new Uuid[] {job})[0] != WorkUnit.FINISHED_STATE; i++) {
    Thread.sleep(200);
}
System.out.println("job state " + proxy.getJobAccess().getState(new Uuid[] {job})[0] + ", task states "
    + java.util.Arrays.toString(taskAccess.getState(created)));
for (LargeDataItem output : taskAccess.getOutputData(created)) {
    var item = (ByteBufferItem) output;
    item.rewind();
    System.out.println("task output: " + new String(item.getData(item.getNumBytes())));
}
System.exit(0);
