package com.valbevan.fusionreactor.config.osgi;

/**
 * 
 * The Interface IConfiguration, the host's configuration service.
 *
 */
public interface IConfiguration {

	/**
	 * Gets the string value.
	 * 
	 * @param key
	 *            the key
	 * @return the string value
	 */
	String getStringValue(String key);

	/**
	 * Gets the encoded value.
	 * 
	 * @param key
	 *            the key
	 * @return the decoded value
	 */
	String getEncodedValue(String key);

	/**
	 * Gets the boolean value.
	 * 
	 * @param key
	 *            the key
	 * @return the boolean value
	 */
	boolean getBooleanValue(String key);
}
