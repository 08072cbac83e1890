package com.ixtenix.funnetworks.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * An exception the game engine reported, with the engine's own stack trace: each line of it
 * becomes one stack frame of this exception.
 */
public class EngineException extends Exception {

	private EngineException(String message) {
		super(message);
	}

	public static EngineException getEngineException(String message, String stackTrace) {
		EngineException e = new EngineException(message);
		String[] lines = stackTrace == null ? new String[0] : stackTrace.split("\n");
		List<StackTraceElement> frames = new ArrayList<StackTraceElement>();
		for (String line : lines) {
			if (!line.trim().isEmpty()) {
				frames.add(new StackTraceElement("Engine", line.trim(), null, -1));
			}
		}
		e.setStackTrace(frames.toArray(new StackTraceElement[0]));
		return e;
	}
}
