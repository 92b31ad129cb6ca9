package com.mathworks.toolbox.mdldisc;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
  * This class extends {@link DefaultMutableTreeNode} -- extra methods are provided to
  * acces information maintained in the link {@link DiscItem}
  * @see DefaultMutableTreeNode
  * @see DiscItem
  */
public class DynamicDiscNode extends DefaultMutableTreeNode
{
    /**
      * Constructor
      * @param userObject The {@link DiscItem} that this node represents
      */
    public DynamicDiscNode(DiscItem userObject)
    {
        super(userObject);
        setUserObject(userObject);
    }
    
    /**
      * Returns the {@link DiscItem} object that this node represents
      */
    public DiscItem getDiscItem()
    {
        return ((DiscItem)getUserObject());
    }
    
    /**
      * Returns the name of this node
      */
    public String getName() 
    {
        // Line breaks in block names become spaces for one-line display, so "a\nb" shows as "a b".
        return ((DiscItem)getUserObject()).blockName.replace('\n', ' ');
    }

    /**
      * Returns the fully qualified name of this block.
      * <b>Note</b> this name will be invalid if the user has done configure and discretized of other
      * system blocks higher up in the tree
      */
    public String getFullName() 
    {
        return ((DiscItem)getUserObject()).blockFullName;
    }

    /**
      * Renames the {@code blockFullName} field in the node's {@link DiscItem}
      */
    public void setFullName(String fullName) 
    {
        ((DiscItem)getUserObject()).blockFullName = fullName;
    }

    /**
      * Sets the name of the system that this block was moved from in order to be discretized
      */
    public void setSrcName(String srcName)
    {
        ((DiscItem)getUserObject()).srcBlock = srcName;
    }

    /**
      * Returns the system block type
      * @return a string similar to that reported from the built-in SL_FIND function
      */
    public String getType() 
    {
        return ((DiscItem)getUserObject()).blockType;
    }

    /**
      * Does this block have continuous states?
      */
    public boolean hasContinuous()
    {
        return ((DiscItem)getUserObject()).hasContinuous;
    }

    /**
      * Can this block be disctretized? (is a switch that configures d/c blocks 
      * automatically replaced by two d/c blocks, discretizable)
      */
    public boolean isDiscretizable()
    {
        return ((DiscItem)getUserObject()).isDiscretizable;
    }

    /**
      * Has this block been discretized yet?
      */
    public boolean isDiscretized()
    {
        // Nodes that are configurable or inside a configurable count as discretized. This getter
        // can rewrite DiscItem fields and query MATLAB.
        if (isConfigurable() || isInConfigurable())
            return true;

        // for conf dlgs need to propagate d/c status bottom-up
        if (!getDiscItem().isDiscretized && getType().equalsIgnoreCase("subsystem"))
        {
            // A subsystem is discretized when all of its children with continuous states are.
            // Children without continuous states, or no children at all, leave this true.
            boolean yesIsDiscretized = true;
            for (int i=0; i < getChildCount(); ++i)
            {
                if (((DynamicDiscNode)getChildAt(i)).hasContinuous())
                {
                    if( ((DynamicDiscNode)getChildAt(i)).isDiscretized() == false)
                    {
                        yesIsDiscretized = false;
                        break;
                    }
                }
            }
            if (getChildCount()==0) // check if this is a pure gain subsystem
            {
                String szBlockname = getFullName();
                // For a childless node, MATLAB decides whether it is really a subsystem.
                String szFullBlockType = MdlDisc.getBlockType(szBlockname);
                if (!szFullBlockType.equalsIgnoreCase("subsystem")) // if SL_Find thinks this is not a subsystem, the current node must be a single block. return false
                {
                    // Rewriting the type makes later calls skip this branch and use the stored
                    // flag.
                    getDiscItem().blockType = "block";
                    return false;
                }
                else
                {
                    getDiscItem().isDiscretized = yesIsDiscretized; // mark discretized properly, but do nothing else
                    return yesIsDiscretized;
                }
            }
            else // no zerogain handling needed
            {
                 // Caching true means later calls return the flag without rechecking children.
                 getDiscItem().isDiscretized = yesIsDiscretized;
                 return yesIsDiscretized;
            }
        }
        else
        {
            return getDiscItem().isDiscretized;
        }
    }
    
    /**
      * If an already discretized block has been configured, returns {@code true}
      */
    public boolean isUndoable()
    {
        // Unflagged subsystems and block diagrams are undoable if any child is. Other nodes are
        // undoable when discretized and not inside a configurable.
        if (isConfigurable())
            return true;
        if (!getDiscItem().isDiscretized && (getType().equalsIgnoreCase("subsystem") || getType().equalsIgnoreCase("block_diagram")))
        {
            for (int i=0; i < getChildCount(); ++i)
            {
                if (((DynamicDiscNode)getChildAt(i)).isUndoable())
                    return true;
            }
            return false;
        }
        else
            return (getDiscItem().isDiscretized && !isInConfigurable());
    }
    
    /**
      * Discretizes all blocks under this node (recursively), or, if called on a node for a single
      * system block, discretizes that block
      */
    public void markDiscretized()
    {
        // Only nodes with continuous states get the flag, but the recursion still visits every
        // child.
        if (getDiscItem().hasContinuous)
            getDiscItem().isDiscretized = true;
        for (int i=0; i < getChildCount(); ++i)
            ((DynamicDiscNode)getChildAt(i)).markDiscretized();
    }

    /**
      * Called whenever an undo (car) operation is performed. Properly resets discretized states
      * within this node (recursively)
      */
    public void resetAfterUndo()
    {
        if (hasContinuous())
            getDiscItem().isDiscretized = false;
        if (isConfigurable())
        {
            getDiscItem().isConfigurable = false;
            getDiscItem().isDiscretized = false;
            getDiscItem().memberBlocks = null;
        }
        if (getDiscItem().isInConfigurable)
        {
            getDiscItem().isConfigurable = false;
            getDiscItem().isDiscretized = false;
            getDiscItem().isInConfigurable = false;
            
            // Fix the fully qualified names here
            String[] pnames = Util.tokenize(getFullName(), "/");
            String newName = pnames[0];
            if (pnames.length >= 3)
            {
                for (int i = 1 ; i < pnames.length ; i++)
                {
                    if (i != (pnames.length - 2)) // had to strip off configuration block token
                        newName = newName.concat("/").concat(pnames[i]);
                }

                getDiscItem().blockFullName = newName;
            }
        }

        for (int i=0; i < getChildCount(); ++i)
            ((DynamicDiscNode)getChildAt(i)).resetAfterUndo();
    }

    /**
      * Returns the number of system blocks that are continuous
      */
    public int getNumberOfContinuousBlocks()
    {
        int count = 0;
        // A discretizable node counts as one and its children are not counted. Whether it has
        // continuous states is not checked.
        if (isDiscretizable())
            return 1;
        
        for (int i=0; i < getChildCount(); ++i)
            count += ((DynamicDiscNode)getChildAt(i)).getNumberOfContinuousBlocks();
        return count;
    }
    
    /**
      * Returns the number of blocks that have been discretized
      */
    public int getNumberOfDiscretizedBlocks()
    {
        int count = 0;
        // A discretized, discretizable node counts as one and its subtree is not visited.
        if (isDiscretized() && isDiscretizable())
            return 1;
        
        for (int i=0; i < getChildCount(); ++i)
            count += ((DynamicDiscNode)getChildAt(i)).getNumberOfDiscretizedBlocks();
        return count;
    }
    
    /**
      * Returns all nodes under the layer with DiscControlParams with isPreset set to {@code true}
      */
    public DynamicDiscNode[] getPresetNodes()
    {
        Vector vec = new Vector();
        // Returns null, never an empty array, both when there are no continuous states and when no
        // presets are found. The order is this node first, then children depth-first.
        if (!hasContinuous())
            return null;
        else
        {
            if (getDiscItem().isPreset)
                vec.addElement(this);
            for (int i=0; i < getChildCount(); ++i)
            {
                DynamicDiscNode[] nodes = ((DynamicDiscNode)getChildAt(i)).getPresetNodes();
                if (nodes == null)
                    continue;
                for (int j=0; j < nodes.length; ++j)
                    vec.addElement(nodes[j]);
            }
            if (vec.size() < 1)
                return null;
            DynamicDiscNode[] retVal = new DynamicDiscNode[vec.size()];
            vec.copyInto(retVal);
            return retVal;
        }
    }

    /**
      * Returns the reason for state of this block e.g. discretized, etc.
      * @see DiscItem
      */
    public String getDispMessage()
    {
        return getDiscItem().getDispMessage();
    }

    /**
      * Is this node configurable? (either enough items in this subsystem for a configuration block
      * or if the system is in a configurable model configuration block)
      */
    public boolean isConfigurable()
    {
        return (getDiscItem().isConfigurable);
    }

    /**
      * Recursively determines if anything in this branch of the tree is configurable
      */
    public boolean hasConfigurable()
    {
        if (isConfigurable())
            return true;
        
        boolean result = false;
        for (int i=0; i < getChildCount(); ++i)
        {
            if (((DynamicDiscNode)getChildAt(i)).hasConfigurable())
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
      * Returns {@code true} if this node is a system block inside a configuration block
      */
    public boolean isInConfigurable()
    {
        // parent of this node could be configurable, check
        if (getDiscItem().isInConfigurable == false)
            return false;

        boolean inConf = false;
        TreeNode parentNode = this.getParent();
        while (parentNode != null)
        {
           if (((DynamicDiscNode)parentNode).isConfigurable())
           {
               inConf = true;
               break;
           }
           parentNode = parentNode.getParent();
        }
        
        if (inConf)
            getDiscItem().isInConfigurable = true;
        else
            getDiscItem().isInConfigurable = false;
        return inConf;
    }

    /**
      * Returns the name of the source block recorded for this node
      */
    public String getSrcBlock()
    {
        return getDiscItem().srcBlock;
    }

    /**
      * Returns the blocks inside the configuration block that represents this node
      */
    public String[] getMemberBlocks()
    {
        return getDiscItem().memberBlocks;
    }

    /**
      * Sets the configuration block's name for this node and all children and marks them as isInConfigurable
      * @param configName The configuration name, {@code "none"} here means none (i.e., this block, if isConfigurable will be false)
      * @param members String with members blocks of this node that should be put inside this one (comma separated list)
      */
    public void setConfData(String configName, String members, boolean isInConfigurable)
    {
        // Set up normal config name
        String lParenName = null;
        // "none" adds no path segment. Any other name is inserted as a new segment after the first
        // two tokens.
        if (configName.equalsIgnoreCase("none"))
            lParenName = new String("");
        else
            lParenName = "/" + configName;
        
        String straddle = null;
        String[] pnames = null;
        // Go through, correct children's fully qualified name based on configName changes
        for (int i=0; i < getChildCount(); ++i)
        {
            // Each child's full name needs at least two '/'-separated tokens.
            pnames = Util.tokenize(((DynamicDiscNode)getChildAt(i)).getFullName(), "/");
            straddle = pnames[0] + "/" + pnames[1];
            straddle = straddle.concat(lParenName);
            int offset = 2;
            // This reads the configurable state from before this call changes it. When already
            // configurable, the old config token at index 2 is skipped. For example, with "none",
            // m/sub/old/blk becomes m/sub/blk. With "cfg" on an unconfigured node, m/sub/blk
            // becomes m/sub/cfg/blk.
            if (isConfigurable())
                offset++;
            for (int j = offset ; j < pnames.length ; j++)
                straddle = straddle.concat("/").concat(pnames[j]);

            // Set this name to child's and set child's children
            ((DynamicDiscNode)getChildAt(i)).setFullName(straddle);
            ((DynamicDiscNode)getChildAt(i)).setConfData("none", members, true);
        }
        
        // Don't get confused, this is the block to apply the name and list to 
        if (configName.equalsIgnoreCase("none"))
        {
            getDiscItem().isConfigurable = false;
            getDiscItem().memberBlocks = null;
        }
        else if (!isInConfigurable())
        {
            getDiscItem().memberBlocks = Util.tokenize(members, ",");
            getDiscItem().isConfigurable = true;
        }

        getDiscItem().isInConfigurable = isInConfigurable;
    }
    
    /**
      * Returns a {@link DiscControlParams} object with the member values set from this node's {@link DiscItem}
      */
    public DiscControlParams getDiscControlParams()
    {
        // "parammask" takes the str* string fields. Every other replaceWith takes sampleTime,
        // offset and criticalFrequency.
        if (getDiscItem().replaceWith.equalsIgnoreCase("parammask"))
            return (new DiscControlParams(getDiscItem().method, getDiscItem().strSampleTime, getDiscItem().strOffset, getDiscItem().strCf, getDiscItem().cfUnit, getDiscItem().replaceWith, getDiscItem().putInto, getDiscItem().whichChoice));
        else
            return (new DiscControlParams(getDiscItem().method, getDiscItem().sampleTime, getDiscItem().offset, getDiscItem().criticalFrequency, getDiscItem().cfUnit, getDiscItem().replaceWith, getDiscItem().putInto, getDiscItem().whichChoice));
    }
    
    /**
      * Returns the {@code putInto} value of this node's {@link DiscItem}
      */
    public String getPutInto()
    {
        return getDiscItem().putInto;
    }

    /**
      * Returns an array of child nodes that can be recursively discretized
      * i.e., has continuous states, is not marked configurable
      * or in a configurable subsystem
      */
    public DynamicDiscNode[] getDiscretizableChildren()
    {
        // Returns null, never an empty array. Discretizable children are taken whole, and other
        // continuous children are searched below.
        if (!hasContinuous() || isConfigurable() || isInConfigurable())
            return null;
            
        Vector discretizables = new Vector();
        DynamicDiscNode currentChild = null;
        DynamicDiscNode[] grandChildren = null;
        for (int i=0; i < getChildCount(); ++i)
        {
            currentChild = (DynamicDiscNode)getChildAt(i);
            if (!currentChild.hasContinuous())
                continue;
            
            if (currentChild.isDiscretizable())
                discretizables.addElement(currentChild);
            else
            {
                grandChildren = currentChild.getDiscretizableChildren();
                if (grandChildren != null)
                {
                    for (int j=0; j < grandChildren.length; ++j)
                        discretizables.addElement(grandChildren[j]);
                }
            }
        }
        if (discretizables.size() != 0)
        {
            DynamicDiscNode[] retVal = new DynamicDiscNode[discretizables.size()];
            discretizables.copyInto(retVal);
            return retVal;
        }
        else
            return null;
    }
}
