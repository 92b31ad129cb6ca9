/*
 * Rebuilds an in-memory MetadataManager from a node tree in the layout that MetadataCompressor
 * writes. decompress walks the "path" children breadth first from the given root. Each encoded
 * value is turned back into a path element and appended to the parent job's path. For each visited
 * path, the first "node" child, if there is one, is rebuilt into a MetadataNodeSpecification with
 * its "entry" attributes and nested "node" children. All visited paths are registered with the new
 * manager first, and only then are the rebuilt nodes stored under their paths.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.ImmutablePathElement;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor.ENTRY;
import static com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor.KEY;
import static com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor.NAME;
import static com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor.NODE;
import static com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor.PATH;
import static com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor.TYPE_SEP;
import static com.mathworks.toolbox.slproject.project.snapshot.MetadataCompressor.VALUE;

public class MetadataDecompressor
{
    private final MetadataNode fRootNode;

    public MetadataDecompressor(MetadataNode rootNode)
    {
        fRootNode = rootNode;
    }

    public MetadataManager decompress() throws ProjectException
    {
        final MetadataManager manager = new InMemoryMetadataManager();
        final Deque<ProcessJob> processQ = new ArrayDeque<ProcessJob>();
        final MetadataPath dummyRoot = new MetadataPathBuilder().build();
        final Map<MetadataPath, MetadataNode> pathAndNodes = new HashMap<MetadataPath, MetadataNode>();
        final Collection<MetadataPath> allPaths = new ArrayList<MetadataPath>();

        // The given root stands for the empty path, so its own "node" child, if present, becomes
        // the data at the empty path.
        processQ.push(new ProcessJob(dummyRoot, fRootNode));

        while(!processQ.isEmpty())
        {
            final ProcessJob job = processQ.pop();

            // Children are queued before this node is rebuilt. With pop taking from the head and
            // addAll appending at the tail, the walk goes level by level.
            processQ.addAll(job.generateChildJobs());

            final MetadataNode toInsert = job.generateNode();

            // Every visited path is recorded, including interior ones with no data, so
            // ensurePathsAreDefined receives the full set of paths and not just those holding
            // nodes.
            allPaths.add(job.getPath());

            if (toInsert != null)
            {
                pathAndNodes.put(job.getPath(), toInsert);
            }
        }

        // Paths are registered before the nodes are set, covering ancestors without data as well
        // as paths that hold data.
        manager.ensurePathsAreDefined(allPaths);
        manager.set(pathAndNodes);

        return manager;
    }

    /**
     * Pairs a compressed tree node with the metadata path it encodes. The node's "path" children
     * give the child jobs, and its first "node" child gives the data, if any.
     */
    private class ProcessJob
    {
        private final MetadataNode fNode;
        private final MetadataPath fPath;

        private ProcessJob(MetadataPath path, MetadataNode node)
        {
            fPath = path;
            fNode = node;
        }

        /**
         * Only the first "node" child is used, and any further ones are ignored. When there is
         * none, it returns null, so the path is still defined but gets no data.
         */
        @SuppressWarnings("unchecked")
        MetadataNode generateNode() throws ProjectException
        {
            final Collection<MetadataNode> nodes = getNodes(NODE);

            if (nodes.isEmpty())
            {
                return null;  //interior node with no value
            }

            MetadataNode value = nodes.iterator().next();

            final MetadataNodeSpecification node = new MetadataNodeSpecification(value.get(NAME));
            populate(node, value);

            return node;
        }

        MetadataPath getPath()
        {
            return fPath;
        }

        /**
         * Skips path children whose value lacks the type separator, and builds each child path by
         * appending the decoded element to this job's path. For the value "a:type:label" under the
         * empty path, the new path holds one element of type label at location a.
         */
        Collection<ProcessJob> generateChildJobs()
        {
            final Collection<MetadataNode> children = getNodes(PATH);
            final Collection<ProcessJob> jobs = new ArrayList<ProcessJob>();

            for(MetadataNode value : children)
            {
                String data = value.get(VALUE);

                if(!data.contains(TYPE_SEP)) continue;

                PathElement element = decode(data);

                final MetadataPath newPath = new MetadataPathBuilder().add(fPath).add(element.getType(), element.getLocation()).build();
                jobs.add(new ProcessJob(newPath, value));
            }

            return jobs;
        }

        @SuppressWarnings("unchecked")
        private Collection<MetadataNode> getNodes(String nodeType)
        {
            return MetadataDecompressor.getNodes(fNode, nodeType);
        }
    }

    /**
     * Fills parent from value without recursion. Each job copies the compressed node's "entry"
     * children onto the spec node as key/value attributes. It then creates one child per nested
     * "node" child, named from that child's name attribute, and queues the pair.
     */
    private void populate(MetadataNodeSpecification parent, MetadataNode value) throws ProjectException
    {
        final Deque<NodeConstructionJob> jobQ = new ArrayDeque<NodeConstructionJob>();

        jobQ.push(new NodeConstructionJob(parent, value));

        while(!jobQ.isEmpty())
        {
            final NodeConstructionJob job = jobQ.pop();
            final MetadataNode compressed = job.getCompressedNode();
            final MetadataNode spec = job.getSpecificationNode();

            Collection<MetadataNode> attributes = getNodes(compressed, ENTRY);

            for (MetadataNode current : attributes)
            {
                spec.put(current.get(KEY), current.get(VALUE));
            }

            jobQ.addAll(ListTransformer.transform(getNodes(compressed, NODE), new SafeTransformer<MetadataNode, NodeConstructionJob>()
            {
                @Override
                public NodeConstructionJob transform(MetadataNode metadataNode)
                {
                    // The child takes its name from the compressed node's name attribute, which is
                    // where MetadataCompressor stored the original node name.
                    final MetadataNode child = spec.createChildNode(metadataNode.get(NAME));

                    return new NodeConstructionJob(child, metadataNode);
                }
            }));
        }
    }

    private static class NodeConstructionJob
    {
        private final MetadataNode fNodeSpecification;
        private final MetadataNode fCompressedNode;

        private NodeConstructionJob(MetadataNode nodeSpecification, MetadataNode compressedNode)
        {
            fNodeSpecification = nodeSpecification;
            fCompressedNode = compressedNode;
        }

        private MetadataNode getSpecificationNode()
        {
            return fNodeSpecification;
        }

        private MetadataNode getCompressedNode()
        {
            return fCompressedNode;
        }
    }

    /**
     * Maps each child to itself when its name equals typeToExtract and to null otherwise.
     */
    @SuppressWarnings("unchecked")
    private static Collection<MetadataNode> getNodes(MetadataNode root, final String typeToExtract)
    {
        return ListTransformer.transform(root.getChildNodes(), new SafeTransformer<MetadataNode, MetadataNode>()
        {
            @Override
            public MetadataNode transform(MetadataNode metadataNode)
            {
                return metadataNode.getName().equals(typeToExtract) ? metadataNode : null;
            }
        });
    }

    /**
     * Splits at the first occurrence of the separator: the text before it is the location and the
     * text after it is the type, so "a:type:label" gives location a and type label. Callers must
     * check that the separator is present, because with indexOf returning -1 the substring call
     * would throw.
     */
    private static PathElement decode(String data)
    {
        int splitIndex = data.indexOf(TYPE_SEP);
        String location = data.substring(0, splitIndex);
        String type = data.substring(splitIndex + TYPE_SEP.length());

        return new ImmutablePathElement(type, location);
    }
}
