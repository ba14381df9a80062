/*
 * Stand-in for the host program's configuration service: each key is read from the framework
 * properties, which -D options on the command line set. Encoded values are handed back as stored.
 */
package local.mailer.stubs;

import com.valbevan.fusionreactor.config.osgi.IConfiguration;

import org.osgi.framework.BundleContext;

/**
 * The Class ConfigurationStandIn.
 */
public class ConfigurationStandIn implements IConfiguration {

	/** The context whose framework properties are read. */
	private final BundleContext context;

	/**
	 * Instantiates a new configuration stand-in.
	 *
	 * @param context
	 *            the context
	 */
	public ConfigurationStandIn(BundleContext context) {
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.config.osgi.IConfiguration#getStringValue(java.lang.String)
	 */
	public String getStringValue(String key) {
		return context.getProperty(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.config.osgi.IConfiguration#getEncodedValue(java.lang.String)
	 */
	public String getEncodedValue(String key) {
		return context.getProperty(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.config.osgi.IConfiguration#getBooleanValue(java.lang.String)
	 */
	public boolean getBooleanValue(String key) {
		return Boolean.parseBoolean(context.getProperty(key));
	}
}
