/*
 * Serves JSON data over a message service using two channels built from the session and root
 * identifiers plus the configured postfix: a request channel it listens on and a broadcast channel
 * it publishes to. After start subscribes the listener, each message on the request channel, while
 * the config accepts requests, is handed to the executor, which publishes getJSONData() on the
 * broadcast channel. stop removes the same listener. Subclasses supply the data and may call
 * sendData directly to publish without a request.
 */
package com.mathworks.toolbox.cmlinkutils.web.servers;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public abstract class AbstractServer<E extends Exception> implements ChannelServer<E> {
    private static final String PREFIX_CHANNEL_PATTERN = "/%s/%s/";

    protected final MessageService fMessageService;
    private final Subscriber fFilesRequestSubscriber;
    protected final String fBroadCastFilesChannel;
    private final String fRequestFilesChannel;

    public AbstractServer(final String sessionUUID, final String rootUUID, final ServerConfig serverConfig, final ExecutorService executorService,  final MessageService messageService) {
        final String channelPostfix = serverConfig.getChannelPostfix();
        fBroadCastFilesChannel = generateChannelName(sessionUUID, rootUUID, channelPostfix, "b");
        fRequestFilesChannel = generateChannelName(sessionUUID, rootUUID, channelPostfix, "r");
        fMessageService = messageService;
        // Created once and kept in a field so that stop unsubscribes the very instance that start
        // subscribed.
        fFilesRequestSubscriber = new Subscriber() {
            public void handle(final Message message) {
                // Answer each request asynchronously when requests are accepted.
                if(serverConfig.acceptRequests()) {
                    executorService.submit(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // The Future from submit is discarded, so failures go to the worker
                            // thread's uncaught exception handler; the interrupt flag is set again
                            // because catching InterruptedException leaves it cleared.
                            try {
                                respondToRequest(message);
                            } catch (final Exception exception) {
                                final Thread thread = Thread.currentThread();
                                thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
                                if (exception instanceof InterruptedException) {
                                    thread.interrupt();
                                }
                            }
                            return null;
                        }
                    });
                }
            }
        };
    }

    /**
     * By default the request's content is ignored and the full data set is published on the
     * broadcast channel, reaching every subscriber there, not just the requester.
     */
    protected void respondToRequest(final Message message) throws InterruptedException{
            sendData();
    }

    /**
     * For example sessionUUID "s", rootUUID "r", postfix "files" and type "b" give "/s/r/files/b";
     * the postfix is joined into the format pattern itself.
     */
    public static String generateChannelName(final String sessionUUID, final String rootUUID, final String channelPostfix, final String channelType) {
        return String.format(PREFIX_CHANNEL_PATTERN + channelPostfix + "/" + channelType, sessionUUID, rootUUID);
    }

    @Override
    public void start() {
        fMessageService.subscribe(fRequestFilesChannel, fFilesRequestSubscriber);
    }

    @Override
    public void stop() {
        fMessageService.unsubscribe(fRequestFilesChannel, fFilesRequestSubscriber);
    }

    protected void sendData() throws InterruptedException{
        fMessageService.publish(fBroadCastFilesChannel, getJSONData());
    }

    protected abstract String getJSONData() throws InterruptedException;

    public interface ServerConfig {
        public String getChannelPostfix();
        public boolean acceptRequests();
    }
}
