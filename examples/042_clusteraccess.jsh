// Cluster access, as the engine's cluster integration uses it: connect to the cluster's host over
// ssh, send a job's files to the cluster's folder and mirror them; what the cluster writes there
// comes back to the job's local folder with the last mirror. The ssh server is the cluster's own
// (on this machine's loopback address here); the job folder and the cluster folder are yours:
//   jshell -R--add-opens=java.base/java.text=ALL-UNNAMED -R-Dhost=localhost -R-Dport=22 -R-Duser=$(whoami) -R-Dpassword=... -R-Dlocal=/tmp/jobs \
//     -R-Dremote=/tmp/cluster -R-Djob=1 --class-path target/classes:$(cat cp.txt) examples/042_clusteraccess.jsh
// It sends Job<job> (a folder) and Job<job>.state.mat, then waits for Job<job>.state.mat on the
// cluster to read "finished" before the last mirror.
import com.mathworks.toolbox.distcomp.clusteraccess.*;
import com.mathworks.toolbox.distcomp.remote.*;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchParameter;
import java.io.File;
import java.nio.file.*;
import java.util.Set;

// The chores that ClusterAccess hands back are of its package's own types; the caller waits on
// them through reflection.
boolean await(Object chore) throws Exception {
    java.lang.reflect.Method awaitEnd = chore.getClass().getMethod("awaitEnd");
    awaitEnd.setAccessible(true);
    return (Boolean) awaitEnd.invoke(chore);
}
String host = System.getProperty("host", "localhost");
int job = Integer.getInteger("job", 1);
ParameterMap login = new ParameterMap();
login.put(PasswordCredentialDescription.USERNAME, System.getProperty("user", System.getProperty("user.name")));
login.put(PasswordCredentialDescription.PASSWORD, new Password(System.getProperty("password").getBytes()));
ParameterMap parameters = new ParameterMap();
parameters.put(JSchParameter.JSCH_CREDENTIAL, PasswordCredentialDescription.INSTANCE.create(login));
parameters.put(JSchParameter.PORT, Integer.getInteger("port", 22));
String remote = System.getProperty("remote");
MirrorFilesInfo info = new MirrorFilesInfo(job, new File(System.getProperty("local")), remote,
    Set.of("Job" + job), Set.of("Job" + job + ".state.mat"), Set.of(), Set.of(), true, true);
ClusterAccess.INSTANCE.connect(host, parameters);
await(ClusterAccess.INSTANCE.sendAndMirrorJobFiles(host, parameters, info));
System.out.println("sent; mirroring job " + job + ": " + ClusterAccess.INSTANCE.isJobBeingMirrored(host, parameters, job));
Path state = Paths.get(remote, "Job" + job + ".state.mat");
while (!Files.readString(state).trim().equals("finished")) Thread.sleep(500);
System.out.println("last mirror ended: " + await(ClusterAccess.INSTANCE.doLastMirrorForJob(host, parameters, info)));
ClusterAccess.INSTANCE.disconnect(host, parameters);
/exit
