/*
 * Declares one operation, saving an input stream's contents to a path given as a string.
 */
package com.evvolix.crawler.core.util.File;

import java.io.InputStream;

public interface FileHelper {

    public abstract void saveFile(InputStream is, String toPath);

}
