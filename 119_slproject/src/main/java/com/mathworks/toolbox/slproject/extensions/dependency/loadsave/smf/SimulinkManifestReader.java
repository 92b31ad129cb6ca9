/*
 * Parses an exported dependency manifest XML stream into a dependency graph, wrapped in a graph
 * container with the analysis time stamp attached. read loads the DOM, then takes the time stamp,
 * adds every file named under FileState elements, and then adds the references listed under each
 * MDLDepSet element. File names marked relative to the project root are resolved against the root
 * folder given at construction, and all other names are kept as written. XML load failures and
 * date parse failures both reach the caller as IOException.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.smf;

import static com.mathworks.toolbox.slproject.extensions.dependency.loadsave.smf.SimulinkManifestConstants.*;

import com.mathworks.cmlink.util.system.InvalidXMLFileException;
import com.mathworks.cmlink.util.system.XMLUtil;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.SerializerUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.TimeStampData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Loads dependency graph from a Simulink Dependency Viewer export file (*.smf).
 * 
 *
 */
class SimulinkManifestReader implements GraphSerializer.Reader {

    /**
     * Folder against which names tagged RelativeTo="projectroot" are resolved, shared by every
     * read on this instance.
     */
    private final File fProjectRoot;
    
    /**
     * Constructs a new deserializer for the given Simulink-format manifest file.
     * 
     * @param projectRoot
     *      the project root folder
     */
    SimulinkManifestReader(File projectRoot) {
        fProjectRoot = projectRoot;
    }

    public GraphContainer read(InputStream input) throws IOException {
        try {
            // The whole stream becomes a DOM, so the later steps can search it by tag name.
            Document document = XMLUtil.xmlDocLoader(new InputSource(input));
            
            Date timeStamp = readTimeStamp(document);
            
            DependencyGraphBuilder builder = new DependencyGraphBuilder();
            readFiles(document, builder);
            // Files are read before references, and both feed the same builder, which produces the
            // graph only after everything has been added.
            readReferences(document, builder);

            DependencyGraph dependencyGraph = builder.build();
            
            return new SimpleGraphContainer(dependencyGraph).addData(new TimeStampData(timeStamp));
            
        } catch (InvalidXMLFileException e) {
            // Both XML load failures and malformed AnalysisDate text are wrapped as IOException,
            // the only checked exception the method declares.
            throw new IOException(e);
            
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    //
    //  Read the global time stamp
    //

    private static Date readTimeStamp(Document document) throws ParseException {
        
        // The search covers the whole document, and only the first AnalysisDate element found is
        // used.
        NodeList nodeList = document.getElementsByTagName(ANALYSIS_DATE);
        
        // It is possible for this element to be missing
        if (nodeList.getLength() == 0) {
            // A document without an AnalysisDate gets the time of reading, so the container always
            // carries a time stamp.
            return new Date();  // Use current date for now perhaps?
        }
        
        Node node = nodeList.item(0);
        String analysisDate = node.getTextContent();
        
        // Pattern is e.g. 19-Mar-2010 10:52:00
        DateFormat format = new SimpleDateFormat(ANALYSIS_DATE_FORMAT, Locale.US);
        // Throws ParseException when the start of the text does not fit the pattern.
        return format.parse(analysisDate);
    }
    
    //
    //  Read the file nodes
    //

    private void readFiles(Document document, DependencyGraphBuilder builder) throws IOException {
        // Every FileState element anywhere in the document contributes. Each of its FileName
        // children becomes one file, so two children add two files and none adds nothing.
        NodeList nodeList = document.getElementsByTagName(FILE_STATE);
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node fileNode = nodeList.item(i);
            
            for (Node fileNameNode : getNamedNodes(fileNode, FILE_NAME)) {
                builder.addFile(readFileName(fileNameNode));
            }
            
            // Other file states are ignored
        }
    }

    //
    //  Read the reference nodes
    //
    
    private void readReferences(Document document, DependencyGraphBuilder builder) throws IOException {
        // Each MDLDepSet names one referring file in its FileName child and lists that file's
        // outgoing references under AllReferences.
        NodeList nodeList = document.getElementsByTagName(MDL_DEP_SET);
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node referencesNode = nodeList.item(i);
                
            // The referring name is resolved once and used as the source of every dependency in
            // this set.
            String refering = readFileName(getNamedNode(referencesNode, FILE_NAME));
            Node allReferencesSet = getNamedNode(referencesNode, ALL_REFERENCES);

            // Each reference set has attributes and contains one child per reference
            for (Node reference : getNamedNodes(allReferencesSet, FILE_REFERENCE)) {

                // Example (line wraps added)

                // <FileReference ReferenceFound="1" ReferenceExists="0" ReferenceAccessed="0">
                //   <FileName RelativeTo="projectroot" Identifier="1">demo_cmodel_interface.mat.mdl</FileName>
                //   <ReferenceLocation Type="Model" Identifier="1">Model Workspace InitFcn callback</ReferenceLocation>
                //   <ReferenceType Id="1" SubTypeId="1">MATLAB(R) file</ReferenceType>
                // </FileReference>

                String refered = readFileName(getNamedNode(reference, FILE_NAME));
                
                // Location and type texts pass through verbatim, e.g. "Model Workspace InitFcn
                // callback" and "MATLAB(R) file" in the example above.
                String location = getNamedNode(reference, REFERENCE_LOCATION).getTextContent();
                String type = getNamedNode(reference, REFERENCE_TYPE).getTextContent();
                
                builder.addDependency(refering, refered, location, type);
            }
        }
    }
    
    // SLDD refers to either project root or absolute paths (which are allowed outside the project)
    private String readFileName(Node node) {
        String path = node.getTextContent();
        
        NamedNodeMap attrMap = node.getAttributes();
        // The RelativeTo attribute selects the resolution, and any value other than projectroot
        // leaves the text unchanged, as for absolute paths.
        Node nodeResolution = attrMap.getNamedItem(RELATIVE_TO);
        String resolution = nodeResolution.getNodeValue();

        if (resolution.equals(PROJECT_ROOT)) {
            // The stored text is converted by deserializeFilePath and then joined below the root,
            // e.g. root /work/proj with models/a.mdl gives /work/proj/models/a.mdl.
            path = new File(fProjectRoot, SerializerUtils.deserializeFilePath(path)).getPath();
        }
        
        return path;
    }
    
    //
    //  Utility methods for dealing with the XML API
    //
    
    private static Node getNamedNode(Node parent, String name) {
        // Only direct children are examined. It returns the first child whose node name matches
        // exactly, or null when none does.
        NodeList childNodes = parent.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child =  childNodes.item(i);
            if (child.getNodeName().equals(name)) {
                return child;
            }
        }
        
        return null;
    }
    
    /**
     * Uses the same direct-child match as getNamedNode but collects every match in document order.
     * No match gives an empty list, so the callers' loops do nothing.
     */
    private static Collection<Node> getNamedNodes(Node parent, String name) {
        Collection<Node> nodes = new LinkedList<Node>();
        
        NodeList childNodes = parent.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child =  childNodes.item(i);
            if (child.getNodeName().equals(name)) {
                nodes.add(child);
            }
        }
        
        return nodes;
    }

}
