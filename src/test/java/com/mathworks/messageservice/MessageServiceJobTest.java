package com.mathworks.messageservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.connector.Address;
import com.mathworks.connector.Connector;
import com.mathworks.connector.Future;
import com.mathworks.connector.Promise;
import com.mathworks.connector.json.impl.JsonDeserializationServiceProvider;
import com.mathworks.connector.json.impl.JsonSerializationServiceProvider;
import com.mathworks.connector.json.impl.JsonSerializerImpl;
import com.mathworks.connector.impl.ConnectorImpl;
import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.impl.JniMessageServiceAdaptorImpl;
import com.mathworks.connector.native_bridge.NativeBridge;
import com.mathworks.connector.native_bridge.impl.NativeBridgeImpl;
import com.mathworks.connector.native_bridge.impl.NativeBridgeServiceProvider;
import com.mathworks.matlabserver.connector.http.AddStaticContentPath;
import com.mathworks.matlabserver.connector.http.AddStaticContentPathResponse;
import com.mathworks.matlabserver.connector.http.RemoveStaticContentPath;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The message service and the connector as the host starts them, on the host's stand-in. */
class MessageServiceJobTest {
    private static final Address TO_HOST = new Address("connector/json/serialize", "connector/nativeBridge",
            "connector/json/deserialize", "connector/http/staticContentManager");
    private static Connector connector;

    @BeforeAll
    static void startAsTheHost() {
        host.HostConnector.load();
        JniMessageServiceAdaptor.setImpl(new JniMessageServiceAdaptorImpl());
        JniMessageServiceAdaptor.start();
        connector = new ConnectorImpl();
        JsonSerializerImpl json = new JsonSerializerImpl();
        connector.addServiceProvider("connector/json/serialize", new JsonSerializationServiceProvider(json));
        connector.addServiceProvider("connector/json/deserialize", new JsonDeserializationServiceProvider(json));
        NativeBridge.setImpl(new NativeBridgeImpl(connector));
        connector.addServiceProvider("connector/nativeBridge", new NativeBridgeServiceProvider());
        json.registerSimpleType("connector/http/AddStaticContentPath", AddStaticContentPath.class);
        json.registerSimpleType("connector/http/AddStaticContentPathResponse", AddStaticContentPathResponse.class);
        json.registerSimpleType("connector/http/RemoveStaticContentPath", RemoveStaticContentPath.class);
    }

    @AfterAll
    static void stop() {
        JniMessageServiceAdaptor.stop();
    }

    @Test
    void publishedJsonReachesTheSubscriberOfItsChannelOnly() throws Exception {
        MessageService service = MessageServiceFactory.getMessageService();
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        BlockingQueue<Message> other = new LinkedBlockingQueue<>();
        Subscriber subscriber = got::add;
        service.subscribe("/test/a", subscriber);
        service.subscribe("/test/b", other::add);
        Map<String, Object> data = new HashMap<>();
        data.put("name", "x");
        data.put("values", new double[] {1, 2});
        service.publish("/test/a", data);

        Message message = got.poll(5, TimeUnit.SECONDS);
        assertEquals("/test/a", message.getChannel());
        Map<?, ?> value = (Map<?, ?>) message.getData();
        assertEquals("x", value.get("name"));
        assertArrayEquals(new Double[] {1.0, 2.0}, (Object[]) value.get("values"));
        assertNull(other.poll(200, TimeUnit.MILLISECONDS));

        service.unsubscribe("/test/a", subscriber);
        service.publish("/test/a", "again");
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
        assertThrows(IllegalArgumentException.class, () -> service.subscribe("no/slash", subscriber));
    }

    @Test
    void channelsCollapseDoubleSlashesAndOnlyTheSameSubscriberUnsubscribes() throws Exception {
        MessageService service = MessageServiceFactory.getMessageService();
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        Subscriber subscriber = got::add;
        service.subscribe("/test//c", subscriber);
        service.publish("/test/c", "one");
        assertEquals("one", got.poll(5, TimeUnit.SECONDS).getData());
        service.unsubscribe("/test/c", m -> { });
        service.publish("/test/c", "two");
        assertEquals("two", got.poll(5, TimeUnit.SECONDS).getData());
        service.unsubscribe("/test//c", subscriber);
        service.publish("/test/c", "three");
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void requestThroughTheConnectorIsAnsweredInAFuture() {
        AddStaticContentPath add = new AddStaticContentPath();
        add.httpPath = "/site";
        add.fsPath = "/tmp";
        Future<com.mathworks.connector.Message> answer = connector.newContext().handle(add, new Address(TO_HOST));
        assertEquals("/site", ((AddStaticContentPathResponse) answer.get()).httpPath);

        RemoveStaticContentPath remove = new RemoveStaticContentPath();
        remove.httpPath = "/nothere";
        Future<com.mathworks.connector.Message> failed = connector.newContext().handle(remove, new Address(TO_HOST));
        assertTrue(failed.hasError());
        assertTrue(connector.newContext().handle(add, new Address("no/such/provider")).hasError());
    }

    @Test
    void getInterruptedBeforeTheAnswerSaysSoAndKeepsTheInterrupt() {
        Future<com.mathworks.connector.Message> pending = new Promise<com.mathworks.connector.Message>().getFuture();
        Thread.currentThread().interrupt();
        RuntimeException e = assertThrows(RuntimeException.class, pending::get);
        assertTrue(Thread.interrupted());
        assertTrue(e.getCause() instanceof InterruptedException);
    }

    @Test
    void settlingWhileAnotherThreadHoldsTheFutureDoesNotDeadlock() {
        Promise<String> promise = new Promise<>();
        Future<String> future = promise.getFuture();
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Thread settler = new Thread(() -> promise.setValue("done"));
            settler.setDaemon(true);
            // Held as waitForReady, then or isReady hold it while they read the promise.
            synchronized (future) {
                settler.start();
                // setValue holds the promise and waits for the future to signal it.
                while (settler.getState() != Thread.State.BLOCKED) {
                    Thread.onSpinWait();
                }
                assertTrue(future.isReady());
            }
            settler.join();
        });
        assertEquals("done", future.get());
    }
}
