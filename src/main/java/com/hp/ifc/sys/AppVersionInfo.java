/*
 * Holds version numbers and product text, either supplied directly or parsed from a fixed-column
 * version string, and formats and compares them. A single static instance, built from the current*
 * constants, is what getApplicationVersion returns. String parsing reads fixed positions: major at
 * character 0, minor at 2, build at 4 to 7, service pack at 9 to 10, service pack build at 11 to
 * 12, and the version type from 13 onward. Comparisons cascade through major, minor, build,
 * service pack and service pack build, and the first field that differs decides. main prints the
 * application instance's text fields.
 */
package com.hp.ifc.sys;

import java.text.NumberFormat;

/**
 *
 * Use this value object to hold version information.
 */

final public class AppVersionInfo
{

	private final int major;
	private final int minor;
	private final int build;
    private final int servicepacknumber;
    private final  int servicepackbuild;
	private final String versionType;       // alpha, beta, etc.
	private final String productName;
	private final String companyName;
	private final String description;
	private final String copyright;
	private final String productID;

	/**
	 * Result codes of the Compare methods. Newer means the argument's field is higher than this
	 * object's.
	 */
	private static final int Older   = -1;
	private static final int Equal   =  0;
	private static final int Newer   =  1;

   private static final int currentMajor = 4;
   private static final int currentMinor = 5;
   private static final int currentBuild = 588;
   private static final int currentServicePackNumber = 34;
   private static final int currentServicePackBuild = 03;

   private static final String currentVersionType = ""; //<alpha, beta, etc....>

   /**
    * Built once at class load. The constructor takes productID before the service pack build and
    * the version type, so argument order matters here.
    */
   private static final AppVersionInfo applicationVersion =
      new AppVersionInfo(
            currentMajor,
            currentMinor,
            currentBuild,
            currentServicePackNumber,
            "hp OpenView service desk",
            "hp OpenView",
            "service desk is a family member of the hp OpenView suite.",
            "Copyright (c) 2004 Hewlett-Packard Development Company, L.P. All Rights Reserved.",
            "B4321",
            currentServicePackBuild,
            currentVersionType
      );



	public AppVersionInfo(

			int major,
			int minor,
			int build,
			int servicepacknumber,

			String productName,
			String companyName,
			String description,
			String copyright,
			String productID,
            int servicepackbuild,
			String versionType

			)
	{
		this.major = major;
		this.minor = minor;
		this.build = build;
        this.servicepacknumber = servicepacknumber;
        this.productName = productName;
		this.companyName = companyName;
		this.description = description;
		this.copyright = copyright;
		this.productID = productID;
		this.servicepackbuild = servicepackbuild;
		this.versionType = versionType;
	}

	public AppVersionInfo(
			int major,
			int minor,
			int build,
			String productName,
			String companyName,
			String description,
			String copyright
			)
	{
        // Service pack number and build become 0, and productID and versionType become null.
        this(major, minor, build, 0, productName, companyName, description, copyright, null, 0, null);
	}

    /**
     * Parses fixed columns, so "4.5.0588.3403beta" gives major 4, minor 5, build 588, service pack
     * 34, service pack build 3 and type "beta". Strings shorter than 8 characters throw
     * StringIndexOutOfBoundsException, and non-digits in the first three fields throw
     * NumberFormatException. The descriptive text fields stay null.
     */
    public AppVersionInfo(String _version)
    {
        major = getMajor(_version);
        minor = getMinor(_version);
        build = getBuild(_version);
        servicepacknumber = getServicePackNumber(_version);
        servicepackbuild = getServicePackBuild(_version);
        productName = null;
        companyName = null;
        description = null;
        copyright = null;
        productID = null;
        versionType = getVersionType(_version);
    }


	public static AppVersionInfo getApplicationVersion()
	{
		return applicationVersion;
	}


	public String toLongVersionString()
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setMaximumIntegerDigits(4);
		nf.setMinimumIntegerDigits(4);
		nf.setGroupingUsed(false);

        // Without a service pack the result is major.minor.build, with build padded to four
        // digits, e.g. "4.5.0588". Otherwise the two-digit service pack and the two-digit build
        // are appended, giving "4.5.0588.3403" for the application instance.
        if(servicepacknumber==0)
			return toShortVersionString() + "." + addLeadingZero(build, 4);
        return toShortVersionString() + "." + addLeadingZero(build, 4) + "." + addLeadingZero(servicepacknumber,2) + addLeadingZero(servicepackbuild,2);
	}

	public String toLongVersionStringHelpAbout()
	{
		String Version = toLongVersionString();
		String piece1 = getVersionType();
		// The version type gets a leading space only when it is non-empty, so the application
		// instance, whose type is empty, yields "4.5.0588.3403 (SP34)".
		if(!"".equals(piece1))
			piece1 = " " + piece1;

        if(servicepacknumber==0)
			return  Version + piece1;

		return Version +" (SP"+new Integer(getServicePackNumber()).toString() + ")" + piece1;
    }

	public String toLongVersionStringRemoteUpdater()
	{
		// Unlike the help-about form, this adds no space before the version type and no SP label.
		String Version = toLongVersionString();
		String piece1 = getVersionType();
		return Version + piece1;
	}

	public String toShortVersionString()
	{
		return major + "." + minor;
	}

	public int getMajor() { return major; }

	/**
	 * Reads exactly one character, so a major of 10 or more cannot be parsed from a string.
	 */
	private final int getMajor(String _version) { return new Integer(_version.substring(0, 1)).intValue();  }

	public int getMinor() { return minor; }

	/**
	 * Like the major, only a single digit at column 2 is read.
	 */
	public final int getMinor(String _version) { return new Integer(_version.substring(2,3)).intValue();   }


	public int getBuild() { return build; }

	private final int getBuild(String _version)
	{
		// Exactly four characters, columns 4 to 7, so "4.5.0588" gives 588.
		return new Integer(_version.substring(4,8)).intValue();
	}

    public final int getServicePackNumber()
    {
        return servicepacknumber;
    }

    private final int getServicePackNumber(String _version)
    {
        Integer servicepack;
        // Requires 12 characters even though only columns 9 to 10 are read. Non-numeric text falls
        // back to 0 instead of failing the parse.
        if(_version.length() >= 12)
        {
            try{
                servicepack = new Integer(_version.substring(9, 11));
            }catch(NumberFormatException ex)
            {
                servicepack = new Integer(0);
            }
        }
        else
            servicepack = new Integer("0"); // the version string may be too short to contain a service pack
        return servicepack.intValue();
    }

	public int getServicePackBuild()
	{
		return servicepackbuild;
	}

	private final int getServicePackBuild(String _version)
	{
        Integer servicepackbuild;
        // Reads columns 11 to 12, with the same fallback to 0 for short or non-numeric input.
        if (_version.length() >= 13){
            try
            {
                servicepackbuild = new Integer(_version.substring(11, 13));
            }catch(NumberFormatException ex)
            {
                servicepackbuild = new Integer(0);
            }
        }
        else
            servicepackbuild = new Integer("0"); // the version string may be too short to contain a service pack build
      
        return servicepackbuild.intValue();
	}


    public String getProductName(){ return productName; }

	public String getCompanyName() { return companyName; }

	public String getDescription() { return description; }

	public String getCopyright() { return copyright; }

	public String getProductID() { return productID; }

	public String getVersionType()  { return versionType; }

	public final String getVersionType(String _version) {
    String _versiontype ="";
    // Takes everything after column 12, and the result is empty rather than null when nothing
    // follows.
    if(_version.length() > 13)
       _versiontype = _version.substring(13, _version.length());
    return _versiontype;
  };


	public static String getApplAcronym()
    {
		return "SD";
	}


    public String toString()
    {
        // For versions parsed from a string, productName is null, which gives "null 4.5".
        return productName + " " + toShortVersionString();
    }

	private final int VersionCompare(String VersionString)
	{
		// The string is parsed first, so a malformed string throws from the constructor before any
		// comparison.
		return VersionCompare(new AppVersionInfo(VersionString));
	}

	private final int VersionCompare(AppVersionInfo VersionInfo)
	{
		// Fields are compared in order, and the first unequal one decides. For example, if this
		// object is 4.5.0588 and the argument is 4.6.0001, the minor 6 beats 5 and gives Newer
		// despite the lower build. The version type is never compared.
		if(CompareMajor(VersionInfo.getMajor()) != Equal)
			return CompareMajor(VersionInfo.getMajor());
		else
			if(CompareMinor(VersionInfo.getMinor()) != Equal)
				return CompareMinor(VersionInfo.getMinor());
			else
				if(CompareBuild(VersionInfo.getBuild()) != Equal)
					return CompareBuild(VersionInfo.getBuild());
                else
				    if(CompareServicepack(VersionInfo.getServicePackNumber()) != Equal)
					    return CompareServicepack(VersionInfo.getServicePackNumber());
				    else
					    if(CompareversionExt(VersionInfo.getServicePackBuild()) != Equal)
						    return CompareversionExt(VersionInfo.getServicePackBuild());
     		        return Equal;
	}

	private final int CompareMajor(int major)
	{
		// An argument smaller than this object's field yields Older, a larger one yields Newer.
		// The four Compare methods below follow the same pattern.
		if(major < this.major)
			return Older;
		else
			if(major > this.major)
				return Newer;
			else
				return Equal;
	}

	private final int CompareMinor(int minor)
	{
		if(minor < this.minor)
			return Older;
		else
			if(minor > this.minor)
				return Newer;
			else
				return Equal;
	}

	private final int CompareBuild(int build)
	{
		if(build < this.build)
			return Older;
		else
			if(build > this.build)
				return Newer;
			else
				return Equal;
	}

	private final int CompareServicepack(int servicepack_number)
	{
		if(servicepack_number < this.servicepacknumber)
			return Older;
		else
			if(servicepack_number > this.servicepacknumber)
				return Newer;
			else
				return Equal;
	}

	private final int CompareversionExt(int servicepack_build)
	{
		if(servicepack_build < this.servicepackbuild)
			return Older;
		else
			if(servicepack_build > this.servicepackbuild)
				return Newer;
			else
				return Equal;
	}

	private final String addLeadingZero(int _number, int _length)
	{
		// Pads with zeros to _length, so (3,2) gives "03" and (588,4) gives "0588". Numbers
		// already that long are returned unchanged, so (12345,4) gives "12345".
		if(Integer.toString(_number).length() < _length)
		{
			StringBuffer buffer = new StringBuffer();
			int insert = (_length - Integer.toString(_number).length());
			for(int i=1; i<=insert; i++)
				buffer.append("0");
			buffer.append(Integer.toString(_number));

			return buffer.toString();
		}
		else
			return Integer.toString(_number);
	}


	/**
	 * Returns true when the argument is newer than this object, not when this object is newer.
	 */
	public final boolean isVersionNewer(AppVersionInfo _VersionInfo) { if( VersionCompare(_VersionInfo) == Newer) return true; else return false;}

	/**
	 * The string overloads parse through the string constructor and share its exceptions for short
	 * or non-numeric input.
	 */
	public final boolean isVersionNewer(String _VersionInfo) { return isVersionNewer(new AppVersionInfo(_VersionInfo)); }

	public final boolean isVersionEqual(AppVersionInfo _VersionInfo) { if( VersionCompare(_VersionInfo) == Equal) return true; else return false;}

	public final boolean isVersionEqual(String _VersionInfo) { return isVersionEqual(new AppVersionInfo(_VersionInfo)); }

	public final boolean isVersionOlder(AppVersionInfo _VersionInfo) { if( VersionCompare(_VersionInfo) == Older) return true; else return false;}

	public final boolean isVersionOlder(String _VersionInfo) { return isVersionOlder(new AppVersionInfo(_VersionInfo)); }

    /**
     * Prints the application instance's acronym, help-about version and text fields, each on a
     * CRLF-terminated line.
     */
    static public void main(String[] args)
    {
        // start by getting the Application Version
        AppVersionInfo versionInfo = AppVersionInfo.getApplicationVersion();

	    // create a String buffer
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("Acronym:\t" + AppVersionInfo.getApplAcronym());
        strBuffer.append("\r\n");
        strBuffer.append("Version:\t" + AppVersionInfo.getApplicationVersion().toLongVersionStringHelpAbout());
        strBuffer.append("\r\n");
        strBuffer.append("Company:\t" + versionInfo.getCompanyName());
        strBuffer.append("\r\n");
        strBuffer.append("Copyright:\t" + versionInfo.getCopyright());
        strBuffer.append("\r\n");
        strBuffer.append("Description:\t" + versionInfo.getDescription());
        strBuffer.append("\r\n");
        strBuffer.append("ProductID:\t" + versionInfo.getProductID());
        strBuffer.append("\r\n");
        strBuffer.append("ProductName:\t" + versionInfo.getProductName());
        strBuffer.append("\r\n");

        //displays the buffer
        System.out.println(strBuffer.toString());
    }

};
