/*
 * Builds a comparison configuration from specification URIs and parameters set directly, plus an
 * optional configuration file. startNewBuild must come first, because the add and set methods
 * write into the configuration object it creates. getConfiguration reads the file only when a file
 * URI is set. It copies the file's parameters first, then resolves pattern and filter file names
 * against the SchemaDir parameter, and finally wraps a white-space key filter in a parser filter.
 * The checker builder is created on first use and kept across builds.
 */
package com.mathworks.toolbox.rptgenxmlcomp.build.impl;

import com.mathworks.toolbox.rptgenxmlcomp.build.CheckerBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.ConfigurationBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.config.ConfigurationParameter;
import com.mathworks.toolbox.rptgenxmlcomp.config.impl.ComparisonConfigurationImpl;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl.LSFilterComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl.NodeFilterKeyChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.DOMErrorHandlerImpl;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalConstants;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLMethods;

import java.net.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationBuilderImpl implements ConfigurationBuilder
{
    // Tags used in the configuration file
    private static final String TAG_NAME_FILTER_FILES           = "FilterFiles";
    private static final String TAG_NAME_FILTER_SPECIFICATION   = "FilterSpecification";
    private static final String TAG_NAME_PATTERN_FILES          = "PatternFiles";
    private static final String TAG_NAME_COMPARISON_PATTERN     = "ComparisonPattern";
    private static final String TAG_NAME_CONFIGURATION_PARAMETERS
                                                                =   "ConfigurationParameters";
    private static final String TAG_NAME_WHITE_SPACE_FILTER     = "WhiteSpaceFilter";
    private static final String TAG_NAME_ELEMENT                = "Element";
    private static final String TAG_NAME_TAG_NAME               = "TagName";
    private static final String TAG_NAME_ATTRIBUTE              = "Attribute";

    // Attributes used in the configuration file
    private static final String ATTRIBUTE_NAME_DEFAULT_FILTER_OPERATION
                                                                =   "DefaultFilterOperation";
    private static final String ATTRIBUTE_NAME_FILTER_ELEMENT   = "FilterElement";
    private static final String ATTRIBUTE_NAME_ATTRIBUTE_NAME   = "AttrName";
    private static final String ATTRIBUTE_NAME_FILTER_OPERATION = "FilterOperation";

    /**
     * Location of the configuration file; while null, getConfiguration returns the configuration
     * without reading any file.
     */
    private URI    fConfigurationSpecification                      = null;

    /**
     * Product of the current build; null until startNewBuild, so the add and set methods need that
     * call first.
     */
    private ComparisonConfigurationImpl fConfiguration             = null;
    /**
     * Created lazily by getCheckerBuilder and reused by every later build of this instance.
     */
    private CheckerBuilder fCheckerBuilder                         = null;


    //--------------------------------------------------------
    // Configuration process.
    //--------------------------------------------------------
    public void startNewBuild()
    {
        // Cleared so a file set for an earlier build is not read into the new configuration.
        fConfigurationSpecification  = null;

        // New configuration being built
        fConfiguration  = new ComparisonConfigurationImpl();
    }

    //--------------------------------------------------------
    public void addFilterSpecification(URI filterSpecification)
    {
        assert fConfiguration != null;
        fConfiguration.addFilterSpecification(filterSpecification);
    }

    //--------------------------------------------------------
    public void addPatternSpecification(URI patternSpecification)
    {
        assert fConfiguration != null;
        fConfiguration.addPatternSpecification(patternSpecification);
    }

    //--------------------------------------------------------
    public void setConfigurationSpecification(URI configurationSpecification)
    {
        fConfigurationSpecification = configurationSpecification;
    }

    //--------------------------------------------------------
    public void setParameter(ConfigurationParameter param, Object value)
    {
        // Unlike the add methods there is no assert here, but fConfiguration must still be
        // non-null.
        fConfiguration.setParameter(param, value);
    }

    //--------------------------------------------------------
    public ComparisonConfiguration getConfiguration()
    {
        // The file is processed on every call while the URI is set, so a second call reads it
        // again and adds its pattern and filter URIs to the same configuration once more.
        if (fConfigurationSpecification != null)
        {
            processConfigFile();
        }
        return fConfiguration;
    }

    //---------------------------------------------------------------
    private void addFiltersToConfiguration(Document configurationDOM, String schemaDir)
    {

        NodeList nodeList = configurationDOM.getElementsByTagName(TAG_NAME_FILTER_FILES);

        Element element;

        // Only the first FilterFiles element is used; item(0) gives null when there is none, which
        // the next test handles.
        element = (Element)nodeList.item(0);

        if (element != null && element.hasChildNodes())
        {
            // getElementsByTagName searches all descendants, so FilterSpecification elements
            // nested deeper are picked up too.
            NodeList nList = element.getElementsByTagName(TAG_NAME_FILTER_SPECIFICATION);
            for (int i = 0; i < nList.getLength(); i++)
            {
                Node node = nList.item(i);
                // Each name is resolved against the schema directory, e.g. schemaDir "/opt/schema"
                // and text "f.xml" give the URI "/opt/schema/f.xml"; URI.create throws
                // IllegalArgumentException if the joined string is not a legal URI.
                fConfiguration.addFilterSpecification(URI.create(schemaDir + '/' + node.getTextContent()));
            }
        }
    }

    //---------------------------------------------------------------
    private void addParameterToConfiguration(final Element nextParameterEl)
    {
        // The child's tag name selects the parameter and its text content becomes the value,
        // always as a String.
        String paramElement = nextParameterEl.getTagName();
        String paramValue   = nextParameterEl.getTextContent();

        // Matches the tag against each constant's toString; a tag with no matching constant is
        // silently ignored.
        for (ConfigurationParameter param : ConfigurationParameter.values())
        {
            if (param.toString().equals(paramElement))
            {
                fConfiguration.setParameter(param, paramValue);
                break;
            }
        }
    }

    //---------------------------------------------------------------
    private void addParametersToConfiguration(Document configurationDOM)
    {
        Node configurationParametersNode    =
            configurationDOM.getElementsByTagName(TAG_NAME_CONFIGURATION_PARAMETERS).item(0);

        if (configurationParametersNode != null && configurationParametersNode.hasChildNodes())
        {
            // Walks direct children only, unlike the descendant search used for filters and
            // patterns.
            Node nextParameter  = configurationParametersNode.getFirstChild();

            while (nextParameter != null)
            {
                // Text and comment nodes between parameter elements are skipped here.
                if (nextParameter.getNodeType() == Node.ELEMENT_NODE)
                {
                    addParameterToConfiguration((Element)nextParameter);
                }

                nextParameter       = nextParameter.getNextSibling();
            }
        }
    }

    //---------------------------------------------------------------
    private void addPatternsToConfiguration(Document configurationDOM, String schemaDir)
    {
        NodeList nodeList = configurationDOM.getElementsByTagName(TAG_NAME_PATTERN_FILES);

        Element element;
        // Same first-element rule as in addFiltersToConfiguration.
        element = (Element)nodeList.item(0);

        if (element != null && element.hasChildNodes())
        {
            NodeList nList = element.getElementsByTagName(TAG_NAME_COMPARISON_PATTERN);
            for (int i = 0; i < nList.getLength(); i++)
            {
                Node node = nList.item(i);
                fConfiguration.addPatternSpecification(URI.create(schemaDir + '/' + node.getTextContent()));
            }
        }
    }

    //---------------------------------------------------------------
    /*
     * Compose and return a white space filter instance, initialized with the definitions
     * in the configuration DOM
     */
    private NodeFilterKeyChecker getWhiteSpaceFilter(final Document configurationDOM)
    {
        // Stays null when the file has no WhiteSpaceFilter element, and is then passed on as null.
        NodeFilterKeyChecker whiteSpaceFilter = null;

        // Obtain the definition from the configuration DOM
        Element element = (Element)configurationDOM.getElementsByTagName(
            TAG_NAME_WHITE_SPACE_FILTER).item(0);
        // A missing DefaultFilterOperation attribute reads as the empty string, which
        // getFilterOperation maps to accept.
        if (element != null)
        {
            // In the White Space Filter Specification, the element key is under XML tag <Element>
            // and the key (tag-name) attribute is named "TagName".
            whiteSpaceFilter    =
                createNodeFilter(
                    TAG_NAME_ELEMENT, TAG_NAME_TAG_NAME, element);

            // Set the default action
            whiteSpaceFilter.setDefaultFilterOperation(
                getFilterOperation(element.getAttribute(ATTRIBUTE_NAME_DEFAULT_FILTER_OPERATION)));
        }

        return whiteSpaceFilter;
    }

    //---------------------------------------------------------------
    private void processConfigFile()
    {
        // These asserts are only checked when assertions are enabled.
        assert fConfiguration != null && fConfigurationSpecification != null;

        Document configurationDOM   =
            XMLMethods.readXML(
                fConfigurationSpecification.toString(), LocalConstants.COMPARISONCONFIGURATION_SCHEMA,
                new DOMErrorHandlerImpl());
        // Parameters must be read first because SchemaDir, used below to resolve file names, may
        // come from the file itself.
        addParametersToConfiguration(configurationDOM);

        // Obtain the directory of the installed schema. Need it for setting up the correct
        // filters and patterns.
        String schemaDir    =
            (String)fConfiguration.getParameter(ConfigurationParameter.SchemaDir);
        addPatternsToConfiguration(configurationDOM, schemaDir);
        addFiltersToConfiguration(configurationDOM, schemaDir);

        // Initialize the white-space filter instance and give it to the parser filter
        NodeFilterKeyChecker whiteSpaceFilter   = getWhiteSpaceFilter(configurationDOM);
        // The parser filter is installed even when whiteSpaceFilter is null.
        fConfiguration.setParserFilter(new LSFilterComparisonDocument(whiteSpaceFilter));
    }

    //---------------------------------------------------------------
    /*
     * Create and return a node-filter instance
     * 
     * @param
     *      keyTag          name of the XML tag containing the key, e.g. "Element"
     * @param
     *      keyAttribute    attribute of the key tag containing the key's attribute value e.g.
     *                      "TagName"
     *      
     */
    private NodeFilterKeyChecker createNodeFilter(
        final String keyTag, final String keyAttribute, final Element nodeEl)
    {
        // A fresh filter per call; entries come from every keyTag element under nodeEl, in
        // document order.
        NodeFilterKeyChecker result = new NodeFilterKeyChecker();

        NodeList nodeList = nodeEl.getElementsByTagName(keyTag);
        Node node;
        Element element;

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            node = nodeList.item(i);
            element = (Element)node;

            // The tag or attribute name
            String key                  = element.getAttribute(keyAttribute);

            // The filter operation for this key
            short filterOperationValue  = NodeFilterKeyChecker.FILTER_ACCEPT;

            if (element.hasAttribute(ATTRIBUTE_NAME_FILTER_OPERATION))
            {
                String filterOperation  = element.getAttribute(ATTRIBUTE_NAME_FILTER_OPERATION);
                filterOperationValue    = getFilterOperation(filterOperation);
            }

            // hasChildNodes also counts whitespace text, so an element holding only whitespace
            // still goes to createChecker.
            if (element.hasChildNodes())
            {
                result.add(key, getCheckerBuilder().createChecker(element), filterOperationValue);
            }
            else
            {
                // No child checker - filter on the key only
                result.add(key, null, filterOperationValue);
            }
        }

        return result;
    }

    //--------------------------------------------------------
    private static final short getFilterOperation(final String filterOperation)
    {
        // Default value (accept)
        int filterOperationValue    = NodeFilterKeyChecker.FILTER_ACCEPT;
        // Comparison is case-sensitive, so "Skip" or "REJECT" fall through to accept; calling
        // equals on the literal also handles a null argument.
        if ("skip".equals(filterOperation))
        {
            filterOperationValue    = NodeFilterKeyChecker.FILTER_SKIP;
        }
        else if ("reject".equals(filterOperation))
        {
            filterOperationValue    = NodeFilterKeyChecker.FILTER_REJECT;
        }

        // The narrowing cast keeps the value because it is one of the NodeFilter short constants.
        return (short)filterOperationValue;
    }

    //------------------------------------------------------------------
    /*
     * Get the checker builder - create a new instance on the first call
     */
    private CheckerBuilder getCheckerBuilder()
    {
        // Lazy creation means one builder serves every createNodeFilter call of this instance.
        if (fCheckerBuilder == null)
        {
            fCheckerBuilder     = new CheckerBuilderImpl();
        }
        return fCheckerBuilder;
    }
}
// END CLASS
