package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.comparisons.util.ExceptionUtils;
import com.mathworks.comparisons.util.Preconditions;

import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

/**
 * A set of useful XPath methods.
 */
public class SaxonXPathMethods implements XPathMethods {

    /**
     * Shared by every instance. It is built once in the static block, and every compile goes
     * through it.
     */
    private static XPath sXPathResolver;
    /**
     * Binds only the "cp" and "xml" prefixes; any other prefix resolves to the empty string.
     * Reverse lookups throw.
     */
    private static class LocalNamespaceContext implements NamespaceContext {

        public String getNamespaceURI(String prefix) {
            // A null prefix fails the precondition instead of resolving to the empty string.
            Preconditions.checkNotNull("prefix",prefix);
            String namespaceURI = ((("cp".equals(prefix) ? "http://www.mathworks.co.uk/ComparisonPattern" : "")));
            if("xml".equals(prefix)) namespaceURI = XMLConstants.XML_NS_URI;
            return namespaceURI;
        }
        public String getPrefix(String namespaceURI){
            throw new UnsupportedOperationException();
        }
        public Iterator<String> getPrefixes(String namespaceURI){
            throw new UnsupportedOperationException();
        }
    }

    static {
        try {
            if(sXPathResolver == null)    {
                // The lookup reads a JVM-wide system property. Setting it, creating the factory
                // and resetting it all happen under this lock, which XMLMethods also holds for its
                // own lookups, so these run one at a time.
                synchronized(SystemManager.getInstance()){
                    setSystemProperty();
                    // Asks for the factory by object-model URI; the property set just before names
                    // the class that supplies it.
                    sXPathResolver = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om").newXPath();
                    resetSystemProperty();
                }
                // Only the "w" prefix is bound, to the WordprocessingML main namespace. Every
                // other prefix resolves to the empty string, and reverse lookups return null.
                sXPathResolver.setNamespaceContext(new NamespaceContext() {
                    //namespace prefix - namespace url
                    public String getNamespaceURI(String prefix) {
                        if("w".equals(prefix)) {
                            return "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
                        }

                        return "";
                    }
                    public String getPrefix(String namespaceURI) {
                        return null;
                    }
                    public Iterator getPrefixes(String namespaceURI) {
                        return null;
                    }
                });
            }
        } catch (XPathFactoryConfigurationException e) {
            // Thrown during class initialisation, so the first use of this class fails with the
            // configuration message.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Performs the given XPath expression on the given object.
     *
     * @param xpath
     *   The string representation of the XPath expression to perform.
     * @param originNode
     *   The object on which to perform the XPath operation.  @note This method has
     *   no way of determining whether or not the xpath expression can actually be
     *   applied to the given object, so it is up to the developer to ensure that the
     *   underlying XPath implementation will correctly handle the expression and
     *   that the input object is compatable.
     * @param returnType
     *   The type of object that this xpath expression wants as its return
     *   value.  If there is an implicit conversion that will not harm the validity of
     *   the result, then the XPath implementation will make this.
     *
     * @return
     *   The result of the XPath expression, cast to the returnType given.
     *
     * @exception java.lang.RuntimeException
     *   If there was an error in the evaluation of the XPath expression.
     */
    public Object doXPath(String xpath, Object originNode, QName returnType) {
        // Compiles again on every call. For an expression that is run many times, compile it once
        // with compileXPath and use the XPathExpression overload.
        return doXPath(compileXPath(xpath), originNode, returnType);
    }


    /**
     * @see #doXPath(String, Object, QName)
     */
    public Object doXPath(XPathExpression xpath, Object originNode, QName returnType) {
        try{
            return xpath.evaluate(originNode, returnType);
        } catch (XPathExpressionException exp) {
            /*
             * This error should never occur.  It happens only if there is a syntax
             * error in the xpath expression.  That would be caught at compile time.
             * All other validation errors should be occurring at this point.
             */
            throw new RuntimeException(LocalFormatter.format("exception.unexpectedxpathevaluate", ExceptionUtils.exceptionToString(exp)));
        } catch (NullPointerException exp) {
            /*
             * Caused when some of the parameters are null.  This could be either
             * because xpath was not defined or because originNode is null.
             * It is not possible to differentiate between the two, so throw
             * the new exception stating that there was an empty expression.
             *
             * We are relying on the null pointer exception caused in the xpath
             * execution to prevent the need for null checking.
             */
            NullPointerException newExp = new NullPointerException(
                LocalResources.getString("exception.emptyxpathevaluate"));
            throw newExp;
        }
    }

    /**
     * @see #doXPath(String,Object,QName)
     */
    public XPathExpression compileXPath(String xpath){
        try{
            // Prefixes in the expression are resolved through the namespace context set in the
            // static block.
            return sXPathResolver.compile(xpath);
        } catch (XPathExpressionException exp) {
            /*
             * This error should never occur.  It happens only if there is a syntax
             * error in the xpath expression which the compile method checks against
             * the XPath grammer.  All other errors can only be made much later on
             * during the evaluation phase.
             */
            throw new RuntimeException(LocalFormatter.format("exception.unexpectedxpathcompile", ExceptionUtils.exceptionToString(exp)));
        } catch (NullPointerException exp) {
            /*
             * This occurs when the expression passed in is null.
             */
            NullPointerException newExp = new NullPointerException(
                LocalResources.getString("exception.emptyxpathcompile"));
            throw newExp;
        }
    }

    /**
     * Converts the given type to a QName which can be used in a call to an XPath
     * evaluation.
     *
     * @param stringType
     *   The string representation of the type of the object to return.
     *
     * @return
     *   A QName representing the XPathConstants type.
     *
     * @exception java.lang.UnsupportedOperationException
     *   If the given stringType is not a compatable type.
     */
    public QName getXPathReturnType(String stringType){
        // Names must match exactly, including case: "nodeset" throws
        // UnsupportedOperationException. A null stringType throws NullPointerException.
        QName resultType;
        if(stringType.equals("Boolean")) {
            resultType = XPathConstants.BOOLEAN;
        }
        else if(stringType.equals("Number")) {
            resultType = XPathConstants.NUMBER;
        }
        else if(stringType.equals("String")) {
            resultType = XPathConstants.STRING;
        }
        else if(stringType.equals("Node")) {
            resultType = XPathConstants.NODE;
        }
        else if(stringType.equals("NodeSet")) {
            resultType = XPathConstants.NODESET;
        }
        else {
            throw new UnsupportedOperationException(LocalFormatter.format("exception.unknownxpathreturntype", stringType));
        }
        return resultType;

    }

    private static void setSystemProperty() {
        // The key is the JAXP lookup property for XPathFactory: the class name followed by ":" and
        // the object-model URI.
        SystemManager.getInstance().setSystemProperty(
            "javax.xml.xpath.XPathFactory:http://saxon.sf.net/jaxp/xpath/om",
            "net.sf.saxon.xpath.XPathFactoryImpl");
    }

    private static void resetSystemProperty() {
        // Called still under the lock after every set, so the override does not outlive the
        // lookup.
        SystemManager.getInstance().resetSystemProperty(
            "javax.xml.xpath.XPathFactory:http://saxon.sf.net/jaxp/xpath/om");
    }
}
