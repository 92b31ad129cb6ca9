/*
 * Names the GraphML vocabulary used in this package: the namespace and schema-location attributes,
 * the document encoding, element and attribute names, and the two parser bookkeeping keys that the
 * reader strips from graph metadata. Every field is implicitly public, static and final, and the
 * interface itself is package-private.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.graphml;

interface GraphMLConstants {
//--------------------------------------------------------------------------
    // Standard namespace string
    String NAMESPACE                = "http://graphml.graphdrawing.org/xmlns/graphml";
    /**
     * Prefix and namespace for the schema-instance attribute, which lives outside the GraphML
     * namespace.
     */
    String SCHEMA                   = "xsi";   // Not a GraphML element
    String SCHEMA_NAMESPACE         = "http://www.w3.org/2001/XMLSchema-instance"; // Not a GraphML element
    String SCHEMA_LOCATION          = "schemaLocation";
    String SCHEMA_LOCATION_VALUE    = "http://graphml.graphdrawing.org/xmlns http://graphml.graphdrawing.org/xmlns/1.1/graphml.xsd";
    /**
     * The reader passes this name to Charset.forName, so it must be a charset name the platform
     * accepts.
     */
    String ENCODING                 = "UTF-8";
    // GraphML elements
    String ROOT                  = "graphml";
    String GRAPH                 = "graph";
    String NODE                  = "node";
    String EDGE                  = "edge";
    String ID                    = "id";
    String DESCRIPTION           = "desc";
    String SOURCE                = "source";
    String TARGET                = "target";
    String DEFAULT_EDGE          = "edgedefault";
    String DIRECTED              = "directed";
    /**
     * The reader removes these two keys from the graph metadata so they are not exported as graph
     * data.
     */
    String PARSE_NODES           = "parse.nodes";
    String PARSE_EDGES           = "parse.edges";
    // GraphML data elements
    String KEY      = "key";
    String DATA     = "data";
    String DATA_FOR     = "for";
    String DATA_NAME    = "attr.name";
    String DATA_TYPE    = "attr.type";
    String DATA_STRING  = "string";
//--------------------------------------------------------------------------
}
