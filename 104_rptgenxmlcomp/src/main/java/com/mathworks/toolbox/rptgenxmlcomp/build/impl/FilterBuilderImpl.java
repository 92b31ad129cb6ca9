/*
 * Collects node filters from one or more filter specification files and hands them to a new
 * FilterManager. Each file is read with schema validation. Its ElementFilter, AttributeFilter and
 * XPathFilter entries are grouped by ID into an element map or an attribute map, so entries with
 * the same ID and type extend one filter. Reusing an ID for a different type raises
 * BuildException. State builds up across addSpecification calls until startNewBuild clears it.
 * getFinishedProduct does not clear it, so two calls hand the same filter objects to two managers.
 */
package com.mathworks.toolbox.rptgenxmlcomp.build.impl;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.build.BuildException;
import com.mathworks.toolbox.rptgenxmlcomp.build.CheckerBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.FilterBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.util.FactoryInterface;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.TrueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl.NodeFilterKeyChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl.NodeFilterNoKeyChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.DOMErrorHandlerImpl;
import com.mathworks.toolbox.rptgenxmlcomp.filter.XMLFilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.main.FilterManager;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalConstants;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLMethods;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Implementation of FilterBuilder interface.
 */
public class FilterBuilderImpl implements FilterBuilder
{
    /**
     * Maps each filter ID to its resolved type, e.g. "ElementFilter" or "XPathFilterAttribute",
     * across all specifications of one build; the first type recorded for an ID is the one later
     * entries must match.
     */
    private final Map<java.lang.String,java.lang.String> fIDToXMLFilterType;
    /**
     * Keyed by a new XMLFilterDefinition built from the ID for each entry, so merging entries
     * under one ID relies on that class's equals and hashCode.
     */
    private final Map<FilterDefinition,NodeFilter> fElementFilters;
    private final Map<FilterDefinition,NodeFilter> fAttributeFilters;
    private final CheckerBuilder fCheckerBuilder;
    /**
     * Both limits are fixed at construction and passed unchanged to every FilterManager made here.
     */
    private final int fMaxComparisonNodeFilters;
    private final int fMaxComparisonAttributeFilters;

    private static final String TAG_NAME_ELEMENT_FILTERS = "ElementFilters";
    private static final String TAG_NAME_ELEMENT_FILTER = "ElementFilter";
    private static final String TAG_NAME_ELEMENT = "Element";
    private static final String TAG_NAME_ATTRIBUTE_FILTER = "AttributeFilter";
    private static final String TAG_NAME_ATTRIBUTE = "Attribute";
    private static final String TAG_NAME_XPATH_FILTER = "XPathFilter";
    private static final String TAG_NAME_XPATH_FILTER_ATTRIBUTE = "XPathFilterAttribute";
    private static final String TAG_NAME_XPATH_FILTER_ELEMENT = "XPathFilterElement";

    private static final String ATTRIBUTE_NAME_ATTRIBUTE_NAME   = "AttrName";
    private static final String ATTRIBUTE_NAME_FILTER_OPERATION = "FilterOperation";
    private static final String ATTRIBUTE_NAME_TAG_NAME         = "TagName";
    private static final String ATTRIBUTE_NAME_ID               = "ID";

    private static final String ATTRIBUTE_VALUE_REJECT          = "reject";

    // Factories:
    private static final FactoryInterface<NodeFilterKeyChecker> KEY_FACTORY = new KeyFactory();
    private static final FactoryInterface<NodeFilterNoKeyChecker> NO_KEY_FACTORY =
        new NoKeyFactory();

    public FilterBuilderImpl(final int maxComparisonAttributeFilters, 
                             final int maxComparisonNodeFilters)
    {
        fMaxComparisonAttributeFilters = maxComparisonAttributeFilters;
        fMaxComparisonNodeFilters = maxComparisonNodeFilters;
        fIDToXMLFilterType = new HashMap<String,String>();
        fElementFilters    = new HashMap<FilterDefinition,NodeFilter>();
        fAttributeFilters  = new HashMap<FilterDefinition,NodeFilter>();
        fCheckerBuilder    = new CheckerBuilderImpl();
    }
    
    /**
     * Only the maps are cleared; the limits and the checker builder carry over to the next build.
     */
    public void startNewBuild()
    {
        // sanitize
        fIDToXMLFilterType.clear();
        fElementFilters.clear();
        fAttributeFilters.clear();
    }
    
    public void addSpecification(final URI specification)
    {
        processFilterSpecification(specification);
    }
    
    public FilterManager getFinishedProduct()
    {
        // A new manager on each call, filled from the maps as they stand.
        FilterManager filterManager = new FilterManager(fMaxComparisonAttributeFilters,
                                                        fMaxComparisonNodeFilters);
        
        // Pass the node filters to the FilterManager:
        addElementFilters(filterManager);
        addAttributeFilters(filterManager);       
       
        return filterManager;
    }
    
    /*
     * Add the accumulated node filters using <code>filterManager</code>
     * 
     * @param
     *      filterManager   place the product in here
     */
    //----------------------------------------------------------------------------------------
    private void addElementFilters(FilterManager filterManager)
    {
        // HashMap iteration order is unspecified, so filters reach the manager in no fixed order.
        Set<Entry<FilterDefinition,NodeFilter>> entries = fElementFilters.entrySet();
        for (Entry<FilterDefinition,NodeFilter> filterEntry : entries)
        {
            filterManager.addElementFilter(filterEntry.getKey(), filterEntry.getValue());
        }
    }
    
    //----------------------------------------------------------------------------------------
    private void addAttributeFilters(FilterManager filterManager)
    {
        Set<Entry<FilterDefinition,NodeFilter>> entries = fAttributeFilters.entrySet();
        for (Entry<FilterDefinition,NodeFilter> filterEntry : entries)
        {
            filterManager.addAttributeFilter(filterEntry.getKey(), filterEntry.getValue());
        }
    }
    
    //----------------------------------------------------------------------------------------
    private void processFilterSpecification(final URI specification)
    {
        String filePath = specification.toString();

        // This method performs the validation for the schema of the specification file:
        Document dom = 
            XMLMethods.readXML(filePath,
                               LocalConstants.FILTERSPECIFICATION_SCHEMA,
                               new DOMErrorHandlerImpl());
        
        // Runtime failures while processing get the message key and file path appended on a new
        // line; failures inside readXML itself happen before this try and are not wrapped.
        try {
            // Process the filter definitions
            NodeList nodeList;
            // Element filters are processed before attribute filters and XPath filters, each list
            // in document order, which decides the first type recorded for an ID.
            nodeList = dom.getElementsByTagName(TAG_NAME_ELEMENT_FILTER);
            processFilterList(nodeList); // for element filters
            nodeList = dom.getElementsByTagName(TAG_NAME_ATTRIBUTE_FILTER);
            processFilterList(nodeList); // for attribute filters
            nodeList = dom.getElementsByTagName(TAG_NAME_XPATH_FILTER);
            processFilterList(nodeList); // for xpath filters
        } catch (final RuntimeException rte) {
            final CharSequence errLoc = LocalFormatter.format("exception.problem.occurred.in",
                                                              filePath);
            throw new BuildException(rte.getMessage()
                                     + System.getProperty("line.separator") + errLoc);
        }

    }
    
    //----------------------------------------------------------------------------------------
    /*
     * Process the raw data in the DOM node-list and add node-filters with the correct definitions
     * and filter elements
     */
    private void processFilterList(NodeList nodeList)
    {
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Element currentFilter = (Element)nodeList.item(i);

            // Determine the filter type
            String xmlFilterType = currentFilter.getTagName();
            // An XPathFilter's type depends on its parent: under ElementFilters it becomes
            // "XPathFilterElement", under any other parent "XPathFilterAttribute".
            if (xmlFilterType.equals(TAG_NAME_XPATH_FILTER))
            {
                final Node parent = currentFilter.getParentNode();
                if (parent.getNodeName().equals(TAG_NAME_ELEMENT_FILTERS))
                {
                    xmlFilterType += TAG_NAME_ELEMENT;
                }
                else
                {
                    xmlFilterType += TAG_NAME_ATTRIBUTE;
                }
            }
            // A missing ID reads as the empty string, so all ID-less filters share one entry.
            String xmlFilterID = currentFilter.getAttribute(ATTRIBUTE_NAME_ID);
            // Check for the special case where an ID number is reused for a different
            // type of filter
            if (fIDToXMLFilterType.containsKey(xmlFilterID))
            {
                // The same ID with the same type passes through and is merged into the existing
                // filter below.
                if (!fIDToXMLFilterType.get(xmlFilterID).equals(xmlFilterType))
                {
                    String idMsg = "ID=" + xmlFilterID;
                    throw new BuildException(
                        LocalFormatter.format("exception.conflicting.filter.definitions",
                                              idMsg,
                                              fIDToXMLFilterType.get(xmlFilterID),
                                              xmlFilterType));
                }
            }
            else
            {
                fIDToXMLFilterType.put(xmlFilterID, xmlFilterType);
            }

            NodeFilter filter = null;
            final FilterDefinition filterDefinition = new XMLFilterDefinition(xmlFilterID);
            final Map<FilterDefinition,NodeFilter> definitionToFilterMap;
            // Compose or obtain the node filter from the correct map and process the filter
            // definitons and elements:
            if (xmlFilterType.startsWith(TAG_NAME_XPATH_FILTER_ATTRIBUTE))
            {
                filter = createNoKeyNodeFilter(filterDefinition, currentFilter, fAttributeFilters);
                definitionToFilterMap = fAttributeFilters;
            }
            else if (xmlFilterType.equals(TAG_NAME_XPATH_FILTER_ELEMENT))
            {
                filter = createNoKeyNodeFilter(filterDefinition, currentFilter, fElementFilters);
                definitionToFilterMap = fElementFilters;
            }
            else if (xmlFilterType.equals(TAG_NAME_ATTRIBUTE_FILTER))
            {
                filter = createKeyNodeFilter(
                    filterDefinition, TAG_NAME_ATTRIBUTE, ATTRIBUTE_NAME_ATTRIBUTE_NAME,
                    currentFilter, fAttributeFilters);
                definitionToFilterMap = fAttributeFilters;
            }
            else if (xmlFilterType.equals(TAG_NAME_ELEMENT_FILTER))
            {
                filter = createKeyNodeFilter(
                    filterDefinition, TAG_NAME_ELEMENT, ATTRIBUTE_NAME_TAG_NAME,
                    currentFilter, fElementFilters);
                definitionToFilterMap = fElementFilters;
            }
            else
            {
                // The lists passed in hold only ElementFilter, AttributeFilter and XPathFilter
                // tags, so any other tag name ends here.
                throw new BuildException(
                    LocalFormatter.format("exception.filter.build.unexpected.filter.type",
                        xmlFilterType));
            }
            
            // Instantiate the filter definition as a key in the correct map:
            definitionToFilterMap.put(filterDefinition, filter);
        }       
    }

    //----------------------------------------------------------------------------------------
    /*
     * Create and return a node-filter instance
     * 
     * @param
     *      filterDefinition    filter definition looked up in <code>map</code>
     * @param
     *      keyTag              name of the XML tag containing the key, e.g. "Element"
     * @param
     *      keyAttribute        attribute of the key tag containing the key's attribute value
     *                          e.g. "TagName"; the ID attribute is always named "ID".
     */
    private NodeFilter createKeyNodeFilter(final FilterDefinition filterDefinition,
                                           final String keyTag, final String keyAttribute,
                                           final Element filter,
                                           final Map<FilterDefinition,NodeFilter> map)
    {
        NodeFilterKeyChecker result;
        // An existing filter for this ID is extended rather than replaced; the cast holds because
        // the type check above keeps one filter kind per ID.
        if (map.containsKey(filterDefinition))
        {
            result = (NodeFilterKeyChecker)map.get(filterDefinition);
        } else
        {
            // Add the element filter/elements checker:
            result = KEY_FACTORY.make();
        }

        // Descendant search, so keyTag elements nested at any depth under the filter are included.
        NodeList nodeList = filter.getElementsByTagName(keyTag);

        for (int i=0; i<nodeList.getLength(); i++)
        {         
            Element element = (Element)nodeList.item(i);

            // The tag or attribute name
            final String key = element.getAttribute(keyAttribute);

            // The filter operation for this key
            final short operation = getFilterOperation(element);
            if (element.hasChildNodes())
            {
                // add the checker
                result.add(key, fCheckerBuilder.createChecker(element), operation);
            }
            else
            {
                // No child checker - filter on the key only
                result.add(key, new TrueChecker(), operation);
            }
        }

        return result;
    }

    //---------------------------------------------------------------
    /*
     * Create and return a no-key node-filter instance
     * 
     * @param
     *      filterDefinition    filter definition looked up in <code>map</code>
     *      
     */
    private NodeFilter createNoKeyNodeFilter(final FilterDefinition filterDefinition,
                                             final Element filter,
                                             final Map<FilterDefinition,NodeFilter> map)
    {
        NodeFilterNoKeyChecker result;
        if (map.containsKey(filterDefinition))
        {
            result = (NodeFilterNoKeyChecker)map.get(filterDefinition);
        } else
        {
            // Add the element filter/attribute filters:
            result = NO_KEY_FACTORY.make();
        }

        NodeList nodeList = filter.getElementsByTagName("XPathExpression");

        for (int i=0; i<nodeList.getLength(); i++)
        {         
            Element element = (Element)nodeList.item(i);
            // Each XPathExpression element becomes its own checker with its own operation, added
            // to the shared filter for this ID.
            result.add(fCheckerBuilder.createChecker(element), getFilterOperation(element));
        }
        
        return result;
    }

    //-----------------------------------------------------------------------------------------
    private static short getFilterOperation(final Element filter)
    {
        // Only the exact value "reject" changes the result; an absent attribute or any other
        // value, including "accept", gives skip.
        int filterAction = NodeFilterKeyChecker.FILTER_SKIP;
        if (filter.hasAttribute("FilterOperation"))
        {
            // Set the value as per the attribute value
            final String filterOperation = filter.getAttribute(ATTRIBUTE_NAME_FILTER_OPERATION);
            if (filterOperation.equals(ATTRIBUTE_VALUE_REJECT))
            {
                filterAction = NodeFilterKeyChecker.FILTER_REJECT;
            }           
        }
        return (short)filterAction;
    }
    
    /**
     * Factories produce a fresh, empty filter whenever an ID is seen for the first time in a map.
     */
    private static class KeyFactory implements FactoryInterface<NodeFilterKeyChecker>
    {
        public NodeFilterKeyChecker make()
        {
            return new NodeFilterKeyChecker();
        }
        
    }
    
    private static class NoKeyFactory implements FactoryInterface<NodeFilterNoKeyChecker>
    {
        public NodeFilterNoKeyChecker make()
        {
            return new NodeFilterNoKeyChecker();
        }
    }
}//END: class FilterBuilderImpl
