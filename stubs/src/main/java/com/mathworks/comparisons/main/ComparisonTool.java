/*
 * Stand-in for the host comparison tool (com.mathworks.comparisons.main.ComparisonTool): the kinds of
 * comparison that the plug-ins on the class path register (found as java.util.ServiceLoader
 * implementors of ComparisonPlugin), in the order found, each that fits every item by its
 * data type (read from the item's file, or else its contents) and determinants; a plain file comparison (the host's text comparison, which draws no report here)
 * fits any items and comes last.
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.ComparisonTypeFeature;
import com.mathworks.comparisons.register.datatype.CDataTypeFile;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;
import com.mathworks.comparisons.register.impl.ComparisonTypeImpl;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ComparisonTool {
    private static final ComparisonTool INSTANCE = new ComparisonTool();
    private static final ComparisonType FILES = new ComparisonTypeImpl("File comparison", CDataTypeFile.getInstance()) {
        @Override
        protected SwingDTClientPlugin createConcreteComparison(ComparisonData data) {
            return null;
        }
    };

    private ComparisonTool() {
    }

    public static ComparisonTool getInstance() {
        return INSTANCE;
    }

    public List<ComparisonType> getCompatibleComparisonTypes(List<ComparisonSource> sources, Object context) {
        List<ComparisonType> types = new ArrayList<>();
        for (ComparisonPlugin plugin : ServiceLoader.load(ComparisonPlugin.class)) {
            for (Object component : plugin.getComponentImplementations(ComparisonPlugin.Component.COMPARISONTYPE)) {
                if (component instanceof ComparisonType && fits((ComparisonType) component, sources)) {
                    types.add((ComparisonType) component);
                }
            }
        }
        types.add(FILES);
        return types;
    }

    /** The first kind that fits both items and has every one of the features. */
    public ComparisonType getMostSuitableComparisonType(ComparisonSource left, ComparisonSource right,
                                                        Set<ComparisonTypeFeature> features) {
        for (ComparisonType type : getCompatibleComparisonTypes(Arrays.asList(left, right), null)) {
            if (features.stream().allMatch(type::hasFeature)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Whether each item is data of the kind's data type (an XML kind takes only items that start
     * as XML) and the values of the kind's determinants for it pass the kind's checks.
     */
    private static boolean fits(ComparisonType type, List<ComparisonSource> sources) {
        for (ComparisonSource source : sources) {
            if (isXmlType(type.getDataType()) && !startsAsXml(source)) {
                return false;
            }
            Map<ComparisonTypeDeterminant, Object> values = new HashMap<>();
            try {
                for (ComparisonTypeDeterminant determinant : type.getDeterminants()) {
                    values.put(determinant, determinant.getValue(source));
                }
                if (!type.checkDeterminantValues(values)) {
                    return false;
                }
            } catch (RuntimeException notOfThisKind) {
                // An item that the kind's analyzers or checks cannot take (no XML root for an XML
                // kind) is not of this kind.
                return false;
            }
        }
        return true;
    }

    private static boolean isXmlType(ComparisonDataType dataType) {
        for (ComparisonDataType type = dataType; type != null; type = type.getParentDataType()) {
            if (type == CDataTypeXML.getInstance()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the item's file, or else its contents, reads as XML up to its first element. */
    private static boolean startsAsXml(ComparisonSource source) {
        Object location = source.getPropertyValue(CSPropertyReadableLocation.getInstance());
        Object contents = location instanceof File ? null : source.getPropertyValue(CSPropertyInputStream.getInstance());
        if (!(location instanceof File) && !(contents instanceof InputStream)) {
            return false;
        }
        final boolean[] element = new boolean[1];
        DefaultHandler firstElement = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                element[0] = true;
                throw new SAXException("first element read");
            }
        };
        try {
            if (location instanceof File) {
                SAXParserFactory.newInstance().newSAXParser().parse((File) location, firstElement);
            } else {
                try (InputStream stream = (InputStream) contents) {
                    SAXParserFactory.newInstance().newSAXParser().parse(stream, firstElement);
                }
            }
        } catch (SAXException | IOException | ParserConfigurationException e) {
            return element[0];
        }
        return element[0];
    }
}
