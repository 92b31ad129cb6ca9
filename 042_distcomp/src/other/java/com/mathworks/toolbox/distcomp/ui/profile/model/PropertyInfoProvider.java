package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.Constraint.PCTConstraint;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides a list of properties that each profile might have. This is read out
 * of a xml file.
 */
public class PropertyInfoProvider {

    // @formatter:off
    // The XML describing the profile properties, read as a resource.
    // Part of an example profile info xml file:
    // <PCTProperties>
    //   <Profile>
    //     <Properties>
    //       <Property>
    //         <Name>ClusterOsType</Name>
    //         <Constraint>enum</Constraint>
    //         <StringEnumValue>unix</StringEnumValue>
    //         <StringEnumValue>pc</StringEnumValue>
    //       </Property>
    //       <Property>...</Property>
    //     </Properties>
    //   </Profile>
    //   <SchedulerComponents>
    //     <SchedulerComponent>
    //       <Type>Local</Type>
    //       <Properties>
    //         <Property>...</Property>
    //         <Property>...</Property>
    //       </Properties>
    //     </SchedulerComponent>
    //     <SchedulerComponent>
    //       <Type>MJS</Type>
    //       <Properties>
    //         <Property>...</Property>
    //         <Property>...</Property>
    //       </Properties>
    //     </SchedulerComponent>
    //   </SchedulerComponents>
    //   <ProjectComponent>
    //     <Properties>
    //       <Property>...</Property>
    //       <Property>...</Property>
    //     </Properties>
    //   </ProjectComponent>
    // </PCTProperties>    
    // @formatter:on
    private static final String FILENAME = "/com/mathworks/toolbox/distcomp/ui/resources/clusterprofiles.xml";

    // XML Nodes --------------------------------------------------------------
    // These constants describe the XML nodes that are found in clusterprofiles.xml
    private static final String PROFILE_NODE = "Profile";
    /**
     * Node names are matched with String.equals, so they must match the element names in
     * clusterprofiles.xml exactly, including case.
     */
    private static final String PROJECT_COMPONENT_NODE = "ProjectComponent";
    private static final String SCHEDULER_COMPONENTS_NODE = "SchedulerComponents";
    private static final String SCHEDULER_COMPONENT_NODE = "SchedulerComponent";
    private static final String ENUM_VALUE_NODE = "StringEnumValue";
    private static final String NAME_NODE = "Name";
    private static final String SCHEDULER_TYPE_NODE = "Type";
    private static final String PROPERTIES_NODE = "Properties";
    private static final String PROPERTY_NODE = "Property";
    private static final String CONSTRAINT_NODE = "Constraint";

    // Resource bundle constants ----------------------------------------------
    // These two resource bundles get information about a particular property
    // that is not found in the xml file.
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * Every per-property key except Description is read from this untranslated bundle; only
     * Description comes from sRes. A missing bundle makes getBundle throw while the class
     * initializes.
     */
    private static final ResourceBundle sRes_NoTranslation = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");

    // These are keys appended to the clusterProfileName.PROPERTY prefix
    // @formatter:off
    private static final String PRIORITY_INDEX_KEY = "PriorityIndex";
    // PRIORITY_INDEX can be used to put the most important properties first in
    // an ordered list of properties to be displayed.
    private static final String DESCRIPTION_KEY = "Description";
    /**
     * Keys are "<component>.<property>.<key>". For example, property ClusterOsType under scheduler
     * type MJS is hidden via "MJS.ClusterOsType.Hidden", and profile-level properties use the
     * prefix "Profile.".
     */
    private static final String DEFAULT_VALUE_KEY = "DefaultValue";
    private static final String SECTION_KEY = "Section";
    private static final String CONFIGURABLE_KEY = "Configurable";
    private static final String HIDDEN_KEY = "Hidden";
    // @formatter:on

    // These are default values used when a the matching key has not been
    // defined for a particular property.
    private static final String NO_HEADING_SECTION = "NoHeading";
    /**
     * A property is editable and visible unless the bundle says otherwise.
     */
    private static final boolean DEFAULT_CONFIGURABLE = true;
    private static final boolean DEFAULT_HIDDEN = false;
    private static final String DEFAULT_DESCRIPTION = null;
    private static final String DEFAULT_DEFAULT_STRING = null;
    // This lowest priority index should correspond to any property that is not
    // assigned a priority index.
    private static final int DEFAULT_PRIORITY_INDEX = Integer.MAX_VALUE;

    // ------------------------------------------------------------------------

    private PropertyInfo fDefaultProfilePropertyInfo;
    /**
     * Each list stays null if its update method caught an error, and the unmodifiable getters then
     * throw NullPointerException.
     */
    private List<PropertyInfo> fProfilePropertyInfoList;
    private List<PropertyInfo> fProjectComponentPropertyInfoList;
    /**
     * Keyed by the text of each SchedulerComponent's Type element.
     */
    private Map<String, List<PropertyInfo>> fSchedulerComponentPropertyInfoListMap;

    /**
     * Created on the first getInstance call. The XML and bundles are then read once for as long as
     * this class stays loaded.
     */
    private static PropertyInfoProvider sInstance = null;

    /**
     * Singleton access for this class.
     */
    public static PropertyInfoProvider getInstance() {
        if (sInstance == null) {
            sInstance = new PropertyInfoProvider();
        }
        return sInstance;
    }

    /**
     * Parse the xml file once and store all the property information found.
     */
    private PropertyInfoProvider() {
        // openXMLFile returns null on a read or parse failure. The update calls below then fail
        // inside their own try blocks and log, leaving both lists null and the scheduler map
        // empty.
        Node clusterProfileLists = XmlParser.openXMLFile(getClass().getResourceAsStream(FILENAME));
        updateProfilePropertyInfoList(clusterProfileLists);
        updateProjectPropertyInfoList(clusterProfileLists);
        updateSchedulerPropertyInfoMap(clusterProfileLists);

        // There is no information for the defaultProfile property so this
        // variable is constructed manually.
        fDefaultProfilePropertyInfo = new PropertyInfo("DefaultProfile", "", new Constraint(PCTConstraint.NONEMPTYSTRING, null), "", "", -1, true, true);
    }

    /**
     * Returns the property information found in the xml file as an unmodifiable
     * list.
     * 
     * @return the property information.
     */
    public List<PropertyInfo> getProjectPropertyInfoList() {
        // This is a read-only view over the shared list, so callers cannot change what other
        // callers see.
        return Collections.unmodifiableList(fProjectComponentPropertyInfoList);
    }

    /**
     * Returns the list of the property information for a particular
     * scheduler type.
     * 
     * @param schedulerType
     * @return the property information.
     */
    public List<PropertyInfo> getSchedulerPropertyInfoList(String schedulerType) {
        // The stored list is returned without wrapping, and the result is null for a type that has
        // no entry.
        return fSchedulerComponentPropertyInfoListMap.get(schedulerType);
    }

    /**
     * Returns the property information found in the xml file as an unmodifiable
     * list.
     * 
     * @return the property information.
     */
    public List<PropertyInfo> getProfilePropertyInfoList() {
        return Collections.unmodifiableList(fProfilePropertyInfoList);
    }

    /**
     * Returns a list of all scheduler types that have property information.
     * 
     * @return a List of the scheduler types.
     */
    public List<String> getSchedulerTypes() {
        // Copies the keys into a fixed-size list. Order follows HashMap iteration, not the order
        // of the XML file.
        return Arrays.asList(fSchedulerComponentPropertyInfoListMap.keySet().toArray(new String[fSchedulerComponentPropertyInfoListMap.keySet().size()]));
    }

    /**
     * Returns the property information specific for the "DefaultProfile" of all
     * the profiles.
     * 
     * @return the property information.
     */
    public PropertyInfo getDefaultProfilePropertyInfo() {
        return fDefaultProfilePropertyInfo;
    }

    /**
     * Updates fProfilePropertyInfoList so that the names and constraints
     * are as read in the xml.
     * 
     * @param clusterProfileLists
     */
    private void updateProfilePropertyInfoList(Node clusterProfileLists) {
        // Catching Throwable means any failure is logged and the list keeps its previous value,
        // which is null on first construction. Failures include a missing node, an unknown
        // constraint name or a non-numeric PriorityIndex.
        try {
            Node profile = XmlParser.getFirstChildWithNodes(clusterProfileLists, PROFILE_NODE);
            fProfilePropertyInfoList = createComponentPropertiesListAtNode(profile, PROFILE_NODE);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the profile info list.", t);
        }
    }

    /**
     * Same handling as the profile list, for the single ProjectComponent node.
     */
    private void updateProjectPropertyInfoList(Node clusterProfileLists) {
        try {
            Node projectComponent = XmlParser.getFirstChildWithNodes(clusterProfileLists, PROJECT_COMPONENT_NODE);
            fProjectComponentPropertyInfoList = createComponentPropertiesListAtNode(projectComponent, PROJECT_COMPONENT_NODE);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the project component info list.", t);
        }
    }

    private void updateSchedulerPropertyInfoMap(Node clusterProfileLists) {
        // The map is created before the try, so it is never null. Components read before a failure
        // stay in it.
        fSchedulerComponentPropertyInfoListMap = new HashMap<String, List<PropertyInfo>>();
        try {
            Node schedulerComponents = XmlParser.getFirstChildWithNodes(clusterProfileLists, SCHEDULER_COMPONENTS_NODE);
            NodeList childNodes = schedulerComponents.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node schedulerComponent = childNodes.item(i);
                // Whitespace text nodes and other elements between SchedulerComponent entries are
                // skipped by the name check.
                if (schedulerComponent.getNodeName().equals(SCHEDULER_COMPONENT_NODE)) {
                    // A missing Type element yields "" as the key. A repeated type replaces the
                    // earlier entry.
                    String type = XmlParser.getValue(schedulerComponent, SCHEDULER_TYPE_NODE);
                    // The type doubles as the bundle key prefix, so "Local" components read keys
                    // such as "Local.<property>.Section".
                    List<PropertyInfo> componentProperties = createComponentPropertiesListAtNode(schedulerComponent, type);
                    fSchedulerComponentPropertyInfoListMap.put(type, componentProperties);
                }
            }
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the scheduler component info list.", t);
        }
    }

    /**
     * Parses a "profile", "project", or "scheduler" node and creates a list of
     * properties that are all of that type.
     * 
     * @param parent
     *            expected to have a child of type "Properties".
     * @return a list of PropertyInfo for the type.
     */
    private static List<PropertyInfo> createComponentPropertiesListAtNode(Node parent, String clusterProfileName) {
        // The list keeps the document order of the Property elements; sorting by priority is left
        // to the users of PropertyInfo.
        List<PropertyInfo> componentPropertyInfoList = new ArrayList<PropertyInfo>();
        // An empty or missing Properties element gives null here. The next line then throws, and
        // the caller's catch reports it.
        Node properties = XmlParser.getFirstChildWithNodes(parent, PROPERTIES_NODE);
        NodeList childNodes = properties.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node property = childNodes.item(i);
            if (property.getNodeName().equals(PROPERTY_NODE)) {
                String name = XmlParser.getValue(property, NAME_NODE);
                // The prefix can be used to check for descriptions and defaults
                // that can be different for each particular scheduler type.
                String prefix = clusterProfileName + "." + name;
                String description = readDescriptionKey(prefix);
                String defaultValue = readDefaultStringKey(prefix);
                // An unknown constraint name or a bad priority value throws out of the loop, so
                // one bad property drops the whole list for that component.
                Constraint constraint = getConstraint(property);
                int priorityIndex = readPriorityIndexKey(prefix);
                String section = readSectionKey(prefix);
                boolean configurable = readConfigurableKey(prefix);
                boolean hidden = readHiddenKey(prefix);

                componentPropertyInfoList.add(new PropertyInfo(name, description, constraint, defaultValue, section, priorityIndex,
                        configurable, hidden));
            }
        }
        return componentPropertyInfoList;
    }

    /**
     * Check the bundle for a possibly non-default property value describing
     * whether the property is visible in the ui or not.
     * 
     * @param prefix
     * @return
     */
    private static boolean readHiddenKey(String prefix) {
        // Boolean.parseBoolean gives true only for "true", ignoring case, so any other text hides
        // nothing.
        String key = prefix + "." + HIDDEN_KEY;
        boolean hidden;
        if (sRes_NoTranslation.containsKey(key)) {
            hidden = Boolean.parseBoolean(sRes_NoTranslation.getString(key));
        } else {
            hidden = DEFAULT_HIDDEN;
        }
        return hidden;
    }

    /**
     * Check the bundle for a possibly non-default property value describing
     * whether the property can be edited by the user in the ui or not.
     * 
     * @param prefix
     * @return
     */
    private static boolean readConfigurableKey(String prefix) {
        String key = prefix + "." + CONFIGURABLE_KEY;
        boolean configurable;
        if (sRes_NoTranslation.containsKey(key)) {
            // Any value other than "true" (ignoring case) turns the default of true into false, so
            // a misspelt value makes the property read-only.
            configurable = Boolean.parseBoolean(sRes_NoTranslation.getString(key));
        } else {
            configurable = DEFAULT_CONFIGURABLE;
        }
        return configurable;
    }

    /**
     * Check the bundle for a possibly non-default property section that tells
     * which section of the ui that this property belongs in.
     * 
     * @param prefix
     * @return
     */
    private static String readSectionKey(String prefix) {
        String key = prefix + "." + SECTION_KEY;
        String section;
        if (sRes_NoTranslation.containsKey(key)) {
            section = sRes_NoTranslation.getString(key);
        } else {
            section = NO_HEADING_SECTION;
        }
        return section;
    }

    /**
     * Check the bundle for a possibly non-default property priority index value
     * (see PRIORITY_INDEX_KEY describing where the priority index is used).
     * 
     * @param prefix
     * @return
     */
    private static int readPriorityIndexKey(String prefix) {
        String key = prefix + "." + PRIORITY_INDEX_KEY;
        int priorityIndex;
        if (sRes_NoTranslation.containsKey(key)) {
            // A value that is not a decimal int throws NumberFormatException, which is caught by
            // the update method for the whole component.
            priorityIndex = Integer.parseInt(sRes_NoTranslation.getString(key));
        } else {
            priorityIndex = DEFAULT_PRIORITY_INDEX;
        }
        return priorityIndex;
    }

    private static Constraint getConstraint(Node component) {
        // The XML text is upper-cased to match the enum constant names, e.g. "enum" becomes ENUM.
        // A missing Constraint gives "", which valueOf rejects with IllegalArgumentException.
        PCTConstraint pctConstraint = PCTConstraint.valueOf(XmlParser.getValue(component, CONSTRAINT_NODE).toUpperCase(Locale.ROOT));
        Constraint constraint;
        if (pctConstraint.equals(PCTConstraint.ENUM)) {
            ArrayList<String> strings = new ArrayList<String>();
            // Allowed values keep document order. getNodes does not skip empty elements, so an
            // empty StringEnumValue makes item(0) null and throws here.
            for (Node enumValue : XmlParser.getNodes(component, ENUM_VALUE_NODE)) {
                strings.add(enumValue.getChildNodes().item(0).getNodeValue());
            }
            constraint = new Constraint(pctConstraint, strings);
        } else {
            // Only ENUM constraints carry a value list; all others carry null.
            constraint = new Constraint(pctConstraint, null);
        }
        return constraint;
    }

    /**
     * Check the bundle for a possibly non-default "default value" string.
     * 
     * @param prefix
     * @return
     */
    private static String readDefaultStringKey(String prefix) {
        String key = prefix + "." + DEFAULT_VALUE_KEY;
        String defaultString;
        if (sRes_NoTranslation.containsKey(key)) {
            defaultString = sRes_NoTranslation.getString(key);
        } else {
            defaultString = DEFAULT_DEFAULT_STRING;
        }
        return defaultString;
    }

    /**
     * Check the bundle for a possibly non-default "description" value.
     * 
     * @param prefix
     * @return
     */
    private static String readDescriptionKey(String prefix) {
        String key = prefix + "." + DESCRIPTION_KEY;
        String description;
        // Descriptions are the only texts shown to users that are translated, so they come from
        // sRes rather than the untranslated bundle.
        if (sRes.containsKey(key)) {
            description = sRes.getString(key);
        } else {
            description = DEFAULT_DESCRIPTION;
        }
        return description;
    }

    /**
     * Parses an xml file by opening it, then finding sub-nodes of a particular
     * node.
     */
    private static class XmlParser {

        private static Node openXMLFile(InputStream inputStream) {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Comments are dropped from the tree so that a leading comment cannot become the first
            // child returned below in place of the root element.
            docBuilderFactory.setIgnoringComments(true);
            try {
                // External entities are not resolved.
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                return docBuilder.parse(inputStream).getFirstChild(); // Parses the file and puts it in a tree.
            } catch (SAXException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", e);
            } catch (IOException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", e);
            } catch (ParserConfigurationException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close the xml file.", e);
                    }
                }
            }
            // Reached after any of the three failures has been logged; callers treat null as an
            // unreadable file.
            return null;
        }

        /**
         * Get the value of the first child of parent node that matches childName.
         */
        private static String getValue(Node parent, String childName) {
            // Returns "" when no matching child has content. Otherwise it returns the first
            // child's node value, which is the text "x" for <Name>x</Name>.
            String value = "";
            Node child = getFirstChildWithNodes(parent, childName);
            if (child != null) {
                value = child.getChildNodes().item(0).getNodeValue();
            }
            return value;
        }

        /**
         * Get the first child of parent node that matches childName.
         */
        private static Node getFirstChildWithNodes(Node parent, String childName) {
            // A null parent throws inside the try and yields null, so lookups can be chained on a
            // missing node without checks at each step.
            try {
                NodeList childNodes = parent.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    // Only elements with at least one child match, so an empty element such as
                    // <Properties/> counts as absent. Whitespace text nodes never match.
                    if (childNode.getChildNodes().getLength() > 0 && childNode.getNodeName().equals(childName)) {
                        return childNode;
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * Get a list of all the child nodes that match childName.
         */
        private static List<Node> getNodes(Node parent, String childName) {
            // Unlike getFirstChildWithNodes, this keeps empty elements and lets exceptions such as
            // a null parent propagate.
            List<Node> nodes = new ArrayList<Node>();
            NodeList childNodes = parent.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeName().equals(childName)) {
                    nodes.add(childNode);
                }
            }
            return nodes;
        }
    }
}
