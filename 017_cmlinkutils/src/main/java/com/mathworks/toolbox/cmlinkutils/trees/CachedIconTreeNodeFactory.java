/*
 * Builds Swing tree nodes that carry a value of type T and whose icon is computed off the calling
 * thread and then kept on the node. The first getIcon call on a node returns the default icon,
 * puts the node on a shared request queue and submits a job to the wrapped executor. That job
 * drains every queued node, stores each converted icon on its node and repaints the refresh
 * component, so the tree asks for the icon again. A per-node flag ensures each node is queued
 * once, and later getIcon calls return the stored icon.
 */
package com.mathworks.toolbox.cmlinkutils.trees;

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
 *
 * A generic class for building tree nodes containing some generic object
 * where the icon is loaded asynchronously (so as not to block the UI), and
 * then cached.
 *
 */
public class CachedIconTreeNodeFactory<T> {

    /**
     * Shared by getIcon callers and executor jobs; a job drains whatever has built up, so one job
     * may serve nodes posted by several calls and a later job may find the queue empty.
     */
    private final BlockingQueue<Node> fIconRequests = new LinkedBlockingDeque<>();
    private final Component fRefreshComponent;
    private final Converter<T,Icon> fIconTransformer;
    private final Executor fExecutor;
    private final Icon fDefault;

    public CachedIconTreeNodeFactory(Component refreshComponent,
                                     Converter<T, Icon> iconTransformer,
                                     Executor updateExecutor){

        this(refreshComponent,iconTransformer,updateExecutor, FileTypeIcon.DOCUMENT.getIcon());

    }

    public CachedIconTreeNodeFactory(Component refreshComponent,
                                     Converter<T, Icon> iconTransformer,
                                     Executor updateExecutor,
                                     Icon defaultImg){

        fRefreshComponent = refreshComponent;
        fIconTransformer = iconTransformer;
        fExecutor = new UpdateExecutor(updateExecutor);
        fDefault = defaultImg;

    }

    public Node create(String name, T thisObj){

        return new Node(name, thisObj);

    }

    public Node create(String name, T thisObj, SelectionState selectionState) {

        return new SelectableNode(name, thisObj, selectionState);

    }

    public class Node extends DefaultMutableTreeNode {

        private final T fObject;

        /**
         * Volatile so an icon written by the executor thread is seen by the thread calling
         * getIcon; null means the icon has not been loaded yet.
         */
        private volatile Icon fIcon = null;

        private final AtomicBoolean fRequested = new AtomicBoolean();

        private Node(String name, T thisObj) {

            super(name);
            fObject = thisObj;

        }

        public T getObject() {

            return fObject;

        }

        public Icon getIcon(){

            if(fIcon == null){

                // compareAndSet lets only one caller post the request, so repeated paints before
                // the icon arrives do not queue duplicate conversions.
                if(fRequested.compareAndSet(false, true)) {

                    postIconRequest(this);

                }

                return fDefault;

            }

            return fIcon;

        }

    }

    public class SelectableNode extends Node implements Selectable {

        private volatile SelectionState fState;

        public SelectableNode(String name, T thisObj, SelectionState selectionState){

            super(name, thisObj);

            fState = selectionState;

        }

        @Override
        public SelectionState getSelectionState(){

            return fState;

        }

        @Override
        public void setSelectionState(SelectionState selectionState){

            fState = selectionState;

        }

    }

    private void postIconRequest(final Node req) {

        fIconRequests.add(req);

        fExecutor.execute(new Runnable() {
            @Override
            public void run() {

                Collection<Node> requests = new HashSet<>();

                fIconRequests.drainTo(requests);

                for (Node request : requests) {

                    request.fIcon = fIconTransformer.convert(request.fObject);

                    // The repaint follows each icon, so the tree picks up icons as they are
                    // converted rather than after the whole batch.
                    fRefreshComponent.repaint();

                }

            }
        });

    }

}
