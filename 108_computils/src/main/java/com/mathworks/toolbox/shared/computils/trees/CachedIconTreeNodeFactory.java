/*
 * Supplies tree nodes whose icons are computed lazily, away from the painting path. A node's first
 * getIcon call returns the default icon, queues the node and submits a task to the wrapped
 * executor. That task drains the shared queue, converts each drained node's contents and repaints
 * the given component so the new icon is picked up. Each node is queued at most once.
 */
package com.mathworks.toolbox.shared.computils.trees;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.util.Converter;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A CachedIconTreeNodeFactory provides access to tree nodes who transform their contents into icons
 * on an as-needed basis.  As requests for icons are issued, tasks run on the given executor drain the
 * pending requests and transform each entry into an icon.
 */
public class CachedIconTreeNodeFactory<T> {

    /**
     * Shared between getIcon callers and the drain tasks; the blocking deque keeps add and drainTo
     * consistent across threads.
     */
    private final BlockingQueue<Node> fIconRequests = new LinkedBlockingDeque<Node>();
    private final Component fRefreshComponent;
    private final Converter<T, Icon> fIconTransformer;
    private final Executor fExecutor;
    private final Icon fDefault;

    public CachedIconTreeNodeFactory(Component componentToRefresh, Converter<T, Icon> iconConverter, Executor executor) {
        this(componentToRefresh, iconConverter, executor, FileTypeIcon.DOCUMENT.getIcon());
    }

    public CachedIconTreeNodeFactory(Component componentToRefresh,
                                     Converter<T, Icon> iconConverter,
                                     Executor executor,
                                     Icon defaultIcon) {
        fRefreshComponent = componentToRefresh;
        fIconTransformer = iconConverter;
        fExecutor = new UpdateExecutor(executor);
        fDefault = defaultIcon;
    }

    public Node create(String label, T contents) {
        return new Node(label, contents);
    }

    public Node create(String label, T contents, SelectionState selectionState) {
        return new SelectableNode(label, contents, selectionState);
    }
    private void postIconRequest(Node node) {
        fIconRequests.add(node);
        Runnable iconTask =  new Runnable() {
            public void run() {
                // One task handles every request queued before it runs. When several requests pile
                // up, the first task converts them all, and later tasks may find the queue empty
                // and do nothing.
                Collection<Node> nodes = new HashSet<Node>();
                fIconRequests.drainTo(nodes);
                for (Node n : nodes) {
                    // Because fIcon is volatile, the painting thread sees the converted icon once
                    // the repaint runs.
                    n.fIcon = fIconTransformer.convert(n.fObject);
                    fRefreshComponent.repaint();
                }
            }
        };
        fExecutor.execute(iconTask);
    }
    public class Node extends DefaultMutableTreeNode {

        private final T fObject;
        /**
         * Null means the icon has not been converted yet. A drain task writes it, and painting
         * code reads it on another thread.
         */
        private volatile Icon fIcon = null;
        /**
         * Flips to true once and is never reset, so a node's contents are converted at most once.
         */
        private final AtomicBoolean fRequested = new AtomicBoolean();

        private Node(String label, T contents) {
            super(label);
            fObject = contents;
        }

        public T getObject() {
            return fObject;
        }

        public Icon getIcon() {
            if (fIcon == null) {
                // compareAndSet lets exactly one of several concurrent callers post the request,
                // and all of them still get the default icon for now.
                if (fRequested.compareAndSet(false, true)) {
                    postIconRequest(this);
                }
                return fDefault;
            }
            return fIcon;
        }
    }
    public class SelectableNode extends Node implements Selectable {

        /**
         * Volatile so that a state set on one thread is seen by readers on another.
         */
        private volatile SelectionState fState;

        public SelectableNode(String label, T contents, SelectionState initialState) {
            super(label, contents);
            fState = initialState;
        }

        public SelectionState getSelectionState() {
            return fState;
        }


        public void setSelectionState(SelectionState state) {
            fState = state;
        }

    }
}
