package com.mathworks.widgets.find;

import java.util.List;

/**
 * Listens to registered components changes in look ins.
 */
interface FindClientRegistryListener
{
    /**
     * A client's look in options have changed.
     * @param client Client whose look ins changed.
     * @param lookins New client look ins.
     */
    void lookinsChanged( FindClientInterface client, List<LookinItem> lookins );
}
