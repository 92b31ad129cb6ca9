/*
 * Keeps all project metadata in one XML file, loaded lazily into a cached DOM document and saved
 * in full after each change made by set, move, remove and ensurePathsAreDefined. A metadata path
 * maps to nested elements, one per path element, whose tag is the element's type and whose
 * Location attribute is its location; a record is stored in an Info child of the deepest element.
 * Reads go through loadXmlDocIfRequired, getXMLNodeForPath and getMetadataForNode. Writes build
 * missing levels with ensurePathExists, edit the tree, then call writeXMLDoc, which fires the
 * registered listeners before and after saving. The same lock serves as read and write lock, and
 * refresh drops the cached document so the next call reloads it from disk.
 */
package com.mathworks.toolbox.slproject.project.metadata.monolithic;

import com.mathworks.cmlink.util.system.InvalidXMLFileException;
import com.mathworks.cmlink.util.system.XMLUtil;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.metadata.ImmutableMetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.ImmutablePathElement;
import com.mathworks.toolbox.slproject.project.metadata.MetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeXml;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataXMLUtil;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Declares that calls are expected off the event dispatch thread, since most methods may read or
 * write the file.
 */
@ThreadCheck(access=NotEDT.class)
public class MonolithicMetadataManager implements MetadataManager {
	private final File fProjectMetadataFile;
    private final File fProjectDefinitionDirectory;
    /**
     * Null means not loaded yet, dropped by refresh, or discarded after a failed save; the next
     * call to loadXmlDocIfRequired reloads it from disk.
     */
    private volatile Document fXmlDoc;
    /**
     * Holds only the definition directory; addIgnorableFileNames adds nothing to it.
     */
    private final Collection<File> fFilesToIgnore;
    private final FileChangeRequestDispatcher fFileChangeRequestDispatcher;
    private static final String PROJECT_INFO_NODE_NAME = "Info";
    private static final String PATH_ATTRIBUTE= "Location";
    public static final String METADATA_ID = "monolithic";
    public static final String METADATA_FIELD = "MetadataType";
    private static final String ROOT_NODE_NAME = "project";
    /**
     * Returned as both the read and the write lock, so two readers also exclude each other.
     */
    private final Lock fLock = new ReentrantLock();
    
    public MonolithicMetadataManager(File projectMetadataFile) {
        this(new ProjectMetadataLocation(projectMetadataFile));
    }

    /**
     * The dispatcher is bound to the core metadata file, and the definition directory is
     * registered as a directory to ignore.
     */
    public MonolithicMetadataManager(MetadataLocation projectMetadataLocation) {
        fProjectMetadataFile = projectMetadataLocation.getCoreFile();
        fProjectDefinitionDirectory = projectMetadataLocation.getDirectory();
        fFilesToIgnore = new HashSet<File>();
        fFilesToIgnore.add(fProjectDefinitionDirectory);
        fFileChangeRequestDispatcher = new FileChangeRequestDispatcher(fProjectMetadataFile);
    }
    
    @Override
    public Lock getReadLock() {
        return fLock;
    }

    @Override
    public Lock getWriteLock() {
        return fLock;
    }
    
    public File getMetadataFile() {
    	return fProjectMetadataFile;
    }

    /**
     * Loads only when no document is cached. When the file is missing, a new one is created and
     * saved first, and it is then read back from disk like any other file. A parse failure becomes
     * a CoreProjectException naming the file.
     */
    private void loadXmlDocIfRequired() throws ProjectException {
        if (fXmlDoc == null) {
        	try {
        		createMetadataFileIfItDoesNotExists();
        		fXmlDoc = MetadataXMLUtil.load(fProjectMetadataFile);
        	} catch (InvalidXMLFileException e) {
        		throw new CoreProjectException("exception.metadata.monolithic.projectMetadata.invalid", fProjectMetadataFile, e);
            }
        }
    }
    
    /**
     * Builds a document holding only a project root element with MetadataType set to monolithic,
     * then saves it; if that save fails, writeXMLDoc clears the cache and the exception
     * propagates.
     */
    private void createMetadataFileIfItDoesNotExists() throws ProjectException {
    	if(fProjectMetadataFile.exists()) {
    		return;
    	}
    	
    	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    	try {
    		fXmlDoc = documentBuilderFactory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
        	throw new CoreProjectException("exception.metadata.monolithic.ProjectDefDir.CantCreate", e);
        }
        Element projectNode = fXmlDoc.createElement(ROOT_NODE_NAME);
        projectNode.setAttribute(METADATA_FIELD, METADATA_ID);
        fXmlDoc.appendChild(projectNode);
        writeXMLDoc();
    }

    /**
     * Callers change fXmlDoc before calling this, so the reset also throws away those unsaved
     * edits.
     */
    private void writeXMLDoc() throws ProjectException {
    	try {
    		writeXMLDocUnguarded();
    	} catch (ProjectException e) {
    		fXmlDoc = null; // Really bad - we'll have memory see different state from disk. We'll have to reload from disk. 
    		throw e; // Still bad, but better than being in an unknown state. 
    	} 
    }
    
    /**
     * The order is pre-write hook, create missing parent directories, save the whole document,
     * post-write hook; if a step throws, the post-write hook does not run. It doesn't load the
     * document and doesn't clear the cache on failure.
     */
    public void writeXMLDocUnguarded() throws ProjectException {
        fFileChangeRequestDispatcher.firePreWriteHook();
        final File parentFile = fProjectMetadataFile.getParentFile();
        if(!parentFile.exists() && !parentFile.mkdirs()) {
            throw new CoreProjectException("exception.file.dir.cantCreate", parentFile);
        }
        try {
            XMLUtil.xmlDocSaver(fProjectMetadataFile, fXmlDoc);
        } catch (IOException e) {
            throw new CoreProjectException("exception.metadata.monolithic.projectMetadata.cantWrite", fProjectMetadataFile, e);
        }
        fFileChangeRequestDispatcher.firePostWriteHook();
    }

    @Override
    public MetadataNode get(MetadataPath path) throws ProjectException {
        loadXmlDocIfRequired();
        final Node projectNode = getXMLNodeForPath(path);
        return getMetadataForNode(projectNode);
    }
    
    @Override
    public boolean isDataDefinedAtPath(MetadataPath path) throws ProjectException {
    	loadXmlDocIfRequired();
        try {
            get(path);
            return true;
        } catch (ProjectException e) {
            return false;
        }
    }
    
    /**
     * Starts at the root and matches one child per path element by tag and Location. An empty path
     * returns the root, and the first missing level throws with the displayed path.
     */
    private Node getXMLNodeForPath(MetadataPath path) throws ProjectException {
    	Node currentLevel = getRoot();
    	for (PathElement pathElement : path.getPath()) {
            currentLevel = DomSearcher.getNamedChild(currentLevel, pathElement.getType(), PATH_ATTRIBUTE, pathElement.getLocation());
            if (currentLevel == null) {
                throw new CoreProjectException("exception.metadata.monolithic.path.missing", path.display());
            }
        }
        return currentLevel;
    }

    @Override
    public void set(Map<MetadataPath, MetadataNode> locationsToMetadata) throws ProjectException {
        if (locationsToMetadata.isEmpty()) {
            return;
        }
        loadXmlDocIfRequired();
        for (Map.Entry<MetadataPath, MetadataNode> currentEntry : locationsToMetadata.entrySet()) {
            final MetadataNode metadataRecord = currentEntry.getValue();
            final MetadataPath metadataPathLocation = currentEntry.getKey();
            final Node endNodeInTree = ensurePathExists(metadataPathLocation);
            createFileMetadataAtSpecifiedDomNode(endNodeInTree, metadataRecord);
        }
        writeXMLDoc();
    }


    @Override
    public void move(MetadataPath from, MetadataPath to, FileMover stateTreeFiles) throws ProjectException {
    	loadXmlDocIfRequired();
        final Node nodeToMove = detachNode(from);

        final NodeList childNodes = nodeToMove.getChildNodes();
        final Element destinationNode = fXmlDoc.createElement(to.getLeaf().getType());
        destinationNode.setAttribute(PATH_ATTRIBUTE, to.getLeaf().getLocation());

        // nodeLength is read before the loop because appendChild removes each child from the live
        // child list. With three children, each pass takes item(0) as the list shrinks from three
        // to two, one, then none.
        int destinationIndex = 0;
        final int nodeLength = childNodes.getLength();
        for (int i = 0; i < nodeLength; ++i) {
            final Node child = childNodes.item(destinationIndex);
            if (child == null) {
                ++destinationIndex;
            } else {
                destinationNode.appendChild(child);
            }
        }

        final Node toParentNode = ensurePathExists(to.getParent());
        toParentNode.appendChild(destinationNode);
        writeXMLDoc();
    }

    @Override
    public void remove(Collection<MetadataPath> locationsToRemove) throws ProjectException {
        loadXmlDocIfRequired();
        for (MetadataPath metadataPathLocation : locationsToRemove) {
            if (isPathDefined(metadataPathLocation)) {
                detachNode(metadataPathLocation);
            }
        }
        writeXMLDoc();
    }

    @Override
    public void refresh(){
    	fXmlDoc = null; // refresh the model when needed.
    }

    @Override
    public boolean isPathDefined(MetadataPath projectPath) throws ProjectException {
    	loadXmlDocIfRequired();
        try {
            getXMLNodeForPath(projectPath);
            return true;
        } catch (ProjectException e) {
            return false;
        }
    }

    @Override
    public void ensurePathsAreDefined(Collection<MetadataPath> paths) throws ProjectException {
    	loadXmlDocIfRequired();
        for (MetadataPath path : paths) {
            ensurePathExists(path);
        }
        writeXMLDoc();
    }

    /**
     * Throws if the path is missing. The element comes back with its subtree intact, which is what
     * lets move reuse its children.
     */
    private Element detachNode(MetadataPath locationToRemove) throws ProjectException {
        final Node indirectParent = getXMLNodeForPath(locationToRemove);
        indirectParent.getParentNode().removeChild(indirectParent);
        return (Element) indirectParent;
    }

    /**
     * Any existing Info children are removed first, so each path ends with exactly one Info
     * element, filled by copying the given record through an XML-backed node.
     */
    private void createFileMetadataAtSpecifiedDomNode(Node endLocation, MetadataNode node) throws ProjectException {
        removeAllInfoNodes(endLocation);
        final Element infoElement = fXmlDoc.createElement(PROJECT_INFO_NODE_NAME);
        endLocation.appendChild(infoElement);
        final MetadataNode xmlMetadata = new MetadataNodeXml(infoElement);
        xmlMetadata.copy(node);
    }
    
    private static void removeAllInfoNodes(Node node) {
        for (Node child : DomSearcher.getAllChildNodesWithTag(node, PROJECT_INFO_NODE_NAME)) {
            node.removeChild(child);
        }
    }

    private Node getRoot() {
        return fXmlDoc.getDocumentElement();
    }

    /**
     * Works like getXMLNodeForPath but creates levels instead of throwing, and returns the deepest
     * node (the root for an empty path). For a/b/c where only a exists, a is found, then b is
     * created under a and c under the new b.
     */
    private Node ensurePathExists(MetadataPath path) {
        boolean pathExists = true;
        Node currentLevel = getRoot();
        for (PathElement pathElement :  path.getPath()) {
            Node childNode = getChildNode(currentLevel, pathElement);
            // once one level is missing, every deeper level is created as well
            if (!(pathExists &= (childNode != null))) {
                final Element pathElementAsElement = fXmlDoc.createElement(pathElement.getType());
                pathElementAsElement.setAttribute(PATH_ATTRIBUTE, pathElement.getLocation());
                currentLevel.appendChild(pathElementAsElement);
                childNode = pathElementAsElement;
            }
            currentLevel = childNode;
        }
        return currentLevel;
    }
    
    private static Node getChildNode(Node parent,PathElement pathElement) {
        return DomSearcher.getNamedChild(parent, pathElement.getType(), PATH_ATTRIBUTE, pathElement.getLocation());
    }

    @Override
    public Collection<MetadataPath> getChildLocations(MetadataPath path) throws ProjectException {
        loadXmlDocIfRequired();
        NodeMatcher nodeMatcher = new NodeMatcher() {
            @Override
            public boolean match(Node node) {
                // Text nodes have no attributes and Info elements have no Location, so only path
                // elements count as children.
                return node.getAttributes() != null && getLocationForNode(node) != null;
            }
        };
        Collection<Node> childNodes =  DomSearcher.getAllChildNodesWithCondition(getXMLNodeForPath(path), nodeMatcher);
        Collection<MetadataPath> results = new ArrayList<MetadataPath>();
        for (Node childNode : childNodes) {
            String location = getLocationForNode(childNode);
            String type = getTypeForNode(childNode);
            Collection<PathElement> childPathelements = path.getPath();
            childPathelements.add(new ImmutablePathElement(type, location));
            results.add(new ImmutableMetadataPath(childPathelements));
        }
        return results;
    }

    private static String getLocationForNode(Node node) {
        return getAttribute(node, PATH_ATTRIBUTE);
    }

    /**
     * Returns null when the attribute is absent.
     */
    private static String getAttribute(Node node, String attributeName) {
        final Node attribute = node.getAttributes().getNamedItem(attributeName);
        if (attribute == null) {
            return null;
        } else {
            return attribute.getNodeValue();
        }
    }

    private static String getTypeForNode(Node node) {
        return node.getNodeName();
    }

    @Override
    public void register(FileChangeRequestListener listener) {
        fFileChangeRequestDispatcher.add(listener);
    }

    @Override
    public void unRegister(FileChangeRequestListener listener) {
        fFileChangeRequestDispatcher.remove(listener);
    }

    /**
     * The record is copied into a MetadataNodeSpecification named after it, so the caller gets
     * that node rather than the XML-backed one.
     */
    private MetadataNode getMetadataForNode(Node node) throws ProjectException {
        final Node infoNode = getNodesInfoNode(node);
        if (infoNode == null) {
            throw new CoreProjectException("exception.metadata.monolithic.projectMetadata.missingMetadata");
        }
        final MetadataNode xmlRecord = new MetadataNodeXml((Element) infoNode);
        final MetadataNode specBasedNode = new MetadataNodeSpecification(xmlRecord.getName());
        specBasedNode.copy(xmlRecord);
        return specBasedNode;
    }

    /**
     * Returns the first child named Info; if there is none, it throws an invalid-metadata
     * exception naming the file.
     */
    private Node getNodesInfoNode(Node node) throws ProjectException {
        final NodeList children = node.getChildNodes();
        for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
            final Node child = children.item(childIndex);
            if (child.getNodeName().equals(PROJECT_INFO_NODE_NAME)) {
                return child;
            }
        }
        throw new CoreProjectException("exception.metadata.monolithic.projectMetadata.invalid", fProjectMetadataFile);
    }

    @Override
    public Collection<File> getDirectoriesToIgnore() {
        return new HashSet<File>(fFilesToIgnore);
    }

    @Override
    public void addIgnorableFileNames(Collection<String> pathsToIgnore) {
    }

    @Override
    public Collection<File> getAllMetadataFiles() {
    	return collectionize(fProjectDefinitionDirectory,fProjectMetadataFile);
    }
    
    @Override
    public Collection<File> getAssociatedMetadata(MetadataPath path) {
    	return collectionize(fProjectMetadataFile);
    }
    
    private static Collection<File> collectionize(File... files) {
	    Collection<File> result = new ArrayList<File>();
	    Collections.addAll(result, files);
	    return result;
	}

	@Override
	public String getName() {
		return SlProjectResources.getString("metadata.type.monolithic");
	}
}
