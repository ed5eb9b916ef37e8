package com.newland.mtms.inf;

import java.io.File;
import java.io.InputStream;

/**
 * Certificate files of an app.
 */
public interface ISecurityCerManager {

	boolean commit(File dataFile);

	boolean commit(String name, byte[] data);

	boolean delect(String fileName);

	InputStream query(String name);
}
