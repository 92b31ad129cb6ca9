/*
 * Bridges a MessageBus and the Connector message service in both directions. On construction it
 * opens a messaging context on the bus and forwards every bus message whose topic and method are
 * annotated for outbound mapping as a JSON envelope on the rebroadcast channel. It also subscribes
 * to the bus's inbound channel group, turning JSON from the mapped channel into a reflective call
 * on a topic publisher and JSON from the unmapped channel into a handleConnectorMessage publish.
 * Message service calls run on the connector's task thread, while the context and serializer maps
 * are shared under one mutex; shutdown() tears down both sides once.
 */
package com.mathworks.toolbox.coder.web.comm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessageTopics;
import com.mathworks.toolbox.coder.mb.impl.MessagingUtils;
import com.mathworks.toolbox.coder.web.ConcreteConnector;
import com.mathworks.toolbox.coder.web.ConnectorApi;
import com.mathworks.toolbox.coder.web.WebConstants;
import com.mathworks.toolbox.coder.web.WebUtils;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectorMessenger {

    /**
     * An inbound unmapped message, parsed from the JSON fields timestamp, endpointId, identifier
     * and data by the deserializer from createUnmappedMessageDeserializer.
     */
    public static final class UnmappedMessagePrecursor {
        long timestamp;
        /**
         * Bus ID from the JSON endpointId field, used to look up the messaging context to publish
         * on.
         */
        int destinationId;
        String identifier;
        /**
         * The data field kept as a raw JSON string; it is handed on unparsed.
         */
        String jsonContents;

        private UnmappedMessagePrecursor() {}
    }

    /**
     * An inbound mapped message already resolved to its topic, the subscriber-interface method
     * named by the JSON type field, and typed arguments, ready to be invoked on a publisher.
     */
    public static final class MappedMessagePrecursor {

        long timestamp;
        int destinationId;
        MessageTopic<?> messageTopic;
        Method messagingMethod;
        /**
         * One value per parameter of messagingMethod, in declaration order.
         */
        Object[] arguments;

        private MappedMessagePrecursor() {}

    }



    /**
     * Per-thread cache of the mapping rules of each topic, keyed by topic ID and built lazily on first use.
     */
    private static final ThreadLocal<Map<String, MappableContext>> sMappableHolder = new ThreadLocal<Map<String, MappableContext>>() {
        // Each thread starts with its own empty map, so the rules for a topic are computed once
        // per thread and read without locking.
        @Override
        protected Map<String, MappableContext> initialValue() {
            return new HashMap<>();
        }
    };



    // Collaborators
    private final @NotNull ConnectorApi fConnector;
    /**
     * Source of every channel name below; startup() monitors only this bus.
     */
    private final @NotNull MessageBus fMessageBus;

    // State
    private final Map<Integer, MessageBus.MessagingContext> fMessagingContexts;
    /**
     * One subscriber instance is used for both subscribe and unsubscribe, so shutdown() removes
     * the same registration that startup() added.
     */
    private final Subscriber fConnectorSubscriber;
    /**
     * One Gson per topic, built lazily with that topic's type adapters; guarded by fMutex.
     */
    private final Map<MessageTopic<?>, Gson> fSerializers;
    private final Gson fConnectorMessageDeserializer;
    private final Gson fCoderMessageSerializer;
    /**
     * Guards fMessagingContexts and fSerializers, which are reached from the task thread and the
     * Connector subscriber.
     */
    private final Object fMutex;
    /**
     * Set by the first shutdown() call so later calls return early.
     */
    private volatile boolean fShutdown;


    // Cache namespace names
    private final String fChannelGroup;
    private final String fInboundSubscriptionPattern;
    private final String fInboundMappedChannel;
    private final String fInboundUnmappedChannel;
    /**
     * Outbound channel, for bus ID 7 "/mlc/mb7/javamessage".
     */
    private final String fRebroadcastChannel;

    /**
     * Fetched from the connector on first use by getMessageService() rather than in the
     * constructor.
     */
    private MessageService fMessageService;

    static {
        // Force WebConstants to run its static initialization
        MessagingUtils.forceClassInitialization(WebConstants.class);
    }

    /**
     * Uses the shared ConcreteConnector instance as the connector.
     */
    public ConnectorMessenger(final @NotNull MessageBus bus) {
        this(ConcreteConnector.getInstance(), bus);
    }

    /**
     * Construct a new Connector Messenger bridge with the associated {@link MessageBus} connection
     *
     * @param connector
     * @param bus
     */
    public ConnectorMessenger(final @NotNull ConnectorApi connector, final @NotNull MessageBus bus) {

        // Collaborators
        fMessageBus  = bus;
        fConnector = connector;

        // Cache namespace names
        fChannelGroup = WebUtils.connectorChannelGroupForBus(fMessageBus);
        fInboundSubscriptionPattern  = fChannelGroup + "mwmessage" + "/**";
        fInboundMappedChannel        = WebUtils.connectorMappedChannelForBus(fMessageBus);
        fInboundUnmappedChannel      = WebUtils.connectorUnmappedChannelForBus(fMessageBus);
        fRebroadcastChannel         = WebUtils.rebroadcastChannelForBus(fMessageBus);

        // State
        fConnectorSubscriber = createConnectorSubscriber();
        // The subscriber above is created before these maps, which is fine because nothing
        // subscribes until startup() runs at the end of the constructor.
        fMessagingContexts   = new HashMap<Integer, MessageBus.MessagingContext>();
        fSerializers         = new HashMap<MessageTopic<?>, Gson>();
        fMutex               = new Object();
        fShutdown            = false;

        // Plain serializer for the outbound message envelope
        fCoderMessageSerializer = new Gson();

        /*
         * Deserializers for the inbound precursor messages. Mapped message arguments are deserialized with the
         * serializer of their topic, typed by the parameters of the target messaging method.
         */
        fConnectorMessageDeserializer = new GsonBuilder()
                                            .registerTypeAdapter(UnmappedMessagePrecursor.class, createUnmappedMessageDeserializer())
                                            .registerTypeAdapter(MappedMessagePrecursor.class, createMappedMessageDeserializer())
                                        .create();

        // Internal wire-up
        startup();
    }

    /**
     * Builds the handler for inbound Connector messages: it picks mapped or unmapped by exact
     * channel match, decodes the payload to a JSON string, deserializes it into the matching
     * precursor and publishes the result on the bus.
     */
    private @NotNull Subscriber createConnectorSubscriber() {

        return new Subscriber() {

            @Override
            public void handle(final Message message) {

                // Validate known channel-- single purpose path
                assert message.getChannel().equals(fInboundMappedChannel) || message.getChannel().equals(fInboundUnmappedChannel) : "This subscriber only supports the channel group "+fChannelGroup;

                // Any channel other than the mapped one is handled as unmapped; with assertions
                // off, another channel under the pattern would be parsed as unmapped.
                final boolean isMapped = message.getChannel().equals(fInboundMappedChannel);
                MappedMessagePrecursor mappedMessage = null;
                UnmappedMessagePrecursor unmappedMessage = null;

                final String jsonData;
                // Map payloads are rejected with an exception rather than converted.
                if (message.getData() instanceof Map) {
                    throw new UnsupportedOperationException("Currently maps aren't supported");
                }
                else if (message.getData() instanceof byte[]) {
                    // byte[] payloads are decoded as UTF-8 JSON text.
                    jsonData = new String(((byte[]) message.getData()), StandardCharsets.UTF_8);
                }
                else if (message.getData() instanceof String) {
                    jsonData = (String) message.getData();
                }
                else {
                    // A null payload fails every instanceof test and reaches this line, where
                    // getClass() throws NullPointerException.
                    throw new UnsupportedOperationException(String.format("The received message had an unrecognized payload. Found %s but only JSON represented as String or byte[] are supported.", message.getData().getClass()));
                }

                // For mapped messages deserialization also checks inbound permission and resolves
                // the method, so an unannotated topic or unknown method throws
                // IllegalStateException out of handle().
                if (isMapped) {
                    mappedMessage = fConnectorMessageDeserializer.fromJson(jsonData, MappedMessagePrecursor.class);
                }
                else {
                    unmappedMessage = fConnectorMessageDeserializer.fromJson(jsonData, UnmappedMessagePrecursor.class);
                }

                if (isMapped) {
                    broadcastMappedOverMessageBus(mappedMessage);
                }
                else {
                    broadcastUnmappedOverMessageBus(unmappedMessage);
                }
            }

        };
    }

    /**
     * Registers the bus context first, then schedules the Connector subscription on the task
     * thread, so inbound messages may start arriving only after the constructor returns.
     */
    private void startup() {
        // Listen for Bus messages
        monitorMessageBus(fMessageBus);

        // Publish-Subscribe -- Connector Messages -> Message Bus
        fConnector.runOnTaskThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the task thread, where the message service is also fetched.
                getMessageService().subscribe(fInboundSubscriptionPattern, fConnectorSubscriber);
            }
        });

    }

    /**
     * The Connector unsubscription is only scheduled on the task thread, while the bus contexts
     * are released at once under the mutex; after the clear, getMessagingContext returns null and
     * inbound messages are dropped.
     */
    public void shutdown() {

        if (fShutdown) {
            return;
        }
        fShutdown = true;

        // Release observers
        fConnector.runOnTaskThread(new Runnable() {
            @Override
            public void run() {
                getMessageService().unsubscribe(fInboundSubscriptionPattern, fConnectorSubscriber);
            }
        });

        // Release old clients
        synchronized (fMutex) {
            for (final MessageBus.MessagingContext context : fMessagingContexts.values()) {
                // Stops delivery of bus messages to broadcastOverConnector for this context.
                context.unsubscribeAll();
            }

            fMessagingContexts.clear();
        }
    }

    /**
     * Keeps at most one context per bus ID; a second call for the same bus returns without
     * subscribing again.
     */
    private void monitorMessageBus(final @NotNull MessageBus bus) {
        final MessageBus.MessagingContext context;

        synchronized (fMutex) {
            if (fMessagingContexts.containsKey(bus.getId())) {
                return; // Already monitoring
            }

            // The context is created with the connector's task executor.
            context = bus.newClient(fConnector.getTaskExecutor());
            fMessagingContexts.put(bus.getId(), context);
        }

        // Subscribe to all messages, forwarding them to Connector.
        context.subscribeAll(new ParameterRunnable<com.mathworks.toolbox.coder.mb.Message<?>>() {
            @Override
            public void run(final com.mathworks.toolbox.coder.mb.Message<?> message) {
                // Every bus message comes through here; filtering by annotation happens later, on
                // the task thread.
                broadcastOverConnector(message);
            }
        });
    }

    /**
     * Removes the bus's context and unsubscribes it if present; does nothing for an unknown bus.
     */
    private void unmonitorMessageBus(final @NotNull MessageBus bus) {
        synchronized (fMutex) {
            if (fMessagingContexts.containsKey(bus.getId())) {
                fMessagingContexts.remove(bus.getId()).unsubscribeAll();
            }
        }
    }

    /**
     * The permission check and publish both run on the task thread, so the outbound rule lookup
     * uses that thread's cache in sMappableHolder.
     */
    private void broadcastOverConnector(final @NotNull com.mathworks.toolbox.coder.mb.Message<?> message) {
        fConnector.runOnTaskThread(new Runnable() {
            @Override
            public void run() {

                if (!isAllowMapping(message.getTopic(), message.getMessageMethod(), false /* outbound */)) {
                    return; // Skip unmapped topic/messages
                }

                // Messages that pass are serialized to the JSON envelope built by
                // serializeCoderMessage.
                getMessageService().publish(fRebroadcastChannel, serializeCoderMessage(message));
            }
        });
    }





    /**
     * Publishes the raw identifier and JSON string on the connector message topic; an unknown
     * endpointId, or any message after shutdown, finds no context and is dropped.
     */
    private void broadcastUnmappedOverMessageBus(final @NotNull UnmappedMessagePrecursor unmappedMsg) {

        final MessageBus.MessagingContext context = getMessagingContext(unmappedMsg.destinationId);
        if (context != null) {
            context
                .publisher(WebConstants.CONNECTOR_MESSAGE_TOPIC)
                .handleConnectorMessage(unmappedMsg.timestamp, unmappedMsg.identifier, unmappedMsg.jsonContents);
        }
    }

    /**
     * Gets the topic publisher from the destination context and calls the resolved method on it
     * with the deserialized arguments; reflection failures and exceptions thrown by the call are
     * rethrown as IllegalStateException.
     */
    private void broadcastMappedOverMessageBus(final @NotNull MappedMessagePrecursor mappedMessage) {

        final MessageBus.MessagingContext context = getMessagingContext(mappedMessage.destinationId);
        if (context != null) {
            final Object publisher = context.publisher(mappedMessage.messageTopic);
            try {
                mappedMessage.messagingMethod.invoke(publisher, mappedMessage.arguments);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Could not rebroadcast mapped message", e);
            }
        }
    }



    /**
     * Null when no context is registered for the ID.
     */
    private @Nullable MessageBus.MessagingContext getMessagingContext(final int destinationBusId) {
        synchronized (fMutex) {
            return fMessagingContexts.get(destinationBusId);
        }
    }

    /**
     * Check and insert run under one lock, so at most one Gson is built per topic even with
     * concurrent callers.
     */
    private @NotNull Gson getSerializerForTopic(final @NotNull MessageTopic<?> topic) {
        synchronized (fMutex) {
            if (fSerializers.containsKey(topic)) {
                return fSerializers.get(topic);
            }

            final Gson serializer = createGsonForTopic(topic);
            fSerializers.put(topic, serializer);
            return serializer;
        }
    }








    /*
     *
     *                          J S O N   D E S E R I A L I Z A T I O N
     *
     */



    private static @NotNull JsonDeserializer<UnmappedMessagePrecursor> createUnmappedMessageDeserializer() {

        // Reads four required fields; a missing one makes get return null and the getAs call throw
        // NullPointerException. For example
        // {"timestamp":1,"endpointId":7,"identifier":"x","data":"{}"} yields destinationId 7 and
        // jsonContents "{}". data must be a JSON string: an object there makes getAsString throw.
        return new JsonDeserializer<UnmappedMessagePrecursor>() {
            @Override
            public UnmappedMessagePrecursor deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context) throws JsonParseException {
                final JsonObject messageObject = jsonElement.getAsJsonObject();
                final UnmappedMessagePrecursor deserialized = new UnmappedMessagePrecursor();
                deserialized.timestamp = messageObject.get("timestamp").getAsLong();
                deserialized.jsonContents = messageObject.get("data").getAsString();
                deserialized.identifier = messageObject.get("identifier").getAsString();
                deserialized.destinationId = messageObject.get("endpointId").getAsInt();
                return deserialized;
            }
        };
    }

    /**
     * Not static, because argument deserialization uses this instance's per-topic serializer
     * cache.
     */
    private @NotNull JsonDeserializer<MappedMessagePrecursor> createMappedMessageDeserializer() {

        return new JsonDeserializer<MappedMessagePrecursor>() {

            @Override
            public MappedMessagePrecursor deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context) throws JsonParseException {
                final JsonObject messageObject = jsonElement.getAsJsonObject();
                final MappedMessagePrecursor deserialized = new MappedMessagePrecursor();
                deserialized.timestamp = messageObject.get("timestamp").getAsLong();
                deserialized.destinationId = messageObject.get("endpointId").getAsInt();

                final MessageTopic<?> topic = MessageTopics.getTopic(messageObject.get("topicId").getAsString());
                final String messageType = messageObject.get("type").getAsString();
                // Inbound permission is checked before reflection, so unannotated topics or
                // methods are rejected first.
                validateMappingAllowed(topic, messageType, true /* inbound */);

                final Method method;

                try {
                    // The method is looked up by name on the topic's subscriber interface.
                    method = MessagingUtils.findMethodByName(topic.getSubscriberType(), messageType);
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException(String.format("Could not find a messaging method with the name '%s' in '%s'.", messageType, topic.getSubscriberType()));
                }

                deserialized.messageTopic = topic;
                deserialized.messagingMethod = method;
                // The data element is typed by the method's parameters.
                deserialized.arguments = deserializeMethodArgs(topic, method, messageObject.get("data"));

                return deserialized;
            }
        };
    }

    /**
     * Named parameters are read from a JSON object by key, positional ones from a JSON array by
     * index, each typed by the method's parameter class. For keys
     * {"timestamp","identifier","data"} and types (long, String, String), data
     * {"timestamp":5,"identifier":"a","data":"b"} gives [5L, "a", "b"]. With no keys and no
     * parameters an empty array is returned and data is not read.
     */
    private @NotNull Object[] deserializeMethodArgs(final @NotNull MessageTopic<?> topic, final @NotNull Method message, final @NotNull JsonElement data) {

        final String[] paramKeys = MessagingUtils.getAndValidateParamKeys(message);
        final Class<?>[] messageParams = message.getParameterTypes();
        final Object[] args = new Object[messageParams.length];
        final Gson serializer = getSerializerForTopic(topic);

        // Named parameters arrive as a JSON object, positional ones as a JSON array
        if (paramKeys != null) {
            final JsonObject dataObject = data.getAsJsonObject();
            for (int i = 0; i < messageParams.length; i++) {
                // A key missing from the object gives a null element, which Gson turns into null.
                args[i] = serializer.fromJson(dataObject.get(paramKeys[i]), messageParams[i]);
            }
        }
        else if (messageParams.length > 0) {

            final JsonArray jsonArray = data.getAsJsonArray();

            for (int i = 0; i < messageParams.length; i++) {
                // Fewer array elements than parameters makes jsonArray.get throw
                // IndexOutOfBoundsException.
                args[i] = serializer.fromJson(jsonArray.get(i), messageParams[i]);
            }
        }

        return  args;
    }






    /*
     *
     *                          J S O N   S E R I A L I Z A T I O N
     *
     */



    private @NotNull MessageService getMessageService() {
        // Fetched once and reused for all later publish, subscribe and unsubscribe calls.
        if(fMessageService == null) {
            fMessageService = fConnector.getMessageService();
        }
        return fMessageService;
    }

    /**
     * Builds the outbound envelope: record-keeping IDs and time, the messaging method name as
     * type, then contentKeys with the plain Gson and contents with the topic's Gson so its type
     * adapters apply; null arrays become [].
     */
    private @NotNull String serializeCoderMessage(final @NotNull com.mathworks.toolbox.coder.mb.Message<?> message) {

        final JsonObject messageObject = new JsonObject();

        // Known contents at time of publishing (record-keeping)
        messageObject.addProperty("messageId", message.getMessageId());
        messageObject.addProperty("topicId", message.getTopic().getId());
        // busId comes from the message's original source, not from fMessageBus.
        messageObject.addProperty("busId", message.getOriginalSource().getId());
        messageObject.addProperty("timestamp", message.getPublishingTime());

        // Known contents at time of event (optionally mapped)
        messageObject.addProperty("type", message.getMessageMethod());

        // Content keys and contents, the latter serialized with the topic's serializer
        final String[] contentKeys = message.getContentKeys();
        messageObject.add("contentKeys", contentKeys != null ? fCoderMessageSerializer.toJsonTree(contentKeys) : new JsonArray());
        final Object[] contents = message.getContents();
        messageObject.add("contents", contents != null ? getSerializerForTopic(message.getTopic()).toJsonTree(contents) : new JsonArray());

        // The envelope is a JsonObject, so the plain Gson suffices to write it out.
        return fCoderMessageSerializer.toJson(messageObject);
    }


    /*
     *
     *                         M A P P A B L E   D E F I N I T I O N S   U T I L
     *
     */


    private static void validateMappingAllowed(final @NotNull MessageTopic<?> topic, final @NotNull String messgeMethodName, final boolean isInbound) {
        // The exception lists topic ID, subscriber interface and method name.
        if (!isAllowMapping(topic, messgeMethodName, isInbound)) {
            throw new IllegalStateException(String.format("\nConnector-Coder message mapping was attempted for a topic and/or message type that has not been annotated for mapping support.\n"+
                                                          "\tTopic ID: %s\n"+
                                                          "\tSubscriber Interface: %s\n"+
                                                          "\tMessage type/method: %s\n", topic.getId(), topic.getSubscriberType().getName(), messgeMethodName));
        }
    }

    /**
     * Builds the MappableContext for a topic ID on first use in the current thread and caches it;
     * the rules depend only on the annotations of the subscriber type.
     */
    private static boolean isAllowMapping(final @NotNull MessageTopic<?> topic, final @NotNull String messageMethodName, final boolean isInbound) {
        final Map<String, MappableContext> mappableContexts = sMappableHolder.get();
        MappableContext context = mappableContexts.get(topic.getId());
        if (context == null) {
            context = new MappableContext(topic.getSubscriberType());
            mappableContexts.put(topic.getId(), context);
        }

        return context.isMappable(messageMethodName, isInbound);
    }

    /**
     * registerTypeHierarchyAdapter makes each adapter also apply to subclasses of its key class;
     * with no adapters the result behaves as a default Gson.
     */
    private static @NotNull Gson createGsonForTopic(final @NotNull MessageTopic<?> topic) {

        final GsonBuilder serializerBuilder = new GsonBuilder();

        final Map<Class<?>, BidirectionalJsonTypeAdapter<?>> typeAdapters = topic.getJsonTypeAdapters();
        if (typeAdapters != null) {
            for (final Map.Entry<Class<?>, BidirectionalJsonTypeAdapter<?>> typeAdapter : typeAdapters.entrySet()) {
                serializerBuilder.registerTypeHierarchyAdapter(typeAdapter.getKey(), typeAdapter.getValue());
            }
        }

        return serializerBuilder.create();
    }


    /*
     *
     *                         M A P P A B L E   C L A S S E S
     *
     */


    private static class MappableContext {

        /**
         * False when neither the interface nor any of its declared methods carries the annotation,
         * making every message of the topic unmappable.
         */
        private final boolean fAllowMapping;
        private final Set<String> fMappableOutboundMethods;
        private final Set<String> fMappableInboundMethods;

        /**
         * An annotation on the interface leaves both sets null, which means every method in both
         * directions; its allowInbound and allowOutbound values are not read.
         */
        MappableContext(final @NotNull Class<?> subscriber) {
            if (subscriber.getAnnotation(AllowConnectorMapping.class) != null) {
                // Complete allow
                fAllowMapping        = true;
                fMappableOutboundMethods = null;
                fMappableInboundMethods  = null;
            }
            else {
                final Pair<Set<String>, Set<String>> filteredDirectionsAndMethods = findWhitelistedMethodNames(subscriber);
                fAllowMapping = filteredDirectionsAndMethods != null;
                // The Pair holds inbound names first and outbound second.
                fMappableInboundMethods  = filteredDirectionsAndMethods != null ? filteredDirectionsAndMethods.getFirst() : null;
                fMappableOutboundMethods = filteredDirectionsAndMethods != null ? filteredDirectionsAndMethods.getSecond() : null;
            }
        }

        /**
         * Example: an unannotated interface whose method foo has allowInbound=false gives outbound
         * {foo} and inbound {}, so isMappable("foo", false) is true and isMappable("foo", true) is
         * false.
         */
        boolean isMappable(final @NotNull String messageName, final boolean isInbound) {

            if (fAllowMapping) {
                final Set<String> mappableSet;
                if (isInbound) {
                    mappableSet = fMappableInboundMethods;
                }
                else {
                    mappableSet = fMappableOutboundMethods;
                }

                if (mappableSet == null) { // Full mapping of all topic messages
                    return true;
                }
                else { // The mappableSet contains the methods eligible for this direction
                    return mappableSet.contains(messageName);
                }
            }
            else { // The topic is not mappable
                return false;
            }
        }

        /**
         * Scans only methods declared on the interface itself, not inherited ones. Returns null
         * when no method is annotated; both sets are created at the first annotated method, so a
         * method with both flags false still marks the topic mappable but with nothing added.
         */
        private @Nullable static Pair<Set<String>, Set<String>> findWhitelistedMethodNames(final Class<?> concreteSubscriber) {
            assert concreteSubscriber.isInterface();

            Set<String> inMethods  = null;
            Set<String> outMethods = null;

            for (final Method method : concreteSubscriber.getDeclaredMethods()) {
                final AllowConnectorMapping annotation = method.getAnnotation(AllowConnectorMapping.class);
                if (annotation != null) {
                    if (inMethods == null) {
                        inMethods  = new HashSet<String>();
                        outMethods = new HashSet<String>();
                    }

                    if (annotation.allowOutbound()) {
                        outMethods.add(method.getName());
                    }
                    if (annotation.allowInbound()) {
                        inMethods.add(method.getName());
                    }
                }
            }

            // Built with a raw Pair, inbound set first.
            return inMethods != null ? new Pair(inMethods, outMethods) : null;
        }

    }

}
