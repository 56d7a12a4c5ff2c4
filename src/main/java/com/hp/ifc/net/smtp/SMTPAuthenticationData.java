package com.hp.ifc.net.smtp;

/**
 * The credentials the SMTP client logs on to the mail server with
 * (SMTP AUTH, RFC 4954).
 */
public class SMTPAuthenticationData
{
	private final String user;
	private final byte[] password;
	private final boolean useAuth;
	private final boolean secureAuth;

	/**
	 * @param user The user name on the mail server
	 * @param password The password
	 * @param useAuth True to log on (EHLO and AUTH), false for HELO without logon
	 * @param secureAuth True to allow only mechanisms that do not send the password itself
	 */
	public SMTPAuthenticationData(String user, byte[] password, boolean useAuth, boolean secureAuth)
	{
		this.user = user;
		this.password = password;
		this.useAuth = useAuth;
		this.secureAuth = secureAuth;
	}

	public boolean getUseAuth()
	{
		return useAuth;
	}

	String getUser()
	{
		return user;
	}

	byte[] getPassword()
	{
		return password;
	}

	boolean getSecureAuth()
	{
		return secureAuth;
	}

	/**
	 * Returns the SMTP credentials of the mail account. They belong with the
	 * mail settings of the general settings (server, port, addresses, see
	 * AppMailAccount), which name no settings for them: mail is sent without
	 * logon until they do.
	 */
	public static SMTPAuthenticationData getSMTPauthenticationData()
	{
		return new SMTPAuthenticationData("", new byte[0], false, false);
	}
}
