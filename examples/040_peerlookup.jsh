// Peer lookup of the running job manager, as the cluster daemon starts the services: the Jini lookup
// service (reggie) on localhost:27464, the job manager from its configuration file, registered there
// by its own start (no activation system on JDK 17: no activation ID), the peer lookup service on
// 127.0.0.1:27465 in front of the lookup service, then a client's lookup through the peer lookup service.
//   mkdir -p /tmp/root /tmp/lookup/jm
//   jshell -R-Djava.library.path=target/native -R-Djava.rmi.server.hostname=127.0.0.1 \
//     -R--patch-module=java.rmi=target/patch/java.rmi -R--add-exports=java.rmi/java.rmi.activation=ALL-UNNAMED \
//     -R--add-exports=java.base/sun.security.x509=ALL-UNNAMED -R--add-exports=java.base/sun.net.dns=ALL-UNNAMED \
//     -R--add-opens=java.logging/java.util.logging=ALL-UNNAMED \
//     --class-path target/classes:$(cat cp.txt) examples/040_peerlookup.jsh
import com.mathworks.toolbox.distcomp.mjs.jobmanager.*;
import com.mathworks.toolbox.distcomp.mjs.peerlookupservice.*;
import com.mathworks.toolbox.distcomp.mjs.test.TwoWayCommTester;
import java.net.InetSocketAddress;
import java.rmi.MarshalledObject;

var reggie = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl").
    getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
reggie.setAccessible(true);
reggie.newInstance(new String[] {"examples/040_lookup.config"}, null);
var activationID = Class.forName("java.rmi.activation.ActivationID");
JobManagerService.class.getConstructor(activationID, MarshalledObject.class).
    newInstance(null, new MarshalledObject<>(new String[] {"examples/041_jobmanager.config"}));
ActivatablePeerLookupService.class.getConstructor(activationID, MarshalledObject.class).
    newInstance(null, new MarshalledObject<>(new String[] {"ENABLED", "true", "HOSTNAME", "127.0.0.1",
        "PORT", "27465", "LOOKUPURL", "localhost:27464", "SECURE", "false"}));
var found = new PeerLookupAccessor(new InetSocketAddress("127.0.0.1", 27465), false).getJobManagers("default_jobmanager");
System.out.println("job managers found: " + java.util.Arrays.toString(found));
System.out.println("two-way data store communication with it: "
    + TwoWayCommTester.testTwoWayDataStoreCommunication((JobManagerLocal) found[0]));
System.exit(0);
