package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.Node;

/**
 * A position in the content list of an element. The index runs from 0
 * to the list's size; at the size the point is at the end and has no
 * node. Insertions go into the live list.
 */
public class ElementContainerPoint
{
    protected List<Node> fContent;
    protected int fIndex = 0;

    public ElementContainerPoint(List<Node> content)
    {
        fContent = content;
    }

    public List<Node> getContent()
    {
        return fContent;
    }

    public int getIndex()
    {
        return fIndex;
    }

    /**
     * The node at this point, or null at the end.
     */
    public Node getNode()
    {
        return fIndex < fContent.size() ? fContent.get(fIndex) : null;
    }

    public Node moveForward()
    {
        if (fIndex < fContent.size())
        {
            fIndex++;
        }
        return getNode();
    }

    public Node moveBack()
    {
        if (fIndex > 0)
        {
            fIndex--;
        }
        return getNode();
    }

    public Node moveToStart()
    {
        fIndex = 0;
        return getNode();
    }

    public Node moveToEnd()
    {
        fIndex = fContent.size();
        return getNode();
    }

    public final boolean isAtStart()
    {
        return fIndex == 0;
    }

    public final boolean isAtEnd()
    {
        return fIndex == fContent.size();
    }

    public void moveToNode(Node node)
    {
        fIndex = fContent.indexOf(node);
    }

    /**
     * Moves to the index of <code>other</code>, which must lie in this
     * point's content.
     */
    public Node moveToPoint(ElementContainerPoint other) throws StyledReportException
    {
        int index = other.getIndex();
        if (index < 0 || index > fContent.size())
        {
            throw new StyledReportException("Invalid content index: " + index);
        }
        fIndex = index;
        return getNode();
    }

    /**
     * Inserts <code>node</code> after the node at this point and moves
     * onto it.
     */
    public void insertNode(Node node)
    {
        moveForward();
        fContent.add(fIndex, node);
    }
}
