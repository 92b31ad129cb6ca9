package com.mathworks.toolbox.coder.report.html;

import org.jetbrains.annotations.NotNull;

public final class HtmlParseException extends Exception {
	/**
	 * -1 marks an unknown position, which the message-only constructor uses.
	 */
	private final int fPosition;

	/**
	 * 
	 * @param message
	 */
	HtmlParseException(final @NotNull String message) {
		this(-1, message);
	}

	/**
	 * 
	 * @param position
	 * @param message
	 */
	HtmlParseException(final int position, final @NotNull String message) {
		super(message);
		fPosition = position;
	}

	/**
	 * Returns the position where the parse error occurred, or {@code -1} if unknown.
	 */
	public int getPosition() {
		return fPosition;
	}
}
