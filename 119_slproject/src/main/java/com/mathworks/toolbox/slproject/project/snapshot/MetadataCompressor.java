/*
 * Copies the contents of a MetadataManager into a tree of MetadataNodeSpecification nodes under a
 * caller-supplied root. compress walks the manager's paths breadth first, starting from the empty
 * path. For each accepted path it finds or creates a chain of "path" child nodes, one per path
 * element. Where the manager holds data, it also appends a "node" subtree carrying the node name
 * and one "entry" child per attribute. The string constants name these nodes and attributes, and
 * MetadataDecompressor reads the same layout back.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.util.Predicate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;

public class MetadataCompressor
{
    public static final String ENTRY = "entry";
    public static final String PATH = "path";
    public static final String NODE = "node";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String KEY = "key";
    /**
     * Joins an element's location and type inside a path node's value. For example, location a and
     * type label become "a:type:label".
     */
    public static final String TYPE_SEP = ":type:";

    private final MetadataManager fMetadataManager;

    public MetadataCompressor(MetadataManager metadataManager)
    {
        fMetadataManager = metadataManager;
    }

    /**
     * Uses a single filter that rejects any path whose last element has type "snapshot". Because
     * rejected paths are never expanded, everything below them is skipped too.
     */
    public void compress(final MetadataNodeSpecification root) throws ProjectException
    {
        final Collection<Predicate<PathElement>> filters = new ArrayList<Predicate<PathElement>>();

        filters.add(new Predicate<PathElement>()
        {
            @Override
            public boolean accept(PathElement pathElement)
            {
                return !pathElement.getType().equals("snapshot");
            }
        });

        compress(root, filters);
    }

    public void compress(MetadataNodeSpecification root, Collection<Predicate<PathElement>> filters) throws ProjectException
    {
        final Deque<MetadataPath> jobQ = new ArrayDeque<MetadataPath>();

        // Starts from the empty path, which acceptPath always accepts, so the children of the root
        // are always visited.
        jobQ.add(new MetadataPathBuilder().build());

        while(!jobQ.isEmpty())
        {
            // pop takes from the head while addAll appends to the tail, so paths are processed
            // level by level.
            final MetadataPath path = jobQ.pop();

            // A rejected path is dropped before its children are queued, which prunes its whole
            // subtree.
            if(!acceptPath(path, filters)) continue;

            jobQ.addAll(fMetadataManager.getChildLocations(path));

            // Path nodes are created for every accepted path, including paths without data, so the
            // interior levels exist for the data stored below them.
            MetadataNodeSpecification node = getSpecificationFor(path, root);

            if(fMetadataManager.isDataDefinedAtPath(path))
            {
                insert(node, fMetadataManager.get(path));
            }
        }
    }

    /**
     * Filters look only at the leaf element, because each ancestor was already checked when it was
     * dequeued. Every filter must accept the leaf for the path to pass.
     */
    private boolean acceptPath(MetadataPath path, Collection<Predicate<PathElement>> filters)
    {
        if(path.getPath().isEmpty()) return true;

        for(Predicate<PathElement> filter : filters)
        {
            if(!filter.accept(path.getLeaf())) return false;
        }

        return true;
    }

    /**
     * Rebuilds the node tree of value under specification without recursion. Each job creates one
     * "node" child of its parent, names it after the source node and copies its attributes. It
     * then queues one job per source child, with the new node as that child's parent.
     */
    private void insert(MetadataNodeSpecification specification, MetadataNode value) throws ProjectException
    {
        final Deque<NodeInsertionJob> nodeInsertionJobQ = new ArrayDeque<NodeInsertionJob>();

        nodeInsertionJobQ.push(new NodeInsertionJob(specification, value));

        while(!nodeInsertionJobQ.isEmpty())
        {
            final NodeInsertionJob job = nodeInsertionJobQ.pop();
            final MetadataNodeSpecification childSpec = job.getParent().createChildNode(NODE);
            final MetadataNode toClone = job.getToClone();

            childSpec.put(NAME, toClone.getName());
            copyAttributes(childSpec, toClone);

            nodeInsertionJobQ.addAll(ListTransformer.transform(toClone.getChildNodes(), new SafeTransformer<MetadataNode, NodeInsertionJob>()
            {
                @Override
                public NodeInsertionJob transform(MetadataNode metadataNode)
                {
                    return new NodeInsertionJob(childSpec, metadataNode);
                }
            }));
        }
    }

    private class NodeInsertionJob
    {
        private final MetadataNodeSpecification fParent;
        private final MetadataNode fToClone;

        private NodeInsertionJob(MetadataNodeSpecification parent, MetadataNode toClone)
        {
            fParent = parent;
            fToClone = toClone;
        }

        private MetadataNodeSpecification getParent()
        {
            return fParent;
        }

        private MetadataNode getToClone()
        {
            return fToClone;
        }
    }

    /**
     * Writes each attribute as its own "entry" child holding key and value attributes, so a node
     * with attributes x and y gets two entry children.
     */
    private void copyAttributes(MetadataNodeSpecification toClone, MetadataNode metadataNode) throws ProjectException
    {
        for(String key : metadataNode.getAttributeKeys())
        {
            MetadataNodeSpecification entry = toClone.createChildNode(ENTRY);

            entry.put(KEY, key);
            entry.put(VALUE, metadataNode.get(key));
        }
    }

    /**
     * Walks down from root one element at a time, reusing a child whose value equals the encoded
     * element and otherwise creating a new "path" child. For the path [(a, label)] this finds or
     * creates root > path with value "a:type:label". The empty path returns root itself.
     */
    private MetadataNodeSpecification getSpecificationFor(MetadataPath metadataPath, MetadataNodeSpecification root) throws ProjectException
    {
        for(PathElement element : metadataPath.getPath())
        {
            String encoded = encode(element);

            MetadataNodeSpecification node = findNamedChildNode(root, encoded);

            if(node == null)
            {
                node = root.createChildNode(PATH);
                node.put(VALUE, encoded);
            }

            root = node;
        }

        return root;
    }

    /**
     * Casts every child to MetadataNodeSpecification and returns the first one whose value
     * attribute equals toMatch, or null when none does. Children without a value attribute, such
     * as "node" children, never match.
     */
    public static MetadataNodeSpecification findNamedChildNode(final MetadataNodeSpecification root, String toMatch)
    {
        Collection<MetadataNodeSpecification> nodeSpecifications = ListTransformer.transform(root.getChildNodes(), new SafeTransformer<MetadataNode, MetadataNodeSpecification>()
        {
            @Override
            public MetadataNodeSpecification transform(MetadataNode metadataNode)
            {
                return (MetadataNodeSpecification)metadataNode;
            }
        });


        for(MetadataNodeSpecification spec : nodeSpecifications)
        {
            String value = spec.get(VALUE);

            if(value != null && value.equals(toMatch))
            {
                return spec;
            }
        }

        return null;
    }

    private static String encode(PathElement element)
    {
        return element.getLocation() + TYPE_SEP + element.getType();
    }
}
