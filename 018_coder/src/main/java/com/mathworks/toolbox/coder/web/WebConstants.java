package com.mathworks.toolbox.coder.web;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mb.MessagePropagationPolicy;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessageTopics;
import com.mathworks.toolbox.coder.web.comm.GenericConnectorMessage;
import com.mathworks.toolbox.coder.web.embed.InboundWebComponentMessage;
import com.mathworks.toolbox.coder.web.embed.OutboundWebComponentMessage;
import com.mathworks.toolbox.coder.web.service.GenericResponse;
import com.mathworks.toolbox.coder.web.service.PrefServiceRequest;
import com.mathworks.toolbox.coder.web.service.PrefServiceResponse;

import java.util.concurrent.Executor;

/**
 * A collection of constants used by the web IDE applications.
 */
public final class WebConstants {

    /**
     * Holds only constants, so no instances are created. Each handshake channel format takes
     * exactly one "%s", filled with the client ID. For ID "3e8" the formats give
     * "/mlc/handshake/3e8/initiation", "/mlc/handshake/3e8/response" and
     * "/mlc/handshake/3e8/ready". Inbound and outbound messages share the field names "topicId",
     * "timestamp" and "type". Contents differ: outbound they sit under "contents", inbound under
     * "data", the same name the handshake response uses for its custom payload. "clientId" serves
     * both as the page URL query parameter and as the handshake response field, so both carry the
     * ID under one name. The web component, open-broadcast and preference topics are LOCAL. The
     * generic connector topic passes null as its third argument.
     */
    private WebConstants() { }

    /**
     * Root channel under which all generated message channels will reside.
     */
    public static final String MESSAGING_ROOT_CHANNEL = "/mlc/";

    /**
     * Unique string for the standard connector bus message topic.
     */
    public static final String CONNECTOR_MESSAGE_TOPIC_ID = "mlc-generic-connector-message";

    /**
     * Standard connector message topic which relates to a
     * {@link GenericConnectorMessage} object.
     */
    public static final MessageTopic<GenericConnectorMessage> CONNECTOR_MESSAGE_TOPIC =
        MessageTopics.newTopic(
            CONNECTOR_MESSAGE_TOPIC_ID,
            GenericConnectorMessage.class,
            null
        );

    //region Messages

    public static final String CONNECTOR_TOPIC_CHANNEL_TOKEN = "mwmessage";

    /**
     * Field name which represents the message-bus topic name of an outbound message.
     */
    public static final String OUTBOUND_TOPIC_ID = "topicId";

    /**
     * Field name used to store the message-bus identifier.
     */
    public static final String OUTBOUND_BUS_ID = "busId";

    /**
     * Field tag for message request identifier.
     */
    public static final String OUTBOUND_MESSAGE_ID = "messageId";

    /**
     * Field tag used to represent the time at which the message was created.
     */
    public static final String OUTBOUND_TIMESTAMP = "timestamp";

    /**
     * Field tag for the type of an outbound message.
     */
    public static final String OUTBOUND_TYPE = "type";

    /**
     * Field name for which the object contents for the internal message should be stored
     * in the JSON message data.
     */
    public static final String OUTBOUND_CONTENTS = "contents";

    /**
     * Field name for object which will contain each of the keys which this message
     * contains.
     */
    public static final String OUTBOUND_CONTENT_KEYS = "contentKeys";

    /**
     * Field name for the topic ID of an inbound message.
     */
    public static final String INBOUND_TOPIC_ID = "topicId";

    /**
     * Field tag for the front-end timestamp at which the request is made.
     */
    public static final String INBOUND_TIMESTAMP = "timestamp";

    /**
     * Field tag for the object type which should be received by MATLAB.
     */
    public static final String INBOUND_TYPE = "type";

    /**
     * Field tag for the identifier of an inbound message.
     */
    public static final String INBOUND_UNBOUND_IDENTIFIER = "identifier";

    /**
     * Field name which identifies the endpoint which should be considered the source of
     * this message.
     */
    public static final String INBOUND_ENDPOINT_ID = "endpointId";

    /**
     * Field name used to tag the data which will be sent to MATLAB in order to complete
     * the requested operation.
     */
    public static final String INBOUND_CONTENTS = "data";

    //endregion

    //region Query Parameters

    /**
     * Query parameter used as a unique identifier for the current client session.
     */
    public static final String CLIENT_ID_QUERY_PARAMETER = "clientId";

    /**
     * Query parameter passed in that tells the bootstrap script to pause before starting
     * the initialization operations, so that a debugger can be attached.
     */
    public static final String PAUSE_BEFORE_INIT_QUERY_PARAMETER = "debugInit";

    /**
     * Special-token used to designate a client-context which handles global messages for
     * all clients.
     */
    public static final String CLIENT_CONTEXT_GLOBAL = "clientContext";

    /**
     * Format string used to identify the directory in which all handshake-related
     * notifications should be exchanged. Replace "%s" with client-specific identifier to
     * generate a valid notification channel for a pairing.
     */
    private static final String HANDSHAKE_CHANNEL_GROUP = MESSAGING_ROOT_CHANNEL + "handshake/%s/";

    /**
     * Notification channel which will trigger the handshake process.<br><br>
     * <p/>
     * Replace "%s" with client-specific identifier to generate a valid notification
     * channel for a pairing.
     */
    public static final String HANDSHAKE_INITIATION_CHANNEL = HANDSHAKE_CHANNEL_GROUP + "initiation";

    /**
     * Messaging channel on which the JSON encoded handshake response is published.
     */
    public static final String HANDSHAKE_RESPONSE_CHANNEL = HANDSHAKE_CHANNEL_GROUP + "response";

    /**
     * Messaging channel used to indicate that the handshake has completed. The client ID
     * is the data of the message.
     */
    public static final String HANDSHAKE_ACKNOWLEDGED_CHANNEL = HANDSHAKE_CHANNEL_GROUP + "ready";

    //endregion

    //region Handshake Response Fields

    /**
     * Response attribute which will provide the client ID for this particular component
     * pairing.
     */
    public static final String FIELD_HANDSHAKE_RESPONSE_CLIENT_ID = "clientId";

    /**
     * Response attribute which will provide the message-bus ID for this particular
     * component pairing.
     */
    public static final String FIELD_HANDSHAKE_RESPONSE_BUS_ID = "busId";

    /**
     * Response attribute which will provide any custom attributes which should be
     * provided directly to the handshake completion listener.
     */
    public static final String FIELD_HANDSHAKE_RESPONSE_DATA = "data";

    //endregion

    /**
     * Query parameter which represents the name of an embedded component that should be
     * launched whenever the page fully loads.
     */
    public static final String COMPONENT_ID_QUERY_PARAMETER = "componentId";

    /**
     * Name of the function on the browser window used for direct evaluation.
     */
    public static final String BROWSER_DIRECT_EVAL_FUNCTION = "coderEvalGateway";

    /**
     * Messaging-bus topic for inbound communication.
     */
    public static final MessageTopic<InboundWebComponentMessage> INBOUND_WEB_COMPONENT_TOPIC = MessageTopics.newTopic(
        "mlc-inbound-web-component",
        InboundWebComponentMessage.class,
        MessagePropagationPolicy.LOCAL
    );

    /**
     * Message bus topic for outgoing communication.
     */
    public static final MessageTopic<OutboundWebComponentMessage> OUTBOUND_WEB_COMPONENT_TOPIC = MessageTopics.newTopic(
        "mlc-outbound-web-component",
        OutboundWebComponentMessage.class,
        MessagePropagationPolicy.LOCAL
    );

    /**
     * Executor which runs its tasks on the EDT.
     */
    public static final Executor EDT_EXECUTOR = new Executor() {
        @Override
        public void execute(final Runnable runnable) {
            // Every task is handed to MJUtilities, so execute may be called from any thread. The
            // work itself always ends up on the EDT.
            MJUtilities.runOnEventDispatchThread(runnable);
        }
    };

    /**
     * Outbound message topic for broadcasting "open" operations.
     */
    public static final MessageTopic<GenericResponse> OPEN_BROADCAST_TOPIC = MessageTopics.newTopic(
        "mlc-outbound-openbroadcast",
        GenericResponse.class,
        MessagePropagationPolicy.LOCAL
    );

    /**
     * Message topic for web-based requests to retrieve preference data.
     */
    public static final MessageTopic<PrefServiceRequest> PREF_SERVICE_TOPIC = MessageTopics.newTopic(
        "mlc-inbound-prefservice",
        PrefServiceRequest.class,
        MessagePropagationPolicy.LOCAL
    );

    /**
     * Message topic for web-based responses that hold preference data.
     */
    public static final MessageTopic<PrefServiceResponse> PREF_RESPONSE_TOPIC = MessageTopics.newTopic(
        "mlc-outbound-prefservice",
        PrefServiceResponse.class,
        MessagePropagationPolicy.LOCAL
    );
}
