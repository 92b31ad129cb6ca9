/*
 * Serves a JSON view of a cached node hierarchy through the shared server base class. The
 * constructor hands the base class the module name, the root node's UUID, a fixed configuration,
 * the executor and the message service. Each getJSONData call then builds a fresh serialization of
 * the whole tree from the root.
 */
package com.mathworks.toolbox.cmlinkutils.web.hierarchy;

import com.mathworks.messageservice.MessageService;
import com.mathworks.toolbox.cmlinkutils.web.servers.AbstractServer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.concurrent.ExecutorService;

public class HierarchicalNodeServer extends AbstractServer<Exception> {
    public static final String CHANNEL_POSTFIX = "HierarchicalNode";

    private final CachingHierarchicalNode<?, ?, ?> fRootNode;
    private final ExceptionHandler fExceptionHandler;

    public HierarchicalNodeServer(String moduleName, CachingHierarchicalNode<?, ?, ?> rootNode,
                                  ExecutorService backgroundExecutor, MessageService messageService,
                                  ExceptionHandler exceptionHandler) {
        // The root's contents must already exist here, since their UUID is read before any field
        // of this object is set.
        super(moduleName, rootNode.getContents().getUUID(), new Config(), backgroundExecutor,
                messageService);

        fRootNode = rootNode;
        fExceptionHandler = exceptionHandler;
    }

    @Override
    protected String getJSONData() throws InterruptedException {
        return new HierarchicalNodeTreeJsonifable<>(fRootNode, fExceptionHandler).jsonify();
    }

    /**
     * Fixed configuration: the channel postfix is the CHANNEL_POSTFIX constant and requests are
     * always accepted.
     */
    private static class Config implements AbstractServer.ServerConfig {
        @Override
        public String getChannelPostfix() {
            return CHANNEL_POSTFIX;
        }

        @Override
        public boolean acceptRequests() {
            return true;
        }
    }
}
