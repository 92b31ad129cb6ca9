package com.mathworks.toolbox.coder.mb.impl;

import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessageTopics;

import org.junit.jupiter.api.Test;

/** A message bus client that leaves after its bus has shut down, as at exit. */
class MessageBusImplTest {

    @Test
    void aClientLeavesQuietlyAfterItsBusShutDown() {
        MessageTopic<Runnable> topic = MessageTopics.newTopic("test.busShutDownBeforeClientLeaves", Runnable.class);
        MessageBusImpl bus = MessagingSystem.newMessageBus("test bus");
        MessageBus.MessagingContext client = bus.newClient();
        client.subscribe(topic, () -> { });
        bus.shutdown();
        client.unsubscribeAll();
    }
}
