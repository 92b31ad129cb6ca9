/*
 * Reads typed entries for one component name from a Jini ConfigurationFile built from command-line
 * style arguments or a Reader. Every lookup goes through getEntry, which turns Jini lookup errors
 * into ConfigFileException carrying a message ID. The typed getters cast getEntry's result. The
 * variants that take a default swallow any exception and return that default. The int and boolean
 * variants first ask for a typed entry, then try parsing a String entry.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Reader;
import java.util.Arrays;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationFile;
import net.jini.config.ConfigurationNotFoundException;
import net.jini.config.NoSuchEntryException;

public class ConfigFileWrapper {
    
    private final Configuration fConfig;
    private final String fComponent;
    private final String [] fArgs;
    
    public static final String DEFAULT_COMPONENT = "com.sun.jini.start";
	
	public ConfigFileWrapper(String[] args) throws ConfigurationException {
		this(args, DEFAULT_COMPONENT);
	}
	
	public ConfigFileWrapper(Reader r, String[] args) throws ConfigurationException {
	    fComponent = DEFAULT_COMPONENT;
		// The copy keeps later changes to the caller's array out of fArgs; a null args array fails
		// here before any parsing.
		fArgs = Arrays.copyOf(args, args.length);
        fConfig = new ConfigurationFile(r, args);
    }
    
    public ConfigFileWrapper(String[] args, String component) throws ConfigurationException {
        fComponent = component;
        fArgs = Arrays.copyOf(args, args.length);
        fConfig = new ConfigurationFile(args);
    }
    
    public String [] getConfigurationStringArray() {
        // Returns a copy, so callers cannot alter the stored arguments.
        return Arrays.copyOf(fArgs, fArgs.length);
    }
    
    public String getStringEntry(String key) throws ConfigurationException {
        return (String) getEntry(key, String.class);
    }
    
	/**
	 * Get a String that isn't allowed to be empty (null is ok)
	 */
	public String getNonEmptyStringEntry(final String key) throws ConfigurationException {
		final String result = (String) getEntry(key, String.class);
		// A null value passes through; only "" is rejected.
		if (result != null && result.isEmpty()) {
			throw new ConfigFileException(new mjs.EmptyEntry(key));
		}
		return result;
	}

	public String getStringEntry(String key, String defaultValue) {
		String retval = defaultValue;
		
		try {
			retval = getStringEntry(key); 
		} catch (Exception e) {
			retval = defaultValue;
		}
		
		return retval;
	}   
	
	private static final class ConfigFileException extends ConfigurationException implements I18nMatlabIdentifiedException {

		private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
		private final BaseMsgID fMessageID;

		private ConfigFileException(final BaseMsgID messageID) {
			// The empty text is never shown, because getMessage and getLocalizedMessage build text
			// from fMessageID.
			super("");
			fMessageID = messageID;
		}

		private ConfigFileException(final BaseMsgID messageID, final Exception e) {
			super("", e);
			fMessageID = messageID;
		}

		@Override
		public String getMessage() {
			return fErrorMessageCreator.createMessage(fMessageID);
		}

		@Override
		public String getLocalizedMessage() {
			return fErrorMessageCreator.createLocalizedMessage(fMessageID);
		}

		@Override
		public String getMessageID() {
			return fErrorMessageCreator.createMessageID(fMessageID);
		}

	}

    public int getIntEntry(String key) throws ConfigurationException {
        // Asking for int.class returns the value boxed as Integer, which is unboxed here.
        return (Integer) getEntry(key, int.class);
    }
	
	public int getIntEntry(String key, int defaultValue) {
		int retval = defaultValue;
		
		try { 
			retval = getIntEntry(key); 
		} catch (Exception e) { 
			try { 
				// Handles entries written as strings, for example "42" gives 42; a missing or
				// non-numeric entry gives defaultValue.
				retval = Integer.parseInt(getStringEntry(key)); 
			} catch (Exception e1) {
				retval = defaultValue;
			}
		}
		return retval;
	}
	
	public boolean getBooleanEntry(String key) throws ConfigurationException {
		return (Boolean) getEntry(key, boolean.class);
	}
	
	public boolean getBooleanEntry(String key, boolean defaultValue) {
		boolean retval = defaultValue;
		
		try { 
			retval = getBooleanEntry(key); 
		} catch (Exception e) { 
			try { 
				// Boolean.valueOf gives false for any string other than "true" in any case, so
				// "yes" yields false, not defaultValue.
				retval = Boolean.valueOf(getStringEntry(key)); 
			} catch (Exception e1) {
				retval = defaultValue;
			}
		}
		return retval;
	}
	
	public Object getEntry(String key, Class type) throws ConfigurationException {
        Object result;
        try {
            result = fConfig.getEntry(fComponent, key, type);
        } catch (NoSuchEntryException ex) {
			throw new ConfigFileException(new mjs.NoEntryFound(key), ex);
        } catch (ConfigurationNotFoundException ex) {
			// A missing configuration is rethrown unchanged instead of being wrapped.
			throw ex;
        } catch (ConfigurationException ex) {
			throw new ConfigFileException(new mjs.ProblemReadingConfigFile(), ex);
        }
        return result;
    }
    
    public Configuration getConfiguration() {
        // Exposes the underlying Configuration itself, not a copy.
        return fConfig;
    }
}
