package com.hp.ifc.net.smtp;

import com.hp.ifc.rep.AppGeneralSettings;

import java.nio.charset.StandardCharsets;

/**
 * The credentials the SMTP client logs on to the mail server with
 * (SMTP AUTH, RFC 4954).
 */
public class SMTPAuthenticationData
{
    // General settings of the mail account
    private static final long SETTING_USER = 100311L;
    private static final long SETTING_PASSWORD = 100312L;
    private static final long SETTING_USE_AUTH = 100313L;
    private static final long SETTING_SECURE_AUTH = 100314L;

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
     * Returns the SMTP credentials of the mail account, kept with its other
     * settings (server, port, addresses, see AppMailAccount) in the general
     * settings: user, password, whether to log on and whether only secure
     * mechanisms may be used.
     */
    public static SMTPAuthenticationData getSMTPauthenticationData()
    {
        String user = AppGeneralSettings.getValueAsString(SETTING_USER);
        String password = AppGeneralSettings.getValueAsString(SETTING_PASSWORD);
        return new SMTPAuthenticationData(user == null ? "" : user, //$NON-NLS-1$
                password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8),
                AppGeneralSettings.getValueAsBoolean(SETTING_USE_AUTH), AppGeneralSettings.getValueAsBoolean(SETTING_SECURE_AUTH));
    }
}
