package com.mathworks.toolbox.coder.report.html;

import com.mathworks.toolbox.coder.model.Interval;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for types modeling data relevant to source code markup.
 * 
 */
public abstract class CodeMarkup {
	/**
	 * Field names drive the JSON keys: the leading f is dropped, giving "Owner", "Type" and
	 * "Interval", and the interval's own fields gain a "Text" prefix.
	 */
	private final File fOwner;
	private final CodeMarkupType fType;
	private final Interval fInterval;

	/**
	 * Creates a new markup instance of the specified type.
	 * 
	 * @param owner
	 *            the file containing this markup
	 * @param type
	 *            this markup's specific type
	 * @param interval
	 *            this markup's interval (defined by character offsets within the
	 *            associated source file)
	 */
	CodeMarkup(final @NotNull File owner, final @NotNull CodeMarkupType type,
			final @NotNull Interval interval) {
		fOwner = owner;
		fType = type;
		fInterval = interval;
	}

	/**
	 * Returns this markup's logical type; cannot be {@code null}.
	 */
	public final @NotNull CodeMarkupType getType() {
		return fType;
	}

	/**
	 * Returns the file containing this markup; cannot be {@code null}.
	 */
	public @NotNull File getOwner() {
		return fOwner;
	}

	/**
	 * Returns this markup's interval per the associated source file; cannot be
	 * {@code null}.
	 */
	public @NotNull Interval getInterval() {
		return fInterval;
	}
}
