package com.valbevan.fusionreactor.plugin.api;

/**
 * 
 * The Interface IODLicenseService, the host's licence service.
 *
 */
public interface IODLicenseService {

	/**
	 * Checks if is licensed.
	 * 
	 * @return true, if is licensed
	 */
	boolean isLicensed();
}
