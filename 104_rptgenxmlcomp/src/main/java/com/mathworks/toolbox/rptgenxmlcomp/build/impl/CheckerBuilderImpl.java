package com.mathworks.toolbox.rptgenxmlcomp.build.impl;

import com.mathworks.toolbox.rptgenxmlcomp.build.CheckerBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.AndChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.AttributesChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterCheckerSet;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterCheckerSetFactory;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.OrChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.OwnerElementChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.ParentChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.TrueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.ValueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.XPathChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Create a {@link FilterChecker} using the specifications within a supplied
 * {@link Element}.
 * 
 *
 */
public class CheckerBuilderImpl implements CheckerBuilder {
    /**
     * Factories for the set based checkers, keyed by tag name.
     */
    private static final Map<String, FilterCheckerSetFactory> SET_CHECKER_FACTORIES;
    
    /**
     * This is a suitable factory for producing {@link ValueChecker} objects.
     */
    private static class ValueFactory implements FilterCheckerSetFactory {
        @Override
        public FilterCheckerSet create(final String... values) {
            return new ValueChecker(values);
        }
    }
    
    /**
     * This is a suitable factory for producing {@link ParentChecker} objects.
     */
    private static class ParentFactory implements FilterCheckerSetFactory {
        @Override
        public FilterCheckerSet create(final String... values) {
            return new ParentChecker(values);
        }
    }
    
    /**
     * This is a suitable factory for producing {@link OwnerElementChecker}
     * objects.
     */
    private static class OwnerElementFactory implements FilterCheckerSetFactory {
        @Override
        public FilterCheckerSet create(final String... values) {
            return new OwnerElementChecker(values);
        }
    }

    /*
     * Each of these objects helps make the builder more readable and for
     * consolidating the actual Strings that are being used for matching
     * to a single source.
     */
    private static final String TAG_NAME_SELECT = "Select";
    private static final String TAG_NAME_VALUES = "Values";
    private static final String TAG_NAME_PARENTS = "Parents";
    private static final String TAG_NAME_OWNER_ELEMENTS = "OwnerElements";
    private static final String TAG_NAME_XPATH_EXPRESSION = "XPathExpression";
    private static final String TAG_NAME_SELECT_TAG = "SelectTag";
    private static final String TAG_NAME_ATTRIBUTE = "Attribute";
    private static final String TAG_NAME_ELEMENT = "Element";
    private static final String TAG_NAME_ATTRIBUTES = "Attributes";
    private static final String ATTRIBUTE_NAME_ATTRIBUTE_NAME = "AttrName";
    
    /*
     * Register the factory for each set based tag.
     */
    static {
        // Set-based tags look up their factory here by tag name. A new set tag added to
        // createChecker needs an entry here too, or its factory is null.
        SET_CHECKER_FACTORIES = new HashMap<String, FilterCheckerSetFactory>();
        SET_CHECKER_FACTORIES.put(TAG_NAME_VALUES, new ValueFactory());
        SET_CHECKER_FACTORIES.put(TAG_NAME_PARENTS, new ParentFactory());
        SET_CHECKER_FACTORIES.put(TAG_NAME_OWNER_ELEMENTS, new OwnerElementFactory());
    }
    
    @Override
    public FilterChecker createChecker(final Element filterSpecification) {
        final FilterChecker checker;
        // Tag names match case-sensitively. Any tag not listed below throws
        // UnsupportedOperationException, including from nested recursive calls.
        final String tagName = filterSpecification.getTagName();
        
        /*
         * Separate the operation based on the tag name.
         */
        if (tagName.equals(TAG_NAME_SELECT)
                || tagName.equals(TAG_NAME_XPATH_EXPRESSION)) {
            checker = createXPathChecker(filterSpecification);            
        } else if (tagName.equals(TAG_NAME_SELECT_TAG)
                || tagName.equals(TAG_NAME_ATTRIBUTE)
                || tagName.equals(TAG_NAME_ELEMENT)) {
            // These tags recurse into their child elements and combine the results with AND.
            checker = createCompositeAndChecker(filterSpecification);
        } else if (tagName.equals(TAG_NAME_ATTRIBUTES)) {
            /*
             * The method that handles this must take note of the recursive
             * tags that define the filter.
             */
            final NodeList attributes;
            // getElementsByTagName searches all descendants, not only direct children. For
            // example, Attributes collects every nested Attribute element in document order.
            attributes = filterSpecification.getElementsByTagName(toSingular(tagName));
            checker = createAttributesChecker(attributes);
        } else if (tagName.equals(TAG_NAME_VALUES)
                || tagName.equals(TAG_NAME_PARENTS)
                || tagName.equals(TAG_NAME_OWNER_ELEMENTS)) {
            /*
             * Direct to the appropriate node scanner.
             */
            final String recursion = toSingular(tagName);
            final FilterCheckerSetFactory factory;
            factory = SET_CHECKER_FACTORIES.get(tagName);
            // This also searches all descendants. For example, Parents collects every Parent
            // element below it, and each one's text becomes a value.
            final NodeList sets = filterSpecification.getElementsByTagName(recursion);
            checker = createSetChecker(factory, sets);
        } else {
            throw new UnsupportedOperationException();
        }
        return checker;
    }
   
    /**
     * A single {@link Element} can define a recursive structure that must be
     * captured if the same filter is to be applied.
     * 
     * @param filterSpecification part of a single filter which can contain
     * nested filter information
     * @return composite filter
     */
    private FilterChecker createCompositeAndChecker(final Node filterSpecification) {
        // A TrueChecker seeds the list so the AND is never empty. An element with no child
        // elements therefore always passes.
        final List<FilterChecker> conditions = new ArrayList<FilterChecker>();
        
        /*
         * Begin the filter specification with a checker that always passes.
         */
        conditions.add(new TrueChecker());
        
        if (filterSpecification.hasChildNodes()) {
            Node currentNode = filterSpecification.getFirstChild();
            
            /*
             * The condition of this loop ensures that we have progressed
             * through all the children of this particular node.
             */
            while (currentNode != null) {
                // Text, comment and other non-element children are skipped, but the loop still
                // advances past them.
                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    final Element currentElement = (Element) currentNode;
                    final FilterChecker checker;
                    checker = createChecker(currentElement);
                    if (checker != null) {
                        conditions.add(checker);
                    }
                }
                
                /*
                 * Move on to the next sibling regardless of whether this was
                 * an XML element node.
                 */
                currentNode = currentNode.getNextSibling();
            }
        }
        
        /*
         * Combine each of these datasets with an AND clause so that they are
         * all a part of the filter itself.
         */
        return new AndChecker(conditions.toArray(new FilterChecker[conditions.size()]));
    }
    
    /**
     * Provide the information for putting together a set of filter
     * checkers individually related to specified attributes.
     * 
     * This uses a Map to accommodate the possibility of the same attribute
     * having multiple restrictions upon it. Restrictions on the same attribute
     * are combined with an "OR" condition.
     * 
     * @param allAttributes the attribute elements of the specification
     * @return checker for all the specified attributes
     */
    private FilterChecker createAttributesChecker(final NodeList allAttributes) {
        /*
         * Prepare a map to collate all the information together, keyed by
         * attribute name.
         */
        final Map<String, FilterChecker> filterMap; 
        filterMap = new HashMap<String, FilterChecker>();
        
        /*
         * Scan the list for attributes to be placed on the map, combining
         * them with any checker already present for the same name.
         */
        if (allAttributes.getLength() > 0) {
            for (int index = 0; index < allAttributes.getLength(); index++) {
                final Element attribute = (Element) allAttributes.item(index);
                final String attrName;
                attrName = attribute.getAttribute(ATTRIBUTE_NAME_ATTRIBUTE_NAME);
                // Each Attribute element is built through createChecker, so its children are
                // combined with AND.
                FilterChecker filterChecker = createChecker(attribute);
                
                /*
                 * Conform this to an or statement. If you specify the value of
                 * one of the attributes more than once then any of these values
                 * should pass. 
                 */
                if (filterMap.containsKey(attrName)) {
                    final FilterChecker originalChecker = filterMap.get(attrName);
                    // Repeated entries for one name nest into ORs, newest first. For example,
                    // three entries for x give Or(c3, Or(c2, c1)).
                    filterChecker = new OrChecker(filterChecker, originalChecker);
                }
                
                filterMap.put(attrName, filterChecker);
            }
        }
        
        // With no Attribute elements the map passed on is empty.
        return new AttributesChecker(filterMap);
    }
    
    /**
     * Given a specific factory and a list of tags representing filter behaviors, produce
     * a filter.
     * 
     * @param factory factory creating the checker
     * @param specElements elements whose text content gives the values
     * @return checker built from the values
     */
    private static FilterChecker createSetChecker(final FilterCheckerSetFactory factory,
            final NodeList specElements) {
        /*
         * A simple list of the String objects holds each value that is
         * really being specified.
         */
        final List<String> allValues = new ArrayList<String>();
        for (int index = 0; index < specElements.getLength(); index++) {
            // getTextContent includes the text of nested elements and is not trimmed, so
            // surrounding whitespace stays in each value.
            allValues.add(specElements.item(index).getTextContent());
        }
        // With no matching elements, the factory receives an empty array.
        return factory.create(allValues.toArray(new String[allValues.size()]));
    }
    
    /**
     * All the datapoints for this filter derive from the string itself.
     * 
     * @param filterSpecification element whose text content is the XPath expression
     */
    private static FilterChecker createXPathChecker(final Node filterSpecification) {
        // The text is not trimmed, so whitespace around the expression is passed through as-is.
        return new XPathChecker(filterSpecification.getTextContent());
    }
    
    /**
     * Convert the already pluralized tag name as it exists in the XML
     * into a singular representation. This allows us to pass through
     * all the nested structures to check for additional instances of the 
     * tags that are being included as a part of the filter definition.
     * 
     * @param tagName plural tag name
     * @return singular version of the supplied tag name
     */
    private static String toSingular(final String tagName) {
        // Only one trailing "s" is dropped. Values gives Value, Parents gives Parent,
        // OwnerElements gives OwnerElement, and Attributes gives Attribute. A tag without a
        // trailing "s" throws.
        if (tagName.endsWith("s")) {
            return tagName.substring(0, tagName.length() - 1);
        } else {
            throw new UnsupportedOperationException();
        }
    }
}
