/*
 * Holds the string keys under which user options are stored, grouped by dotted prefix, plus a
 * table pairing other key names with these keys. The class only carries constants and a static
 * method and cannot be instantiated.
 */
package com.hp.ifc.ui.options;

public final class AppUserOptions {
    /**
     * Console window keys; each constant's value differs from its Java name, so search by value
     * when tracing stored options.
     */
    public static final String ConsoleDesktopBounds = "Console.DesktopBounds";
    public static final String ConsoleWindowState = "Console.WindowState";
    public static final String ConsoleShowStatusBar = "Console.ShowStatusBar";
    public static final String ConsoleShowMonitorPane = "Console.ShowMonitorPane";
    public static final String ConsolePollingRate = "Console.PollingRate";

    public static final String CommandBarPersonalizedMenus = "CommandBar.PersonalizedMenus";
    public static final String CommandBarMenuAnimations = "CommandBar.MenuAnimations";
    public static final String CommandBarLargeIcons = "CommandBar.LargeIcons";
    public static final String CommandBarShowToolTips = "CommandBar.ShowToolTips";
    public static final String CommandBarShortcutsInToolTips = "CommandBar.ShortcutsInToolTips";

    /**
     * A key with no dotted prefix, unlike most others.
     */
    public static final String LocalTimeZone = "LocalTimeZone";

    public static final String RequiredFieldFont = "RequiredField.Font";
    public static final String RequiredFieldColor = "RequiredField.Color";
    public static final String RequiredFieldEnabled = "RequiredField.Enabled";

    public static final String ShowPicturesInForms = "ShowPictures.Forms";
    public static final String ShowPicturesInViews = "ShowPictures.Views";

    // Cache
    public static final String FormCache = "Cache.Forms";
    public static final String ViewCache = "Cache.Views";

    // Notifications
    public static final String NotificationFlashTrayIcon4Group = "Notification.FlashTrayIcon4Group";
    public static final String NotificationEmail4Group = "Notification.Email4Group";
    public static final String NotificationFlashTrayIcon = "Notification.FlashTrayIcon";
    public static final String NotificationEmail = "Notification.Email";
    public static final String EmailApproval = "Notification.EmailApproval";
    public static final String NotificationSoundFeedback = "Notification.SoundFeedback";

    // Advanced Find
    public static final String AdvancedFindNrOfMRUFilesShown = "AdvancedFind.NrOfMRUFilesShown";
    /**
     * Unlike the other keys this value ends with "$".
     */
    public static final String AdvancedFindMRUFile = "AdvancedFind.MRUFile$";

    // FilterPane
    public static final String FilterPaneMatchCase = "FilterPane.MatchCase";

    // Query
    public static final String QueryRestrictionShowDialogWhenExceeded = "QueryRestriction.ShowDialogWhenExceeded";
    public static final String QueryRestrictionStartAdvancedFind = "QueryRestriction.StartAdvancedFind";
    public static final String QueryShowMessageClearCriteria = "Query.ShowMessageClearCriteria";

    // Caching
    public static final String CachingPurgeOnExit = "Caching.PurgeOnExit";

    // Network
    public static final String NetworkCallbackPort = "Network.CallbackPort";

    public static final String OutputFolder = "OutputFolder";

    public static final String ApplyConsecutiveStyle = "FieldSelectionPopupMenu.ApplyConsecutiveStyle";
    /**
     * Shares the FieldSelectionPopupMenu prefix with ApplyConsecutiveStyle, whose constant name
     * does not show that prefix.
     */
    public static final String FieldSelectionPopupMenuItemLimit = "FieldSelectionPopupMenu.MenuItemLimit";

    public static final String LocalHttpPort = "Local.HttpPort";
    /**
     * Its value extends the Local.HttpPort value by one more dotted segment.
     */
    public static final String LocalHttpPortCurrent = "Local.HttpPort.Current";

    public static final String QuickViewBalloonStyle = "QuickView.BalloonStyle";

    /**
     * Private constructor so the final class is used only through its static members.
     */
    private AppUserOptions() {
    }

    /**
     * Returns 21 rows, each pairing a key name in its first entry with, in its second, the value
     * of one of the constants above written again as a literal; renaming a constant's value
     * therefore needs the matching row changed by hand.
     */
    public static String[][] getUpgradeKeys() {
        // A new array is built on every call, so a caller may modify the result without affecting
        // others.
        return new String[][]{
            {"DesktopBounds", "Console.DesktopBounds"},
            {"WindowState", "Console.WindowState"},
            {"ShowStatusBar", "Console.ShowStatusBar"},
            {"ShowMonitorPane", "Console.ShowMonitorPane"},
            {"ConsolePollingRate", "Console.PollingRate"},
            {"PersonalizedMenus", "CommandBar.PersonalizedMenus"},
            {"MenuAnimations", "CommandBar.MenuAnimations"},
            {"LargeIcons", "CommandBar.LargeIcons"},
            {"ShowToolTips", "CommandBar.ShowToolTips"},
            {"ShowShortcutsInToolTips", "CommandBar.ShortcutsInToolTips"},
            {"ShowPicturesInForms", "ShowPictures.Forms"},
            {"FormCache", "Cache.Forms"},
            {"ViewCache", "Cache.Views"},
            {"ShowPicturesInViews", "ShowPictures.Views"},
            {"AllowInAssigment", "Notification.FlashTrayIcon"},
            {"AllowEmail", "Notification.Email"},
            {"EmailApproval", "Notification.EmailApproval"},
            {"ProvideSoundFeedback", "Notification.SoundFeedback"},
            {"PurgeCacheOnExit", "Caching.PurgeOnExit"},
            {"CallbackPort", "Network.CallbackPort"},
            {"UserTimeZone", "LocalTimeZone"}
        };
    }
}
