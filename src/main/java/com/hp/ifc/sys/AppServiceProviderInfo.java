package com.hp.ifc.sys;

/**
 * Facts about the service provider running this installation.
 */
public final class AppServiceProviderInfo
{
	/** The site number; it forms the top bits of the ids this site creates. */
	public static int site = 1;

	private AppServiceProviderInfo()
	{
	}
}
