/*
 * Holds one entry point's settings in editable form: type, name, group, file, icon, visibility,
 * UUID and a string-to-string extension data map. Setters return the same object so calls can be
 * chained. The copy constructor snapshots any EntryPoint into a new definition that can be edited
 * and handed back to an EntryPointManager. Fields are volatile and the map is concurrent, so other
 * threads see the latest writes. The UUID stays null until it is copied from a source or made by
 * generateUUIDIfNotSpecified.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;

public class EntryPointDefinition implements MutableEntryPoint
{
    /**
     * A new definition defaults to BASIC type and visible, with no name, group, file, icon or
     * UUID.
     */
    private volatile EntryPointType fEntryPointType = EntryPointType.BASIC;
    private volatile String fName = null;
    private volatile EntryPointGroup fGroup = null;
    private volatile File fFile = null;
    private volatile Icon fIcon = null;
    private volatile boolean fVisible = true;
    private final AtomicReference<String> fUUID = new AtomicReference<>();
    private Map<String, String> fExtensionData;
    
    public EntryPointDefinition()
    {
        fExtensionData = new ConcurrentHashMap<>();
    }
    
    /**
     * The name comes from the file's name through getDefaultName, not from its path; the type
     * stays BASIC.
     */
    public EntryPointDefinition(File file)
    {
        this();
        fFile = file;
        fName = getDefaultName(file);
    }
    
    /**
     * Copies every property of ep; the extension data goes into a fresh map, so later edits to
     * this definition's map do not touch ep.
     */
    public EntryPointDefinition(EntryPoint ep)
    {
        fFile = ep.getFile();
        fName = ep.getName();
        fEntryPointType = ep.getType();
        fIcon = ep.getIcon();
        fGroup = ep.getGroup();
        fUUID.set(ep.getUUID());
        fVisible = ep.isVisible();
        fExtensionData = readExtensionData(ep);
    }
    
    /**
     * ConcurrentHashMap rejects null values, so a key whose value in ep is null makes this throw
     * NullPointerException.
     */
    private static Map<String, String> readExtensionData(EntryPoint ep)
    {
        final Map<String, String> extensionData = new ConcurrentHashMap<>();
        for (String key : ep.getExtensionKeys()) {
            extensionData.put(key, ep.getExtensionData(key));
        }
        return extensionData;
    }
    
    @Override
    public boolean isVisible()
    {
        return fVisible;
    }
    
    @Override
    public MutableEntryPoint setIsVisible(boolean isVisible)
    {
        fVisible = isVisible;
        return this;
    }
    
    public static String getDefaultName(File file)
    {
        return FileUtil.splitName(file.getName()).getName();
    }
    
    @Override
    public EntryPointDefinition setType(EntryPointType newType)
    {
        fEntryPointType = newType;
        return this;
    }
    
    @Override
    public EntryPointDefinition setGroup(EntryPointGroup newGroup)
    {
        fGroup = newGroup;
        return this;
    }
    
    @Override
    public MutableEntryPoint setName(String name)
    {
        fName = name;
        return this;
    }
    
    @Override
    public MutableEntryPoint setIcon(Icon newIcon)
    {
        fIcon = newIcon;
        return this;
    }
    
    @Override
    public EntryPointType getType()
    {
        return fEntryPointType;
    }
    
    /**
     * compareAndSet keeps the first UUID if two threads both pass the null check, and an existing
     * UUID is never replaced. Returning this lets it end a chain such as new
     * EntryPointDefinition(file).setType(STARTUP).generateUUIDIfNotSpecified().
     */
    public EntryPointDefinition generateUUIDIfNotSpecified()
    {
        if (fUUID.get() == null) {
            fUUID.compareAndSet(null, UUID.randomUUID().toString());
        }
        return this;
    }
    

    @Override
    public String getName()
    {
        return fName;
    }
    
    @Override
    public File getFile()
    {
        return fFile;
    }
    
    @Override
    public MutableEntryPoint setFile(File newFile)
    {
        fFile = newFile;
        return this;
    }
    
    @Override
    public String getUUID()
    {
        return fUUID.get();
    }
    
    
    @Override
    public EntryPointGroup getGroup()
    {
        return fGroup;
    }
    
    @Override
    public Icon getIcon()
    {
        return fIcon;
    }
    
    @Override
    public String getExtensionData(String key)
    {
        return fExtensionData.get(key);
    }
    
    @Override
    public Collection<String> getExtensionKeys()
    {
        // Returns the live key view of the map, so keys added or removed later show up in it.
        return fExtensionData.keySet();
    }
    
    @Override
    public void removeExtensionData(String key)
    {
        fExtensionData.remove(key);
    }
    
    @Override
    public void setExtensionData(String key, String value)
    {
        // A null key or value throws NullPointerException, as ConcurrentHashMap does.
        fExtensionData.put(key, value);
    }
    
    @Override
    public String toString()
    {
        // A null group, file or type prints as "null"; the output spans several lines, one per
        // property.
        String leader = "|->";
        String nullVal = "null";
        String groupName = fGroup == null ? nullVal : fGroup.getName();
        String fileName = fFile == null ? nullVal : fFile.getName();
        String typeName = fEntryPointType == null ? nullVal : fEntryPointType.getName();
        
        return super.toString() +
                "\n" + leader + "Group: " + groupName +
                "\n" + leader + "Name: " + fName +
                "\n" + leader + "File: " + fileName +
                "\n" + leader + "Type: " + typeName + "\n";
    }
}
