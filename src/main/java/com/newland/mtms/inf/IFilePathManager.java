package com.newland.mtms.inf;

/**
 * Per-app directory paths.
 */
public interface IFilePathManager {

	String getLogPath();

	String getAdvPath();

	String getScriptPath();

	String getSignaturesPath();

	String getTranslinePath();

	String getAppdatasPath();
}
