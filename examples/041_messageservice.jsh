// Message service and connector, as the host starts them (what its connector start does for
// them): the host's native connector stand-in is loaded, the message service adaptor and the
// Java connector with its JSON and native bridge providers are started. Then a JSON message is
// published on a channel and received by a subscriber, and a request goes through the
// connector to the host and its answer comes back as a future.
//   jshell -R-Djava.library.path=target/native --class-path target/classes:$(cat cp.txt) examples/041_messageservice.jsh
import com.mathworks.connector.*;
import com.mathworks.connector.json.impl.*;
import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.impl.JniMessageServiceAdaptorImpl;
import com.mathworks.connector.native_bridge.NativeBridge;
import com.mathworks.connector.native_bridge.impl.*;
import com.mathworks.matlabserver.connector.http.*;
import com.mathworks.messageservice.*;
import java.util.concurrent.*;

host.HostConnector.load();
JniMessageServiceAdaptor.setImpl(new JniMessageServiceAdaptorImpl());
JniMessageServiceAdaptor.start();
com.mathworks.connector.Connector connector = new com.mathworks.connector.impl.ConnectorImpl();
JsonSerializerImpl json = new JsonSerializerImpl();
connector.addServiceProvider("connector/json/serialize", new JsonSerializationServiceProvider(json));
connector.addServiceProvider("connector/json/deserialize", new JsonDeserializationServiceProvider(json));
NativeBridge.setImpl(new NativeBridgeImpl(connector));
connector.addServiceProvider("connector/nativeBridge", new NativeBridgeServiceProvider());
json.registerSimpleType("connector/http/AddStaticContentPath", AddStaticContentPath.class);
json.registerSimpleType("connector/http/AddStaticContentPathResponse", AddStaticContentPathResponse.class);
json.registerSimpleType("connector/http/GetStaticContentPath", GetStaticContentPath.class);
json.registerSimpleType("connector/http/GetStaticContentPathResponse", GetStaticContentPathResponse.class);

String channel = System.getProperty("channel", "/example/greetings");
BlockingQueue<Object> received = new LinkedBlockingQueue<>();
MessageServiceFactory.getMessageService().subscribe(channel, m -> received.add(m.getData()));
java.util.Map<String, Object> data = new java.util.HashMap<>();
data.put("text", System.getProperty("text", "hello"));
data.put("values", new double[] {1, 2, 3});
MessageServiceFactory.getMessageService().publish(channel, data);
Object got = received.poll(5, TimeUnit.SECONDS);
System.out.println("received on " + channel + ": " + got + " values=" + java.util.Arrays.toString((Object[]) ((java.util.Map) got).get("values")));

AddStaticContentPath add = new AddStaticContentPath();
add.httpPath = "/" + System.getProperty("route", "example");
add.fsPath = System.getProperty("folder", System.getProperty("user.dir"));
Address toHost = new Address("connector/json/serialize", "connector/nativeBridge", "connector/json/deserialize", "connector/http/staticContentManager");
com.mathworks.connector.Future<com.mathworks.connector.Message> answer = connector.newContext().handle(add, new Address(toHost));
System.out.println("added route: " + ((AddStaticContentPathResponse) answer.get()).httpPath);
GetStaticContentPath get = new GetStaticContentPath();
get.fsPath = add.fsPath;
System.out.println("route of " + get.fsPath + ": " + ((GetStaticContentPathResponse) connector.newContext().handle(get, new Address(toHost)).get()).httpPath);
JniMessageServiceAdaptor.stop();
/exit
