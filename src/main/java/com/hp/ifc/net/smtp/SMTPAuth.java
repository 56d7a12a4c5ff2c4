package com.hp.ifc.net.smtp;

import com.hp.ifc.util.AppBase64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An SMTP AUTH mechanism (RFC 4954). AppSmtpClient picks the first mechanism
 * of the server's EHLO AUTH line that it was given, and lets it log on.
 */
public abstract class SMTPAuth
{
    /**
     * @return The name of the mechanism as the server names it, upper case
     */
    public abstract String getAuthMethodName();

    /**
     * Logs on to the server the client is connected to.
     *
     * @exception IOException if the server refuses the logon
     */
    public abstract void auth(AppSmtpClient client, SMTPAuthenticationData data) throws IOException;

    /**
     * Returns the mechanisms the client may use: CRAM-MD5, LOGIN and PLAIN,
     * only CRAM-MD5 when the account asks for secure authentication.
     */
    public static SMTPAuth[] getEnabledAuthMechanisms()
    {
        if (SMTPAuthenticationData.getSMTPauthenticationData().getSecureAuth())
            return new SMTPAuth[] { new CramMD5() };
        return new SMTPAuth[] { new CramMD5(), new Login(), new Plain() };
    }

    private static byte[] bytes(String s)
    {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * PLAIN (RFC 4616): the user and the password in one line
     */
    private static class Plain extends SMTPAuth
    {
        public String getAuthMethodName()
        {
            return "PLAIN";
        }

        public void auth(AppSmtpClient client, SMTPAuthenticationData data) throws IOException
        {
            byte[] user = bytes(data.getUser());
            byte[] password = data.getPassword();
            // authorization id (empty) NUL user NUL password
            byte[] message = new byte[user.length + password.length + 2];
            System.arraycopy(user, 0, message, 1, user.length);
            System.arraycopy(password, 0, message, user.length + 2, password.length);
            client.issueCommand(("AUTH PLAIN " + AppBase64.encode(message)).getBytes(StandardCharsets.US_ASCII), 235);
        }
    }

    /**
     * LOGIN: the server asks for the user, then for the password
     */
    private static class Login extends SMTPAuth
    {
        public String getAuthMethodName()
        {
            return "LOGIN";
        }

        public void auth(AppSmtpClient client, SMTPAuthenticationData data) throws IOException
        {
            client.issueCommand("AUTH LOGIN".getBytes(StandardCharsets.US_ASCII), 334);
            client.issueCommand(AppBase64.encode(bytes(data.getUser())).getBytes(StandardCharsets.US_ASCII), 334);
            client.issueCommand(AppBase64.encode(data.getPassword()).getBytes(StandardCharsets.US_ASCII), 235);
        }
    }

    /**
     * CRAM-MD5 (RFC 2195): the answer to the server's challenge is the user and
     * the HMAC-MD5 of the challenge keyed with the password
     */
    private static class CramMD5 extends SMTPAuth
    {
        public String getAuthMethodName()
        {
            return "CRAM-MD5";
        }

        public void auth(AppSmtpClient client, SMTPAuthenticationData data) throws IOException
        {
            client.issueCommand("AUTH CRAM-MD5".getBytes(StandardCharsets.US_ASCII), 334);
            // the reply is "334 <challenge in base64>"
            String reply = ((String)client.serverResponse.elementAt(0)).substring(4).trim();
            byte[] challenge = AppBase64.decode(reply);
            byte[] digest;
            try
            {
                // HMAC pads the key with zeros, so one zero byte is the same key as none
                byte[] key = data.getPassword().length == 0 ? new byte[1] : data.getPassword();
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(new SecretKeySpec(key, "HmacMD5"));
                digest = mac.doFinal(challenge);
            }
            catch (GeneralSecurityException e)
            {
                throw new IOException("CRAM-MD5 not available: " + e.getMessage());
            }
            StringBuffer answer = new StringBuffer(data.getUser() == null ? "" : data.getUser()).append(' ');
            for (int i = 0; i < digest.length; i++)
            {
                answer.append(Character.forDigit((digest[i] >> 4) & 0x0F, 16));
                answer.append(Character.forDigit(digest[i] & 0x0F, 16));
            }
            client.issueCommand(AppBase64.encode(bytes(answer.toString())).getBytes(StandardCharsets.US_ASCII), 235);
        }
    }
}
