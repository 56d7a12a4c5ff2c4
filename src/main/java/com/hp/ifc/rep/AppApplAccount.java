package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppBase64;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppCryptor;
import com.hp.ifc.util.AppUtilities;

import java.util.UUID;

/**
 * Application (login) account: the login name, password and server of the
 * client, and the account's regional settings (language, date, time and
 * currency formats) as the server keeps them. Its id is the OID of the
 * account.
 */
public class AppApplAccount extends AppAbstractInfo implements IAppPersistable
{
	private static final int VERSION = 2;

	private String applAccountName;
	private String applPassword;
	private String applServer;
	private boolean onlyThisServer;
	private String displayName;
	private String subkeyName;
	private String lastConnectedToServer;
	private AppOID language;
	private boolean integration;
	private boolean concurrent;

	private int dateTimeFormat = 8001;
	private int timeFormat = 8011;
	private String shortDateStyle = "M/d/yyyy"; //$NON-NLS-1$
	private String mediumDateStyle = "MMM d, yyyy"; //$NON-NLS-1$
	private String longDateStyle = "EEEE, MMMM d, yyyy"; //$NON-NLS-1$
	private String shortTimeStyle = "h:mm a"; //$NON-NLS-1$
	private String mediumTimeStyle = "h:mm:ss a"; //$NON-NLS-1$
	private String longTimeStyle = "h:mm:ss a z"; //$NON-NLS-1$

	private boolean currencyDisplayLeadingZero = true;
	private String currencyDecimalSymbol = "."; //$NON-NLS-1$
	private int currencyNoOfDigitsAfterDecimal = 2;
	private String currencyGroupingSymbol = ","; //$NON-NLS-1$
	private int currencyNoOfDigitsInGroup = 3;
	private String currencyPositivePrefix = ""; //$NON-NLS-1$
	private String currencyPositiveSuffix = ""; //$NON-NLS-1$
	private String currencyNegativePrefix = "-"; //$NON-NLS-1$
	private String currencyNegativeSuffix = ""; //$NON-NLS-1$

	private int characterSetTypeDatabase;
	private boolean varchar4KToClob;
	private boolean allow64kFind = true;
	private int daysUntilPasswordExpires = -1;

	public AppApplAccount()
	{
	}

	/**
	 * @return the default application account of the user settings (as the
	 *         account dialog stores it), or null if there is none.
	 */
	public static AppApplAccount getDefaultApplAccount()
	{
		AppSettingsGroup accounts = AppSettings.getCUAccounts();
		String id = accounts.getProperty("default"); //$NON-NLS-1$
		AppSettingsGroup settings = (id == null || !accounts.containsSubGroup(id)) ? null : accounts.getSubGroup(id, false);
		if (settings == null)
			return null;
		String acronym = AppVersionInfo.getApplAcronym();
		AppApplAccount account = new AppApplAccount();
		account.subkeyName = id;
		account.displayName = settings.getProperty("Account Name"); //$NON-NLS-1$
		account.applAccountName = settings.getProperty(acronym + " Account Name"); //$NON-NLS-1$
		account.applServer = settings.getProperty(acronym + " Server"); //$NON-NLS-1$
		account.onlyThisServer = Boolean.valueOf(settings.getProperty("UseOnlyThisServer")).booleanValue(); //$NON-NLS-1$
		String password = settings.getProperty(acronym + " Password"); //$NON-NLS-1$
		if (password != null && password.length() > 0)
			account.applPassword = AppUtilities.toString(AppCryptor.transform("CRYPTOR_KEY_PLACEHOLDER", //$NON-NLS-1$
					AppBase64.decode(AppUtilities.toString(AppBase64.decode(password)))));
		return account;
	}

	/**
	 * @return the account of the user settings with the id (its subgroup of
	 *         the accounts), its password as the account dialog stores it
	 *         (encrypted, Base64), or null if there is none.
	 */
	public static AppApplAccount getApplAccount(String id)
	{
		AppSettingsGroup accounts = AppSettings.getCUAccounts();
		if (id == null || !accounts.containsSubGroup(id))
			return null;
		AppSettingsGroup settings = accounts.getSubGroup(id, false);
		String acronym = AppVersionInfo.getApplAcronym();
		AppApplAccount account = new AppApplAccount();
		account.subkeyName = id;
		account.displayName = settings.getProperty("Account Name"); //$NON-NLS-1$
		account.applAccountName = settings.getProperty(acronym + " Account Name"); //$NON-NLS-1$
		account.applServer = settings.getProperty(acronym + " Server"); //$NON-NLS-1$
		account.onlyThisServer = Boolean.valueOf(settings.getProperty("UseOnlyThisServer")).booleanValue(); //$NON-NLS-1$
		byte[] password = settings.getPropertyAsByteArray(acronym + " Password"); //$NON-NLS-1$
		account.applPassword = password == null ? null : AppUtilities.toString(password);
		return account;
	}

	/**
	 * @return a new id for an account of the user settings.
	 */
	public static String getNewUserAccountID()
	{
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the id of the account in the user settings (its subgroup), or null.
	 */
	public String getSubkeyName()
	{
		return subkeyName;
	}

	/**
	 * @return the name under which the user settings list the account.
	 */
	public String getAccountName()
	{
		return displayName;
	}

	/**
	 * @return a new id for a database account of the server settings.
	 */
	public static String getNewDatabaseAccountID()
	{
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getApplAccountName()
	{
		return applAccountName;
	}

	public void setApplAccountName(String applAccountName)
	{
		this.applAccountName = applAccountName;
	}

	/**
	 * @return whether a stored (encrypted, Base64) password is empty
	 */
	public static boolean isPasswordEmpty(String password)
	{
		return password == null || password.length() == 0;
	}

	public String getApplPassword()
	{
		return applPassword;
	}

	public void setApplPassword(String applPassword)
	{
		this.applPassword = applPassword;
	}

	/**
	 * @return the server address (host[:port]); empty or null to run the server in this process.
	 */
	public String getApplServer()
	{
		return applServer;
	}

	public void setApplServer(String applServer)
	{
		this.applServer = applServer;
	}

	/**
	 * @return whether no other (fail-over) server may be tried.
	 */
	public boolean useOnlyThisServer()
	{
		return onlyThisServer;
	}

	public void setLastConnectedToServer(String server)
	{
		this.lastConnectedToServer = server;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	/**
	 * @param systemAdministrator whether the account's role is the system administrator
	 * @return the days until the password of the account expires, -1 when it
	 *         does not expire, as the server gave them at the log-on
	 */
	public int getDaysUntilPasswordExpires(boolean systemAdministrator)
	{
		return daysUntilPasswordExpires;
	}

	public void setDaysUntilPasswordExpires(int days)
	{
		this.daysUntilPasswordExpires = days;
	}

	/**
	 * @return the language (locale) of the account, or null.
	 */
	public AppOID getLanguage()
	{
		return language;
	}

	/**
	 * @return whether the account is used by an integration (no interactive rules).
	 */
	public boolean getIntegration()
	{
		return integration;
	}

	/**
	 * @return whether the account is a system account: one an integration
	 *         logs on with, not a person
	 */
	public boolean isSystemAccount()
	{
		return integration;
	}

	/**
	 * @return whether the account may be logged on more than once at a time.
	 */
	public boolean getConcurrent()
	{
		return concurrent;
	}

	/**
	 * @return the display format code of date and time values.
	 */
	public int getDateTimeFormat()
	{
		return dateTimeFormat;
	}

	/**
	 * @return the display format code of time values.
	 */
	public int getTimeFormat()
	{
		return timeFormat;
	}

	public String getShortDateStyle()
	{
		return shortDateStyle;
	}

	public String getMediumDateStyle()
	{
		return mediumDateStyle;
	}

	public String getLongDateStyle()
	{
		return longDateStyle;
	}

	public String getShortTimeStyle()
	{
		return shortTimeStyle;
	}

	public String getMediumTimeStyle()
	{
		return mediumTimeStyle;
	}

	public String getLongTimeStyle()
	{
		return longTimeStyle;
	}

	public boolean getCurrencyDisplayLeadingZero()
	{
		return currencyDisplayLeadingZero;
	}

	public String getCurrencyDecimalSymbol()
	{
		return currencyDecimalSymbol;
	}

	public int getCurrencyNoOfDigitsAfterDecimal()
	{
		return currencyNoOfDigitsAfterDecimal;
	}

	public String getCurrencyGroupingSymbol()
	{
		return currencyGroupingSymbol;
	}

	public int getCurrencyNoOfDigitsInGroup()
	{
		return currencyNoOfDigitsInGroup;
	}

	public String getCurrencyPositivePrefix()
	{
		return currencyPositivePrefix;
	}

	public String getCurrencyPositiveSuffix()
	{
		return currencyPositiveSuffix;
	}

	public String getCurrencyNegativePrefix()
	{
		return currencyNegativePrefix;
	}

	public String getCurrencyNegativeSuffix()
	{
		return currencyNegativeSuffix;
	}

	/**
	 * @return the character set type of the database (0: single byte).
	 */
	public int getCharacterSetTypeDatabase()
	{
		return characterSetTypeDatabase;
	}

	/**
	 * @return whether texts over 4000 characters are stored as CLOB.
	 */
	public boolean isVarchar4KToClob()
	{
		return varchar4KToClob;
	}

	/**
	 * @return whether searches on long (64k) text attributes are allowed.
	 */
	public boolean isAllow64kFind()
	{
		return allow64kFind;
	}

	public void load(IAppDataStream s)
	{
		super.load(s);
		int version = s.readInt();
		if (version > VERSION)
			throw new AppClassVersionException();
		applAccountName = s.readString();
		applPassword = s.readString();
		applServer = s.readString();
		onlyThisServer = s.readBoolean();
		displayName = s.readString();
		lastConnectedToServer = s.readString();
		language = AppStreamer.readOID(s);
		integration = s.readBoolean();
		concurrent = s.readBoolean();
		dateTimeFormat = s.readInt();
		timeFormat = s.readInt();
		shortDateStyle = s.readString();
		mediumDateStyle = s.readString();
		longDateStyle = s.readString();
		shortTimeStyle = s.readString();
		mediumTimeStyle = s.readString();
		longTimeStyle = s.readString();
		currencyDisplayLeadingZero = s.readBoolean();
		currencyDecimalSymbol = s.readString();
		currencyNoOfDigitsAfterDecimal = s.readInt();
		currencyGroupingSymbol = s.readString();
		currencyNoOfDigitsInGroup = s.readInt();
		currencyPositivePrefix = s.readString();
		currencyPositiveSuffix = s.readString();
		currencyNegativePrefix = s.readString();
		currencyNegativeSuffix = s.readString();
		characterSetTypeDatabase = s.readInt();
		varchar4KToClob = s.readBoolean();
		allow64kFind = s.readBoolean();
		if (version > 1)
			daysUntilPasswordExpires = s.readInt();
	}

	public void save(IAppDataStream s)
	{
		super.save(s);
		s.writeInt(VERSION);
		s.writeString(applAccountName);
		s.writeString(applPassword);
		s.writeString(applServer);
		s.writeBoolean(onlyThisServer);
		s.writeString(displayName);
		s.writeString(lastConnectedToServer);
		AppStreamer.writeOID(s, language);
		s.writeBoolean(integration);
		s.writeBoolean(concurrent);
		s.writeInt(dateTimeFormat);
		s.writeInt(timeFormat);
		s.writeString(shortDateStyle);
		s.writeString(mediumDateStyle);
		s.writeString(longDateStyle);
		s.writeString(shortTimeStyle);
		s.writeString(mediumTimeStyle);
		s.writeString(longTimeStyle);
		s.writeBoolean(currencyDisplayLeadingZero);
		s.writeString(currencyDecimalSymbol);
		s.writeInt(currencyNoOfDigitsAfterDecimal);
		s.writeString(currencyGroupingSymbol);
		s.writeInt(currencyNoOfDigitsInGroup);
		s.writeString(currencyPositivePrefix);
		s.writeString(currencyPositiveSuffix);
		s.writeString(currencyNegativePrefix);
		s.writeString(currencyNegativeSuffix);
		s.writeInt(characterSetTypeDatabase);
		s.writeBoolean(varchar4KToClob);
		s.writeBoolean(allow64kFind);
		s.writeInt(daysUntilPasswordExpires);
	}
}
