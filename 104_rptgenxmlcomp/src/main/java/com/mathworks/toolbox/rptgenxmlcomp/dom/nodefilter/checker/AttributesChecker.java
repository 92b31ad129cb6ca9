package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Check certain named attributes for certain conditions.
 */
public class AttributesChecker implements FilterChecker {
  /** Stores association of attribute names to Checker. */
  private final Map<String, FilterChecker> fAttrNameToCheckers;

  /**
   * Default constructor.
   *
   * @param pAttrNameToCheckers
   *   {@link java.util.Map} that associates attribute names to checkers.
   *   A node accepted only if each of the named attributes can be found
   *   and is accepted by the associated checker.
   */
  public AttributesChecker(final Map<String, FilterChecker> pAttrNameToCheckers) {
    fAttrNameToCheckers = new HashMap<String, FilterChecker>();

    fAttrNameToCheckers.putAll(pAttrNameToCheckers);
  }

  public boolean check(final Node pNode) {
    // A node without attributes fails even when the map is empty. An element with attributes and
    // an empty map passes.
    if (!pNode.hasAttributes()) {
      return false;
    }

    // Only elements report attributes in DOM, so the cast follows from the check above.
    final Element aElement = (Element) pNode;

    for (final Map.Entry<String, FilterChecker> anEntry
        : fAttrNameToCheckers.entrySet()) {
      final String aName = anEntry.getKey();
      final FilterChecker aChecker = anEntry.getValue();

      final Attr anAttr = aElement.getAttributeNode(aName);
      // A missing attribute rejects the node. The checker is given the Attr node, not the element.
      if ((anAttr == null) || !aChecker.check(anAttr)) {
        return false;
      }
    }

    return true;
  }
}
