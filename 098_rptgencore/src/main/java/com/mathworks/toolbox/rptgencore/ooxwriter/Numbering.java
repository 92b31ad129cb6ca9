/*
 * Loads the numbering part, indexes its abstractNum and num elements by id, and writes them back
 * on save. The constructor fills two maps, one per element kind, and the getters look up by id.
 * copyAbstractNumDef adds a new abstract definition plus a num that points at it, then marks the
 * part dirty. save rebuilds the numbering root from the maps, so the maps, not the original tree,
 * are what gets written.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.openxml4j.opc.PackagePart;

public class Numbering extends ReportPackagePart
{
    Map<Integer, AbstractNumDef> fAbsNumDefMap = 
        new HashMap<Integer, AbstractNumDef>();
    Map<Integer, NumDef> fNumDefMap = 
        new HashMap<Integer, NumDef>();
    
    public Numbering(PackagePart partRep) throws StyledReportException {
        super(partRep);
        // Pull abstractNum and num specifications from document
        List abstractNums = getDocRootImpl().elements(ElementType.W_ABSTRACTNUM);
        for (Iterator i = abstractNums.iterator(); i.hasNext();) {
            Element item = (Element)i.next();
            AbstractNumDef adef = new AbstractNumDef(item, this);
            // A repeated id replaces the earlier entry in the map.
            fAbsNumDefMap.put(adef.getId(), adef);
        }
        List nums = getDocRootImpl().elements(ElementType.W_NUM);
        for (Iterator i = nums.iterator(); i.hasNext();) {
            Element item = (Element)i.next();
            NumDef def = new NumDef(item, this);
            fNumDefMap.put(def.getId(), def);
        }
    }
    
    /**
     * Both getters return null for an id not in their map.
     */
    public AbstractNumDef getAbstractNumDef(int id) {
        return(fAbsNumDefMap.get(id));
    }
    
    public NumDef getNumDef(int id) {
        return(fNumDefMap.get(id));
    }
    
    /**
     * Returns one more than the largest key, or 0 for an empty set; keys {0, 3, 5} give 6, so gaps
     * are never reused.
     */
    private int generateUniqueId(Set<Integer> keys) {
        int ret = -1;
        Iterator<Integer> iter = keys.iterator();
        while(iter.hasNext()) {
            int nextInt = iter.next().intValue();
            if (nextInt > ret)
                ret = nextInt;
        }
        return (ret + 1);
    }
    
    /**
     * Returns the new num id, not the new abstract id. With abstract ids {0, 1} and num ids {1,
     * 2}, the copy gets abstract id 2 and the new num gets numId 3 with abstractNumId val 2, and 3
     * is returned. An unknown id throws StyledReportException.
     */
    public int copyAbstractNumDef(int id) throws StyledReportException {
        AbstractNumDef original = getAbstractNumDef(id);
        if (original != null) {
            AbstractNumDef copy = new AbstractNumDef(original);
            int newId = generateUniqueId(fAbsNumDefMap.keySet());
            copy.setStyleLink(null);
            copy.setNSID(null);
            copy.setId(newId);
            copy.fNumDefs = this;
            fAbsNumDefMap.put(newId, copy);
            int newIdStr = generateUniqueId(fNumDefMap.keySet());
            DocumentFactory dFactory = DocumentFactory.getInstance();
            // The new num element is created without a parent and lives only in the map until save
            // writes a copy of it.
            Element newNum = dFactory.createElement(ElementType.W_NUM);
            newNum.addAttribute(AttributeType.W_NUMID, Integer.toString(newIdStr));
            Element abstractNumId = newNum.addElement(ElementType.W_ABSTRACTNUMID);
            abstractNumId.addAttribute(AttributeType.W_VAL, Integer.toString(newId));
            NumDef numDef = new NumDef(newNum, this);
            fNumDefMap.put(newIdStr, numDef);
            fIsDirty = true;
            return newIdStr;
        } else
            throw(new StyledReportException("AbstractNumDef copy failed: original," + id + ", does not exist"));
    }
    
    @Override
    public boolean save() {
        // Returns whether changes were pending, and writes only in that case.
        boolean ret = isDirty();
        if (isDirty()) {
            DocumentFactory dFactory = DocumentFactory.getInstance();
            Element numRoot = dFactory.createElement(ElementType.W_NUMBERING);
            Document numDoc = dFactory.createDocument(numRoot);
            Element oldRoot = getDocRootImpl();
            // The old root's namespace declarations are copied so the new root declares the same
            // prefixes.
            List nsList = oldRoot.declaredNamespaces();
            for (Iterator i = nsList.iterator(); i.hasNext();) {
                Namespace nspace = (Namespace)i.next();
                numRoot.addNamespace(nspace.getPrefix(), nspace.getURI());
            }
            
            // TreeSet orders ids ascending, and all abstractNum elements go in before any num
            // element, the order the numbering schema expects; children of the old root not held
            // in the maps are not written.
            Set idsInt = new TreeSet(fAbsNumDefMap.keySet());
            
            for (Iterator i = idsInt.iterator(); i.hasNext();) {
                Integer integer = (Integer)i.next();
                AbstractNumDef aNumDef = fAbsNumDefMap.get(integer);
                Element aNum = aNumDef.getImpl();
                Element copy = aNum.createCopy();
                numRoot.add(copy);
            }
            
            idsInt = new TreeSet(fNumDefMap.keySet());
            
            for (Iterator i = idsInt.iterator(); i.hasNext();) {
                Integer integer = (Integer)i.next();
                NumDef nDef = fNumDefMap.get(integer);
                Element num = nDef.getImpl();
                Element copy = num.createCopy();
                numRoot.add(copy);
            }
            XMLStreamer.saveXmlInStream(numDoc, fPart.getOutputStream());
            fIsDirty = false;
        }
        return ret;
    }

}
