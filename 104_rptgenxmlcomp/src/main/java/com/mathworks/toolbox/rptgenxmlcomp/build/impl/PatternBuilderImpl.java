/*
 * Builds a comparison pattern from one or more XML pattern documents. startNewBuild resets the
 * shared state, each addSpecification call reads a schema-validated document, turns every NodeType
 * element into a node type (label, threshold and weighted match items), and then turns the
 * ProcessingSequence children into processing steps. getFinishedProduct attaches the shared
 * default node type and returns the pattern. The builder's state is the pattern being filled, a
 * usage wrapper around it that compare functions receive, and the set of node type names seen so
 * far. startNewBuild must run before any specification is added, because until then the pattern
 * and usage fields are null.
 */
package com.mathworks.toolbox.rptgenxmlcomp.build.impl;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.util.ExceptionUtils;
import com.mathworks.toolbox.rptgenxmlcomp.build.BuildException;
import com.mathworks.toolbox.rptgenxmlcomp.build.CheckerBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.PatternBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.util.AlgorithmManager;
import com.mathworks.toolbox.rptgenxmlcomp.build.util.ObjectFactory;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.TrueChecker;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.DOMErrorHandlerImpl;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.impl.MainTypeIDImpl;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.MatchItem;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.Attributes;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.ComparisonNodeTypeLabel;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.ComparisonPatternImpl;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.ComparisonPatternUsageImpl;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.CountMatchedDescendants;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.Data;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.Label;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.Text;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.IgnoreDefaultMatchStep;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.IgnoreLabelsProcessingStep;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.LabelProcessingStep;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.MatchingProcessingStepBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.ProcessingStep;
import com.mathworks.toolbox.rptgenxmlcomp.util.DefaultXPathMethods;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalConstants;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLMethods;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * {@code PatternBuilder} which creates a {@code ComparisonPatternImpl} object.
 */
public class PatternBuilderImpl implements PatternBuilder {

    /**
     * Element and attribute names read from the ComparisonPattern XML, matched exactly against tag
     * names.
     */
    private static final String ATTRIBUTE_NAME_FUNCTION              = "Function";
    private static final String ATTRIBUTE_NAME_MATCHING_ALGORITHM    = "MatchingAlgorithm";
    private static final String ATTRIBUTE_NAME_NAME                  = "Name";
    private static final String ATTRIBUTE_NAME_TAG_NAMES             = "TagNames";
    private static final String ATTRIBUTE_NAME_THRESHOLD             = "Threshold";
    private static final String ATTRIBUTE_NAME_WEIGHT                = "Weight";
    private static final String ATTRIBUTE_NAME_XPATH_RETURN_TYPE     = "XPathReturnType";
    private static final String TAG_NAME_ATTRIBUTES                  = "Attributes";
    private static final String TAG_NAME_COMPARE                     = "Compare";
    private static final String TAG_NAME_COUNT_MATCHED_DESCENDANTS   = "CountMatchedDescendants";
    private static final String TAG_NAME_DATA                        = "Data";
    private static final String TAG_NAME_DATA_RULE                   = "DataRule";
    private static final String TAG_NAME_DATA_SELECT                 = "DataSelect";
    private static final String TAG_NAME_LABEL                       = "Label";
    private static final String TAG_NAME_MATCH                       = "Match";
    private static final String TAG_NAME_MATCH_RULE                  = "MatchRule";
    private static final String TAG_NAME_NODE_TYPE                   = "NodeType";
    private static final String TAG_NAME_PROCESS                     = "Process";
    private static final String TAG_NAME_PROCESSING_SEQUENCE         = "ProcessingSequence";
    private static final String TAG_NAME_RESTRICT                    = "Restrict";
    private static final String TAG_NAME_SELECT                      = "Select";
    private static final String TAG_NAME_SELECT_TAG                  = "SelectTag";
    private static final String TAG_NAME_TEXT                        = "Text";
    /**
     * Package that AlgorithmManager.resolveFullClassName combines with the Name of a Process step
     * to find the class to instantiate.
     */
    private static final String DEFAULT_PROCESS_LOCATION             = "com.mathworks.toolbox.rptgenxmlcomp.postprocess.impl";
    /**
     * Splits a TagNames value on runs of whitespace, so "a  b\tc" gives [a, b, c]; a leading space
     * would give an empty first entry, since Pattern.split keeps leading empty strings.
     */
    private static final Pattern PATTERN_TAG_NAME_SPLITTER           = Pattern.compile("[\\s]+");
    /**
     * Filled by the static block below and checked in createData after the return type name has
     * been resolved.
     */
    private static final Collection<String> SUPPORTED_XPATH_RETURN_TYPES = new ArrayList<String>();
    /**
     * Default Compare expression for Data items that have no Compare element; it turns the
     * selected data into its string value.
     */
    private static final XPathExpression EXPR_STRING                  = DefaultXPathMethods.getInstance().compileXPath("string()");
    /**
     * Label expression of the default node type, so that type is labelled by the node's name.
     */
    private static final XPathExpression EXPR_NAME                   = DefaultXPathMethods.getInstance().compileXPath("name()");

    /**
     * Turns a Select or SelectTag element into the FilterChecker that decides which nodes a label
     * applies to.
     */
    private final CheckerBuilder fCheckerBuilder = new CheckerBuilderImpl();

    // Pattern output
    private ComparisonPatternImpl fComparisonPattern;
    /**
     * Usage wrapper around fComparisonPattern, passed to compare functions so they can consult the
     * pattern being built; recreated on each build together with the pattern.
     */
    private ComparisonPatternUsageImpl fCompareNodes;

    // Data needed by process.
    private final Collection<String> fNodeTypeNames = new HashSet<String>();
    /**
     * Built once per builder and shared by every build: getFinishedProduct hands this same object
     * to each pattern, and addDefaultInitialProcessingStep refers to it.
     */
    private final ComparisonNodeType  fDefaultNodeType = createDefaultNodeType();

    // Static initialization
    static {
        // Static initializers run in textual order, so the list declared above already exists when
        // this block adds the names.
        SUPPORTED_XPATH_RETURN_TYPES.add("Boolean");
        SUPPORTED_XPATH_RETURN_TYPES.add("Number");
        SUPPORTED_XPATH_RETURN_TYPES.add("String");
        SUPPORTED_XPATH_RETURN_TYPES.add("Node");
    }

    @Override
    public void startNewBuild() {
        // Reset shared data
        fComparisonPattern = new ComparisonPatternImpl();
        // Must follow the new pattern so that compare functions created during this build are
        // bound to this build's pattern.
        fCompareNodes = new ComparisonPatternUsageImpl(fComparisonPattern);
        // Names may repeat across separate builds, but within one build a name used in any earlier
        // specification is still rejected.
        fNodeTypeNames.clear();
    }

    @Override
    public void addSpecification(URI resource, Collection<Object> extraArguments) {
        // Each call adds node types and steps to the same pattern, so several specifications
        // accumulate into one product.
        processPattern(resource, extraArguments);
    }

    @Override
    public ComparisonPattern getFinishedProduct() {
        // Set at the end rather than at the start, so the default type is never registered by name
        // and cannot be looked up by a Label step.
        fComparisonPattern.setDefaultComparisonNodeType(fDefaultNodeType);
        return fComparisonPattern;
    }

    /**
     * Elements are handled in document order; each node type is registered under the tag names of
     * its SelectTag, or under an empty collection when it uses Select.
     */
    private void addNodeTypes(final NodeList elements, final Collection<Object> extraArguments) {
        for (int i = 0; i < elements.getLength(); i++) {
            final Element node = (Element) elements.item(i);
            final ComparisonNodeType nodeType = createNodeType(node, extraArguments);
            fComparisonPattern.addComparisonNodeType(nodeType, getTagNames(node));
        }
    }

    private void processPattern(final URI resource, final Collection<Object> extraArguments) {
        final String fileName = resource.toString();
        // The document is validated against the ComparisonPattern schema while being read, which
        // is what makes the ID lookups in getRefElement work.
        final Document dom = XMLMethods.readXML(fileName, LocalConstants.COMPARISONPATTERN_SCHEMA, new DOMErrorHandlerImpl());
        try {
            // Node types must exist before the processing sequence is built, because Label steps
            // look up their node type by name.
            addNodeTypes(dom.getElementsByTagName(TAG_NAME_NODE_TYPE), extraArguments);
            // Only the first ProcessingSequence is used; if there is none, the null node makes
            // createProcessingSequence fail with a runtime exception that is wrapped below.
            createProcessingSequence(dom.getElementsByTagName(TAG_NAME_PROCESSING_SEQUENCE).item(0));
        }
        catch (RuntimeException e) {
            // Wraps every RuntimeException, including BuildExceptions raised while building, and
            // appends the resource name so the message shows which pattern file failed.
            throw new BuildException(ExceptionUtils.exceptionToString(e) + System.getProperty("line.separator")
                    + LocalFormatter.format("exception.problem.occurred.in", fileName));
        }
    }

    /**
     * Creates a new {@code ComparisonNodeType} from a Node object corresponding
     * to a NodeType element in the ComparisonPattern.
     * 
     * @param node
     *            The DOM representation of Node
     * 
     * @return The node type.
     * @throws BuildException
     *             - if the name of the new node type is already in use
     */
    private ComparisonNodeType createNodeType(final Element node, final Collection<Object> extraArguments) {

        // Only checked when assertions are enabled; otherwise the Threshold attribute is parsed
        // directly below.
        assert node.hasAttribute(ATTRIBUTE_NAME_NAME) && node.hasAttribute(ATTRIBUTE_NAME_THRESHOLD);

        final String id = node.getAttribute(ATTRIBUTE_NAME_NAME);
        // Duplicate detection covers every specification added since startNewBuild, not only this
        // document.
        if (fNodeTypeNames.contains(id)) {
            throw new BuildException(LocalFormatter.format("exception.multiplenodetypename",
                "NodeType " + ATTRIBUTE_NAME_NAME + '=' + id, "<ComparisonPattern>"));
        }
        fNodeTypeNames.add(id);
        final MainTypeIDImpl typeID = new MainTypeIDImpl(id);

        // getElementsByTagName searches all descendants, so the first Label anywhere under the
        // NodeType is used.
        final Element labelNode = (Element) node.getElementsByTagName(TAG_NAME_LABEL).item(0);
        Element selectNode = null;
        // An inline Match takes precedence over a MatchRule; a MatchRule refers by its Name
        // attribute to a MatchRule element elsewhere whose first Match is used, and with neither
        // the type gets no match items.
        if (node.getElementsByTagName(TAG_NAME_MATCH).getLength() > 0) {
            selectNode = (Element) node.getElementsByTagName(TAG_NAME_MATCH).item(0);
        } else if (node.getElementsByTagName(TAG_NAME_MATCH_RULE).getLength() > 0) {
            selectNode = (Element) getRefElement(
                (Element) node.getElementsByTagName(TAG_NAME_MATCH_RULE).item(0), ATTRIBUTE_NAME_NAME,
                TAG_NAME_MATCH_RULE).getElementsByTagName(TAG_NAME_MATCH).item(0);
        }

        List<MatchItem> items = new ArrayList<MatchItem>();
        if (selectNode != null) {
            NodeList children = selectNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Only element children become match items; whitespace text and comments between
                // them are skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    items.add(createMatchItem((Element) child, extraArguments));
                }
            }
        }

        // The threshold attribute is parsed as a double, for example Threshold="0.75" gives 0.75.
        return new ComparisonNodeTypeLabel(typeID, // typeID
            Double.parseDouble(node.getAttribute(ATTRIBUTE_NAME_THRESHOLD)), createLabel(labelNode), items);
    }

    /**
     * Creates the default node type so that it matches all nodes in the tree
     * and returns it.
     * 
     * @return the default node type
     */
    private static ComparisonNodeType createDefaultNodeType() {
        // Marked as not in the processing sequence, unlike types named by Label steps; the
        // TrueChecker accepts every node, and the threshold is 0 with no match items.
        final MainTypeIDImpl typeID = new MainTypeIDImpl("DefaultComparisonNodeType");
        typeID.setInProcessingSequence(false);
        Label label = new Label(new TrueChecker(), EXPR_NAME);
        final ComparisonNodeType result = new ComparisonNodeTypeLabel(typeID, 0, label, new ArrayList<MatchItem>());
        return result;
    }

    /**
     * Creates {@code Label} object corresponding to a Label element in the
     * ComparisonPattern
     * 
     * @param label
     *            LabelNode corresponding to the label.
     * @return Label object corresponding to the Label in label
     * @throws BuildException
     *             , if vital pieces of the label are missing
     */
    private Label createLabel(final Element label) {

        // Select is preferred when both Select and SelectTag are present; with neither the label
        // cannot be built.
        Element selectNode;
        if (label.getElementsByTagName(TAG_NAME_SELECT).getLength() > 0) {
            selectNode = (Element) label.getElementsByTagName(TAG_NAME_SELECT).item(0);
        } else if (label.getElementsByTagName(TAG_NAME_SELECT_TAG).getLength() > 0) {
            selectNode = (Element) label.getElementsByTagName(TAG_NAME_SELECT_TAG).item(0);
        } else {
            throw new BuildException("Label element does not conform to ComparisonPattern.xsd schema");
        }

        FilterChecker checker = fCheckerBuilder.createChecker(selectNode);

        // Restrict is optional; when it is absent the Label receives a null expression.
        Node restrictNode = label.getElementsByTagName(TAG_NAME_RESTRICT).item(0);
        XPathExpression expr = null;
        if (restrictNode != null) {
            final String xPathExpr = restrictNode.getTextContent();
            expr = DefaultXPathMethods.getInstance().compileXPath(xPathExpr);
        }
        return new Label(checker, expr);
    }

    /**
     * Gets the tag names listed in the TagNames attribute of the node's
     * SelectTag element.
     */
    private static Collection<String> getTagNames(final Element node) {
        // Returns an empty collection when the node type uses Select instead of SelectTag.
        final Collection<String> tagNames = new ArrayList<String>();
        if (node.getElementsByTagName(TAG_NAME_SELECT_TAG).getLength() > 0) {
            final Element selection = (Element) node.getElementsByTagName(TAG_NAME_SELECT_TAG).item(0);
            assert selection.hasAttribute(ATTRIBUTE_NAME_TAG_NAMES);
            tagNames.addAll(Arrays.asList(PATTERN_TAG_NAME_SPLITTER.split(selection
                .getAttribute(ATTRIBUTE_NAME_TAG_NAMES))));
        }
        return tagNames;
    }

    /**
     * Gets an element that is referred to by the given element
     * 
     * @param element
     *            The referring element
     * @param idrefAttributeName
     *            The name of the attribute that is a child of element and
     *            contains the ID reference.
     * @param expectedTypeName
     *            The expected type of the referred element. This is used to
     *            check that the reference actually is pointing at an element of
     *            the expected type.
     * @return The element referred to by element
     * @throws BuildException
     *             if the referred element does not have the expected type name
     */
    private static Element getRefElement(final Element element, final String idrefAttributeName,
            final String expectedTypeName) {

        // A missing reference attribute raises UnsupportedOperationException rather than
        // BuildException, but processPattern wraps either one.
        if (!element.hasAttribute(idrefAttributeName)) {
            throw new UnsupportedOperationException("Element " + element.getNodeName() + " should have attribute "
                    + idrefAttributeName);
        }

        final String idRef = element.getAttribute(idrefAttributeName);
        // getElementById only finds elements whose attribute is known to be of ID type, which
        // relies on the schema validation done when reading; it returns null when no element has
        // that ID.
        final Element refElement = element.getOwnerDocument().getElementById(idRef);

        // Guards against references to the wrong kind of rule, for example a MatchRule whose Name
        // points at a DataRule element raises BuildException.
        if (!refElement.getTagName().equals(expectedTypeName)) {
            throw new BuildException(LocalFormatter.format("exception.wrongIDREF", element.getTagName() + ' '
                + idrefAttributeName + '=' + idRef, refElement.getTagName(), expectedTypeName));
        }

        return refElement;
    }

    /**
     * Converts one child of a Match element into a weighted match item; a DataRule is first
     * resolved to the first Data element of the DataRule it refers to, and is then treated exactly
     * like an inline Data.
     */
    private MatchItem createMatchItem(Element element, Collection<Object> extraArguments) {
        MatchItem item;
        String nodeName = element.getTagName();
        Element tempNode;
        if (nodeName.equals(TAG_NAME_DATA_RULE)) {
            tempNode = (Element) getRefElement(element, ATTRIBUTE_NAME_NAME, TAG_NAME_DATA_RULE).getElementsByTagName(
                TAG_NAME_DATA).item(0);
            nodeName = tempNode.getTagName();
        } else {
            tempNode = element;
        }

        assert tempNode.hasAttribute(ATTRIBUTE_NAME_WEIGHT);
        // The weight comes from the resolved element, so a DataRule's weight is that of the
        // referenced Data.
        final double weight = Double.parseDouble(tempNode.getAttribute(ATTRIBUTE_NAME_WEIGHT));

        if (nodeName.equals(TAG_NAME_DATA)) {
            item = createData(tempNode, weight, extraArguments);
        } else if (nodeName.equals(TAG_NAME_ATTRIBUTES)) {
            Attributes tempAttr = new Attributes(weight);
            // Attributes and Text items compare with ObjectEquals, initialised only with the usage
            // wrapper of the current build.
            tempAttr.setCompareFunction(AlgorithmManager.getCompareFunction("ObjectEquals",
                fCompareNodes));
            item = tempAttr;
        } else if (nodeName.equals(TAG_NAME_TEXT)) {
            Text text = new Text(weight);
            text.setCompareFunction(AlgorithmManager.getCompareFunction("ObjectEquals",
                fCompareNodes));
            item = text;
        } else if (nodeName.equals(TAG_NAME_COUNT_MATCHED_DESCENDANTS)) {
            item = createCountMatchedDescendants(tempNode, weight);
        } else {
            // Any other tag name is rejected here; processPattern turns this into a BuildException
            // naming the file.
            throw new UnsupportedOperationException();
        }
        return item;
    }

    /**
     * DataSelect picks the data to compare, and the optional Compare element chooses the XPath
     * applied to it, the compare function name and the XPath return type.
     */
    private MatchItem createData(Element node, double weight, Collection<Object> extraArguments) {

        // Create data select xpath expression
        Node selectNode = node.getElementsByTagName(TAG_NAME_DATA_SELECT).item(0);
        assert selectNode != null;
        final String dataSelect = selectNode.getTextContent();
        assert dataSelect != null;
        final XPathExpression dataSelectExpr = DefaultXPathMethods.getInstance().compileXPath(dataSelect);

        final Data data = new Data(weight, dataSelectExpr);

        XPathExpression compareExpression;
        String functionName;
        String returnTypeName;
        Element compareNode = (Element) node.getElementsByTagName(TAG_NAME_COMPARE).item(0);
        if (compareNode != null) {
            final String compare = compareNode.getTextContent();
            compareExpression = DefaultXPathMethods.getInstance().compileXPath(compare);

            assert compareNode.hasAttribute(ATTRIBUTE_NAME_FUNCTION);
            functionName = compareNode.getAttribute(ATTRIBUTE_NAME_FUNCTION);

            assert compareNode.hasAttribute(ATTRIBUTE_NAME_XPATH_RETURN_TYPE);
            returnTypeName = compareNode.getAttribute(ATTRIBUTE_NAME_XPATH_RETURN_TYPE);
        } else {
            // Without a Compare element the data is compared as strings with ObjectEquals, using
            // the string() expression.
            compareExpression = EXPR_STRING;
            functionName = "ObjectEquals";
            returnTypeName = "String";
        }

        // The return type is resolved before the name is checked against the supported list; a
        // name outside Boolean, Number, String and Node is rejected just below.
        QName returnType = DefaultXPathMethods.getInstance().getXPathReturnType(returnTypeName);
        if (!SUPPORTED_XPATH_RETURN_TYPES.contains(returnTypeName)) {
            throw new UnsupportedOperationException();
        }

        // The named function is created with the usage wrapper followed by the extra arguments,
        // then wrapped in CompareData, which receives the compare expression and return type.
        final CompareFunction compFun = AlgorithmManager.getCompareFunction(functionName, getInitializationArguments(
            extraArguments));
        data.setCompareFunction(AlgorithmManager.getCompareFunction("CompareData",
            compareExpression, compFun, returnType));
        // Data items and CountMatchedDescendants items are both given LCS1 as primary and
        // KeepFirstMatch as secondary matching algorithm.
        data.setPrimaryMatching(AlgorithmManager.getMatchingAlgorithm("LCS1"));
        data.setSecondaryMatching(AlgorithmManager.getMatchingAlgorithm("KeepFirstMatch"));
        return data;
    }

    /**
     * Gets the initialization arguments for a CompareFunction: the comparison
     * pattern usage followed by the extra arguments.
     * 
     * @param extraArguments
     *            Additional arguments appended after the comparison pattern usage.
     * @return The initialization arguments.
     */
    private Object[] getInitializationArguments(Collection<Object> extraArguments) {

        // Order matters to the compare functions: with extra arguments [a, b] the result is
        // [usage, a, b].
        Collection<Object> tempList = new ArrayList<Object>();
        tempList.add(fCompareNodes);
        tempList.addAll(extraArguments);

        return tempList.toArray();
    }

    private MatchItem createCountMatchedDescendants(Node node, double weight) {
        // The element text lists node type names separated by whitespace; trimming first avoids an
        // empty leading entry, so " A  B " gives [A, B].
        List<String> nodeTypes = Arrays.asList(node.getTextContent().trim().split("\\s+"));
        CountMatchedDescendants newItem = new CountMatchedDescendants(weight, nodeTypes, fComparisonPattern);
        boolean hasRecursion = false;

        for (String nodeType : nodeTypes) {
            assert !nodeType.isEmpty();
            // Each name is looked up as an ID; the CONTAINS bit is set when the referenced element
            // is an ancestor of this element, meaning the node type counts descendants of its own
            // type.
            short compare = node.compareDocumentPosition(node.getOwnerDocument().getElementById(nodeType));
            if ((compare & Node.DOCUMENT_POSITION_CONTAINS) == Node.DOCUMENT_POSITION_CONTAINS) {
                hasRecursion = true;
                break; // hasRecursion can not be undone.
            }
        }
        // A recursive reference selects IsPartnerWithMatching, otherwise plain IsPartner is used;
        // both are initialised with the usage wrapper.
        if (hasRecursion) {
            newItem.setCompareFunction(AlgorithmManager.getCompareFunction(
                "IsPartnerWithMatching", fCompareNodes));
        } else {
            newItem.setCompareFunction(AlgorithmManager.getCompareFunction(
                "IsPartner", fCompareNodes));
        }

        newItem.setPrimaryMatching(AlgorithmManager.getMatchingAlgorithm("LCS1"));
        newItem.setSecondaryMatching(AlgorithmManager.getMatchingAlgorithm("KeepFirstMatch"));
        return newItem;
    }

    // ////////////////////////////////////////////////////////////////
    // Methods for creating Processing Sequence.
    // ////////////////////////////////////////////////////////////////

    /**
     * Creates a ProcessingStep object and populates fComparisonPattern with the
     * steps.
     * 
     * @param node
     *            The root node of the processing sequence.
     */
    private void createProcessingSequence(final Node node) {
        // Only element children of the sequence become steps, in document order.
        final NodeList steps = node.getChildNodes();

        List<ProcessingStep> stepList = new ArrayList<ProcessingStep>(steps.getLength());

        for (int i = 0; i < steps.getLength(); i++) {
            if (steps.item(i).getNodeType() == Node.ELEMENT_NODE) {
                stepList.add(createProcessingStep((Element) steps.item(i)));
            }
        }

        // Remove default comparisonNodeType matching if requested.
        if (stepList.get(0) instanceof IgnoreDefaultMatchStep) {
            // An IgnoreDefaultMatchStep acts only as a flag in first position: it is dropped and
            // no default step is added; if the sequence has no element children, get(0) above
            // throws and processPattern wraps the error.
            stepList.remove(0);
        } else {
            // Added to the pattern before the loop below, so the default step runs ahead of every
            // listed step of this document.
            addDefaultInitialProcessingStep();
        }

        for (ProcessingStep step : stepList) {
            // Steps are appended after any already present, so with several specifications each
            // document's sequence follows the previous ones.
            fComparisonPattern.addProcessingStep(step);
        }

    }

    /**
     * Adds the default initial processing step, which ignores the labels of
     * the default node type, to the pattern.
     */
    private void addDefaultInitialProcessingStep() {
        // The builder gets only the pattern; no primary matching algorithm is set for the default
        // step.
        MatchingProcessingStepBuilder builder = new MatchingProcessingStepBuilder();
        builder.setComparisonPattern(fComparisonPattern);
        ProcessingStep step = new IgnoreLabelsProcessingStep(builder, fDefaultNodeType);
        fComparisonPattern.addProcessingStep(step);
    }

    /**
     * Creates a ProcessingStep from node.
     * 
     * @param node
     *            The DOM node corresponding to the ProcessingStep
     * @return ProcessingStep corresponding to node
     */
    private ProcessingStep createProcessingStep(final Element node) {

        ProcessingStep step;
        // For Label steps Name names a node type; for Process steps it names a class relative to
        // DEFAULT_PROCESS_LOCATION.
        String name = node.getAttribute(ATTRIBUTE_NAME_NAME);

        if (node.getTagName().equals(TAG_NAME_LABEL)) {
            MainTypeIDImpl typID = (MainTypeIDImpl) fComparisonPattern.getComparisonNodeType(name).getMainTypeID();
            if (typID == null) {
                throw new IllegalStateException("Pattern must contain node type for label \"" + name + '"');
            }
            // Marks the node type as handled by a Label step, which the default type never is.
            typID.setInProcessingSequence(true);
            // The MatchingAlgorithm attribute names the algorithm the step's builder uses as
            // primary matching algorithm.
            MatchingAlgorithm algo = AlgorithmManager.getMatchingAlgorithm(node
                .getAttribute(ATTRIBUTE_NAME_MATCHING_ALGORITHM));
            MatchingProcessingStepBuilder builder = new MatchingProcessingStepBuilder();
            builder.setComparisonPattern(fComparisonPattern);
            builder.setPrimaryMatchingAlgorithm(algo);
            step = new LabelProcessingStep(builder, fComparisonPattern.getComparisonNodeType(name));
        } else if (node.getTagName().equals(TAG_NAME_PROCESS)) {
            MatchingProcessingStepBuilder builder = new MatchingProcessingStepBuilder();
            builder.setComparisonPattern(fComparisonPattern);
            // The resolved class is instantiated with the builder as its argument; a class that is
            // not a ProcessingStep fails with ClassCastException at this cast.
            step = (ProcessingStep) ObjectFactory.getInstance(AlgorithmManager.resolveFullClassName(
                DEFAULT_PROCESS_LOCATION, name), builder);
        } else {
            // Only Label and Process elements are valid steps; any other tag name raises
            // IllegalStateException, which processPattern wraps.
            throw new IllegalStateException('"' + node.getTagName() + "\" + is not a valid value for processing steps");
        }
        return step;
    }

}
