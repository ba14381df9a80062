/*
 * Stand-in for the host program's licence service: it always refuses, whatever is set.
 */
package local.mailer.stubs;

import com.valbevan.fusionreactor.plugin.api.IODLicenseService;

/**
 * The Class LicenseServiceStandIn.
 */
public class LicenseServiceStandIn implements IODLicenseService {

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.plugin.api.IODLicenseService#isLicensed()
	 */
	public boolean isLicensed() {
		return false;
	}
}
