package com.mathworks.toolbox.rptgencore;

/**
 * Receives the messages that report generation writes, each with a priority (1 is the most
 * important); a client shows those at or below its priority filter.
 */
public interface GenerationMessageClient {
    void clearMessages();

    void addMessage(String message, int priority);

    void setPriorityFilter(int priorityLevel);

    int getPriorityFilter();
}
