/*
 * Checks namespace text for characters in INVALID_CHARS, both for single keystrokes and for whole
 * strings; each check returns a formatted error message or null.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NamespaceValidator extends ValidationRule {
	/**
	 * Holds < > backslash / ? * : | double quote and space; inside REGEX's character class the
	 * doubled backslash becomes one escaped backslash.
	 */
	public static final String INVALID_CHARS = "<>\\\\/?*:|\" ";
	public static final String REGEX = "[" + INVALID_CHARS + "]";
	public static final Pattern PATTERN = Pattern.compile(REGEX);
	
	@Override
	public String getErrorMessage(KeyEvent event) {
		if (event != null) {
			char d = event.getKeyChar();
			if (INVALID_CHARS.indexOf(d) != -1) {
				return MessageFormat.format(CompilerResourceUtils.getString("error.namespace.illegalcharacter"),
											Character.valueOf(d));
			}
		}
		return null;
	}

	@Override
	public String getErrorMessage(String str) {
		if (str != null) {
			Matcher matcher = PATTERN.matcher(str);
			
			// find matches anywhere, so a single bad character, e.g. the space in "a b", rejects
			// the whole string.
			if (matcher.find()) {
				return MessageFormat.format(CompilerResourceUtils.getString("error.namespace.illegal.namespace"),
										    str,
										    INVALID_CHARS);
			}
		}
		return null;
	}

}
