package com.mathworks.messageservice.builders;

import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceOpaque;

/**
 * The service configuration MessageServiceFactory builds its services from.
 */
public interface MessageServiceBuilder {
    MessageServiceOpaque getMessageServiceOpaque();

    MessageService getMessageService();
}
