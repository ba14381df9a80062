/*
 * Stand-in for the host program: registers its configuration and licence services, which the mailer
 * component needs, when this bundle starts.
 */
package local.mailer.stubs;

import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.plugin.api.IODLicenseService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Class HostStandInActivator.
 */
public class HostStandInActivator implements BundleActivator {

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) {
		context.registerService(IConfiguration.class, new ConfigurationStandIn(context), null);
		context.registerService(IODLicenseService.class, new LicenseServiceStandIn(), null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) {
		// The framework unregisters the services.
	}
}
