package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.model.VarEnumData;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides the PropertyInfo data for profiles, project components and schedulers,
 * read from the cluster profiles xml file and the profile resource bundles.
 */
public class PropertyInfoProvider {

    // file name and node names.
    private static final String FILENAME = "/com/mathworks/toolbox/distcomp/ui/resources/clusterprofiles.xml";
    private static final String PROFILE_NODE = "Profile";
    private static final String PROJECT_COMPONENT_NODE = "ProjectComponent";
    private static final String SCHEDULER_COMPONENTS_NODE = "SchedulerComponents";
    private static final String SCHEDULER_COMPONENT_NODE = "SchedulerComponent";
    private static final String ENUM_VALUE_NODE = "StringEnumValue";
    private static final String VARENUM_VALUE_PROVIDER_NODE = "ValueProvider";
    private static final String VARENUM_SUBTEXT_NODE = "Subtext";
    private static final String NAME_NODE = "Name";
    private static final String SCHEDULER_TYPE_NODE = "Type";
    private static final String PROPERTIES_NODE = "Properties";
    private static final String PROPERTY_NODE = "Property";
    private static final String CONSTRAINT_NODE = "Constraint";
    
    private static final ResourceBundle sRes
            = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    private static final ResourceBundle sRes_NoTranslation
            = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");
    
    private static final String PRIORITY_INDEX_KEY = "PriorityIndex";
    private static final String DESCRIPTION_KEY = "Description";
    private static final String DEFAULT_VALUE_KEY = "DefaultValue";
    private static final String SECTION_KEY = "Section";
    private static final String CONFIGURABLE_KEY = "Configurable";
    private static final String HIDDEN_KEY = "Hidden";
    private static final String NO_HEADING_SECTION = "NoHeading";
    
    // Default values
    private static final boolean DEFAULT_CONFIGURABLE = true;
    private static final boolean DEFAULT_HIDDEN = false;
    private static final String DEFAULT_DESCRIPTION = null;
    private static final String DEFAULT_DEFAULT_STRING = null;
    private static final int DEFAULT_PRIORITY_INDEX = Integer.MAX_VALUE;
    
    /**
     * Class that will provide the functionality for extracting propertInfo data
     */
    private PropertyInfoProvider() {
        // A parse failure gives a null root; each update step below then logs its own failure
        // instead of throwing, so the remaining steps still run.
        Node rootNode = XmlParser.openXMLFile(getClass().getResourceAsStream(FILENAME));
        updateProfilePropertyInfoList(rootNode);
        updateProjectPropertyInfoList(rootNode);
        updateSchedulerPropertyInfoMap(rootNode);
        // This entry is built here, not read from the xml. Its priority index of -1 differs from
        // the Integer.MAX_VALUE default used for properties that have no index entry.
        fDefaultProfilePropertyInfo = new PropertyInfo("DefaultProfile",
                "",
                new Constraint(Constraint.PCTConstraint.NONEMPTYSTRING, null),
                "",
                "",
                -1,
                true,
                true);
    }
    
    
    // List of PropertyInfo objects
    private List<PropertyInfo> fProfilePropertyInfoList;
    private List<PropertyInfo> fProjectComponentPropertyInfoList;
    /**
     * Keyed by the scheduler Type value. A LinkedHashMap keeps the file order of the scheduler
     * components.
     */
    private Map<String, List<PropertyInfo>> fSchedulerComponentPropertyInfoListMap;
    
    private PropertyInfo fDefaultProfilePropertyInfo;
    
    /**
     * @return the list containing propertyInfo objects for profile properties
     * This returns the base properties, i.e. / no properties belonging to scheduler types.
     * There is another method for returning the properties for specific schedulers.
     */
    public List<PropertyInfo> getProfilePropertyInfoList() {
        // Stays unset if parsing the Profile section failed.
        return Collections.unmodifiableList(fProfilePropertyInfoList);
    }
    
    /**
     * @return the list containing propertyInfo objects for project component properties
     */
    public List<PropertyInfo> getProjectPropertyInfoList() {
        return Collections.unmodifiableList(fProjectComponentPropertyInfoList);
    }
    
    // Returns the property info list for the given scheduler type, or null if the type is unknown
    public List<PropertyInfo> getSchedulerPropertyInfoList(String schedulerType) {
        return fSchedulerComponentPropertyInfoListMap.get(schedulerType);
    }
    
    public List<String> getSchedulerTypes() {
        // Copies the keys into a fixed-size list in file order, so later changes to the map do not
        // show through.
        return Arrays.asList(fSchedulerComponentPropertyInfoListMap.keySet().toArray(
                new String[fSchedulerComponentPropertyInfoListMap.keySet().size()]));
    }
    
    public PropertyInfo getDefaultProfilePropertyInfo() {
        return fDefaultProfilePropertyInfo;
    }
    
    /**
     * Given the root node, this parses out the part of the xml containing Profile properties
     * and stores the resulting list of PropertyInfo objects.
     * @param rootNode
     */
    private void updateProfilePropertyInfoList(Node rootNode) {
        // Any failure, including a missing Profile or Properties element, is logged and leaves the
        // list unassigned.
        try {
            Node profileNode = XmlParser.getFirstChildWithNodes(rootNode, PROFILE_NODE);
            this.fProfilePropertyInfoList = createComponentPropertiesListAtNode(profileNode, PROFILE_NODE);
        } catch (final Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the profile info list.", e);
        }
    }
    
    
    /**
     * Given the root node, this parses out the part of the xml containing ProjectComponent properties
     * and stores the resulting list of PropertyInfo objects.
     * @param rootNode
     */
    private void updateProjectPropertyInfoList(Node rootNode) {
        try {
            
            Node projectComponentNode = XmlParser.getFirstChildWithNodes(rootNode, PROJECT_COMPONENT_NODE);
            this.fProjectComponentPropertyInfoList = createComponentPropertiesListAtNode(projectComponentNode, PROJECT_COMPONENT_NODE);
        } catch (final Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the project component info list.", e);
        }
    }
    
    
    private void updateSchedulerPropertyInfoMap(Node rootNode) {
        // Created before the loop, so the map always exists. A failure partway keeps the
        // schedulers already added.
        this.fSchedulerComponentPropertyInfoListMap = new LinkedHashMap<>();
        try {
            Node schedulerComponentsNode = XmlParser.getFirstChildWithNodes(rootNode, SCHEDULER_COMPONENTS_NODE);
            final NodeList schedulers = schedulerComponentsNode.getChildNodes();
            
            for (int i = 0; i < schedulers.getLength(); i++) {
                Node schedulerEntry = schedulers.item(i);
                if (schedulerEntry.getNodeName().equals(SCHEDULER_COMPONENT_NODE)) {
                    // A missing Type yields "". A repeated Type replaces the earlier list but
                    // keeps its first position in the map.
                    String schedulerType = XmlParser.getValue(schedulerEntry, SCHEDULER_TYPE_NODE);
                    // The Type value is also the resource key prefix for that scheduler's
                    // properties.
                    List<PropertyInfo> solverProperties = createComponentPropertiesListAtNode(schedulerEntry, schedulerType);
                    this.fSchedulerComponentPropertyInfoListMap.put(schedulerType, solverProperties);
                }
            }
        } catch (final Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the scheduler component info list.", e);
        }
    }
    
    
    /**
     * Creates a list of Property objects given a Node containing the properties.
     * @return List<PropertyInfo> properties list
     */
    private static List<PropertyInfo> createComponentPropertiesListAtNode(Node componentNode, String componentName) {
        List<PropertyInfo> properyList = new ArrayList<>();
        // If there is no Properties element, this is null and the next line throws. That exception
        // goes to the caller's catch, so the whole component yields no list.
        Node propertiesNode = XmlParser.getFirstChildWithNodes(componentNode, PROPERTIES_NODE);
        final NodeList propertyNodes = propertiesNode.getChildNodes();
        
        for (int i = 0; i < propertyNodes.getLength(); i++) {
            Node currentNode = propertyNodes.item(i);
            // Only Property elements count. Whitespace text nodes and other siblings are skipped,
            // and the file order is kept.
            if (currentNode.getNodeName().equals(PROPERTY_NODE)) {
                String name = XmlParser.getValue(currentNode, NAME_NODE);
                // Keys in the resource bundles are of the format <componentName>.<propertyName>.<key>.
                String resKey = componentName + "." + name;
                String description = readDescriptionKey(resKey);
                String defaultString = readDefaultStringKey(resKey);
                // An unknown or missing Constraint value throws here and fails the whole component
                // list.
                Constraint constraint = getConstraint(currentNode);
                int priorityIndex = readPriorityIndexKey(resKey);
                String section = readSectionKey(resKey);
                boolean configurable = readConfigurableKey(resKey);
                boolean hidden = readHiddenKey(resKey);
                PropertyInfo propertyInfo = new PropertyInfo(name,
                        description,
                        constraint,
                        defaultString,
                        section,
                        priorityIndex,
                        configurable,
                        hidden);
                properyList.add(propertyInfo);
            }
        }
        return properyList;
    }
    
    /**
     * Reads out the special properties needs to know whether a specific property
     * is hidden. This reads a specific entry in the
     * <code>RES_profile_notranslation.properties</code> bundle.
     * 
     * @param prefix The prefix to use for the key.
     * @return <code>true</code> if the property is hidden, or <code>
     * false</code> if not.
     */
    private static boolean readHiddenKey(final String prefix) {
        final String key = prefix + "." + HIDDEN_KEY;
        // Anything other than a case-insensitive "true" parses to false, so a misspelled value
        // reads as not hidden.
        return sRes_NoTranslation.containsKey(key)
                ? Boolean.parseBoolean(sRes_NoTranslation.getString(key))
                : DEFAULT_HIDDEN;
    }
     
    /* Reads out the special property needs to know whether a specific property
     * is configurable. If missing, defaults to being configurable.
     * This reads a specific entry in the 
     * <code>RES_profile_notranslation.properties</code> bundle.
     * 
     * @param prefix The prefix to use for the key.
     * @return <code>true</code> if the property is configurable, or <code>
     * false</code> if not.
     */
    private static boolean readConfigurableKey(final String prefix) {
        final String key = prefix + "." + CONFIGURABLE_KEY;
        // A missing key gives true, but any value other than "true" gives false. A misspelled
        // entry therefore turns configurability off.
        return sRes_NoTranslation.containsKey(key)
                ? Boolean.parseBoolean(sRes_NoTranslation.getString(key))
                : DEFAULT_CONFIGURABLE;
    }
    
    /* Reads out the special property needs to know whether a specific property
     * belongs to a heading section. If missing, defaults to not having a 
     * heading section.
     * This reads a specific entry in the 
     * <code>RES_profile_notranslation.properties</code> bundle.
     * 
     * @param prefix The prefix to use for the key.
     * @return the header section, or NO_HEADING_SECTION if none is found
     */
    private static String readSectionKey(final String prefix) {
        final String key = prefix + "." + SECTION_KEY;
        return sRes_NoTranslation.containsKey(key)
                ? sRes_NoTranslation.getString(key)
                : NO_HEADING_SECTION;
    }
    
    /* Reads out the special property priorityIndex needs to know the 
     * corresponding properties position in the table. If missing, defaults to 
     * Integer.MAX_VALUE.
     * This reads a specific entry in the 
     * <code>RES_profile_notranslation.properties</code> bundle.
     * 
     * @param prefix The prefix to use for the key.
     * @return the priorityIndex of the property.
     */
    private static int readPriorityIndexKey(final String prefix) {
        final String key = prefix + "." + PRIORITY_INDEX_KEY;
        return sRes_NoTranslation.containsKey(key)
                ? Integer.parseInt(sRes_NoTranslation.getString(key))
                : DEFAULT_PRIORITY_INDEX;
    }
      
    private static Constraint getConstraint(Node node) {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale. A missing
        // Constraint gives "", which valueOf rejects.
        Constraint.PCTConstraint cType = Constraint.PCTConstraint.valueOf(XmlParser.getValue(node, CONSTRAINT_NODE).toUpperCase(Locale.ENGLISH));
        final Constraint result;
        switch (cType) {
            case ENUM:
                // Long form constraint, get enum strings in order
                List<String> enumString = new ArrayList<>();
                List<Node> enumNodes = XmlParser.getNodes(node, ENUM_VALUE_NODE);
                for (Node enumNode : enumNodes) {
                    // Takes the text of each StringEnumValue in document order. An empty element
                    // has no child and throws here.
                    enumString.add(enumNode.getChildNodes().item(0).getNodeValue());
                }
                result = new Constraint(cType, enumString);
                break;
            case VARENUM:
                // Enumeration with a provider method
                // Get a list of values for a variable enumeration
                List<Node> valueProviders = XmlParser.getNodes(node, VARENUM_VALUE_PROVIDER_NODE);
                // Only checked when assertions are enabled. Otherwise the first provider is used,
                // and having none throws at get(0).
                assert (valueProviders.size() == 1) : "Only one ValueProvider should be specified.";
                // Retrieve the optional subtext
                List<Node> subText = XmlParser.getNodes(node, VARENUM_SUBTEXT_NODE);
                List<String> subTextStrings = new ArrayList<>(subText.size());
                for (Node subTextNode : subText) {
                    // Subtext entries are optional and kept in document order. An empty list is
                    // passed when there are none.
                    subTextStrings.add(subTextNode.getChildNodes().item(0).getNodeValue());
                }
                VarEnumData dataHolder = new VarEnumData(valueProviders.get(0).getChildNodes().item(0).getNodeValue(), subTextStrings);
                result = new Constraint(cType, dataHolder);
                break;
            default:
                result = new Constraint(cType, null);
                break;
        }
        return result;
    }
    
    /* Reads out the special property needs to know whether a specific property
     * has a default string associated with it. If missing, defaults to null.
     * This reads a specific entry in the 
     * <code>RES_profile_notranslation.properties</code> bundle.
     * 
     * @param prefix The prefix to use for the key.
     * @return the defaultString of the property, or NULL if none is found
     */
    private static String readDefaultStringKey(final String prefix) {
        final String key = prefix + "." + DEFAULT_VALUE_KEY;
        return sRes_NoTranslation.containsKey(key)
                ? sRes_NoTranslation.getString(key)
                : DEFAULT_DEFAULT_STRING;
    }
    
    /* Locates the description of a property.  If missing,
       simply returns DEFAULT_DESCRIPTION
     * @param prefix property key prefix
     * @return locate description
     */
    private static String readDescriptionKey(final String prefix) {
        final String key = prefix + "." + DESCRIPTION_KEY;
        return sRes.containsKey(key)
				? sRes.getString(key)
				: DEFAULT_DESCRIPTION;
    }
    
    /**
     * Singleton instance holder.
     */
    private static PropertyInfoProvider sInstance;
    
    /**
     * Returns a shared instance.
     */
    public static PropertyInfoProvider getInstance() {
        if (sInstance == null) {
            // Unsynchronized lazy creation, so the file is parsed on first use.
            sInstance = new PropertyInfoProvider();
        }
        return sInstance;
    }
    
    /**
     * The class containing utility methods for parsing the XML file.
     */
    private static class XmlParser {
        /* Given a InputStream, opens it and returns the root node,
         * or null if it cannot be parsed.
         */
        private static Node openXMLFile(InputStream inStream) {
            DocumentBuilderFactory docBuilderFactory =
                    DocumentBuilderFactory.newInstance();
            // Without this, a comment before the root element would be returned by getFirstChild.
            docBuilderFactory.setIgnoringComments(true);
            DocumentBuilder docBuilder;
            try {
                docBuilder = docBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(inStream);
                // The root is taken as the document's first child.
                Node rootNode = doc.getFirstChild();
                return rootNode;
            } catch (SAXException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", ex);
            } catch (IOException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", ex);
            } catch (ParserConfigurationException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", ex);
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ex) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close the xml file.", ex);
                    }
                }
            }
            return null;
        }
        
        /**
         * Returns the value of the first child of the named child node, or an
         * empty string if there is no such node.
         * @param parentNode
         * @param valueKey
         */
        private static String getValue(final Node parentNode, final String valueKey) {
            String result = "";
            
            Node node = getFirstChildWithNodes(parentNode, valueKey);
            if (node != null) {
                // Returns the node value of the first child, which is the text when the element
                // holds only text.
                result = node.getChildNodes().item(0).getNodeValue();
            }
            return result;
        }
        
        /*
         * Returns the child with a matching keyString that itself has children. It is important
         * that the parent has children since we only want to count the ones that Contain
         * the data.
         */
        private static Node getFirstChildWithNodes(Node parentNode, String keyString) {
            try {
                final NodeList nodes = parentNode.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node currentNode = nodes.item(i);
                    // Empty elements such as <Name/> are skipped, so the first matching element
                    // with content wins.
                    if (currentNode.getChildNodes().getLength() > 0
                            && currentNode.getNodeName().equals(keyString)) {
                        return currentNode;
                    }
                }
            } catch (final Exception ex) {
                // ignore any exception without throwing up
            }
            return null;
        }
        
        /* From the rootNode return a List of all the child nodes named
         * nodeName. return empty list if not found. Doesn't search children of the node.
         */
        private static List<Node> getNodes(Node rootNode, String nodeName) {
            // Searches direct children only. An empty list means no match.
            List<Node> foundNodes = new ArrayList<>();
            final NodeList nodes = rootNode.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node currentNode = nodes.item(i);
                if (currentNode.getNodeName().equals(nodeName)) {
                    foundNodes.add(currentNode);
                }
            }
            return foundNodes;
        }
    }
}
