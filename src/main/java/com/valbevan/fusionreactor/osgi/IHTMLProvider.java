package com.valbevan.fusionreactor.osgi;

import java.io.IOException;

/**
 * 
 * The Interface IHTMLProvider.
 *
 */
public interface IHTMLProvider {

	/**
	 * Gets the file.
	 * 
	 * @param path
	 *            the path
	 * @return the file, or null if there is none
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	byte[] getFile(String path) throws IOException;
}
