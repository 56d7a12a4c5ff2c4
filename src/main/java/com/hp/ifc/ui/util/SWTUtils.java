package com.hp.ifc.ui.util;

import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppPoint;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppCustomLabelDataField;
import com.hp.ifc.ui.fld.ChangeListener;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.FILETIME;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.SHELLEXECUTEINFO;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Text;

/**
 * Helper functions for the UI.
 */
public class SWTUtils {

    static private AppColor CONTROL_COLROR = new AppColor(225, 225, 225);

    /**
     * Convert an AppFld style to SWT
     * 
     * @param style
     *            the app field style (1 = center, 2 = right, else left)
     * @return the SWT style
     */
    public static int toSWTAlignment(int style) {
        if (style == 1) {
            return SWT.CENTER;
        } else if (style == 2) {
            return SWT.RIGHT;
        } else {
            return SWT.LEFT;
        }
    }

    /**
     * Convert an SWT style to AppFld
     * 
     * @param style
     *            the SWT style
     * @return the AppFld style (1 = center, 2 = right, 0 = left)
     */
    public static int fromSWTAlignment(int style) {
        if (style == SWT.CENTER) {
            return 1;
        } else if (style == SWT.RIGHT) {
            return 2;
        }
        return 0;
    }

    /**
     * Create an eclipse color instance.
     * 
     * @param color
     *            the application color
     * @return an SWT color
     */
    public static Color toSWTColor(AppColor color) {
        return AppUIManager.getColorProvider().getColor(fixColor(color));
    }

    /**
     * Create an AWT color instance.
     * 
     * @param color
     *            the application color
     * @return an AWT color
     */
    public static java.awt.Color toAWTColor(AppColor color) {
        // This reads red from bits 16 to 23 of getRGB, whereas toSWTColor(int) reads red from the
        // lowest byte; the two int layouts are not interchangeable.
        int rgb = fixColor(color).getRGB();

        return new java.awt.Color(
                (rgb & 0xFF0000) >> 16,
                (rgb & 0xFF00) >> 8,
                rgb & 0xFF);
    }

    /**
     * Create an AWT font instance.
     * 
     * @param font
     *            the SWT font
     * @return an AWT font
     */
    public static java.awt.Font toAWTFont(Font font) {
        // Only the first FontData entry is used, and its height becomes the AWT font size.
        FontData fontData = font.getFontData()[0];
        return new java.awt.Font(
                fontData.getName(),
                fontData.getStyle(),
                fontData.getHeight());
    }

    /**
     * Create an eclipse color instance.
     * 
     * @param rgb
     *            the color, red in the lowest byte, blue in the third byte
     * @return an SWT color
     */
    public static Color toSWTColor(int rgb) {
        // The red channel is taken from the lowest byte. For example, 0x0000FF becomes red 255,
        // green 0, blue 0.
        return AppUIManager.getColorProvider().getColor(
                rgb & 0xFF,
                (rgb & 0xFF00) >> 8,
                (rgb & 0xFF0000) >> 16);
    }

    /**
     * Create an application color from an SWT color.
     * 
     * @param color
     *            the SWT color
     * @return an application color
     */
    public static AppColor fromSWTColor(Color color) {
        return new AppColor(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Replace special colors.
     * 
     * @param color
     *            the color
     * @return same or alternative color
     */
    private static AppColor fixColor(AppColor color) {
        // adjust special colors.
        if (color == AppColor.CONTROL) {
            // The comparison is by identity, so only the AppColor.CONTROL instance itself is
            // replaced, not an equal color built elsewhere.
            color = CONTROL_COLROR;
        }
        return color;
    }

    /**
     * Create eclipse font data.
     * 
     * @param font
     *            the application font
     * @return the SWT font data
     */
    public static FontData newFontData(
            AppFont font,
            boolean boldText,
            boolean italicText,
            boolean underlineText,
            boolean strikeoutText) {

        // construct font data.
        FontData fontData = new FontData();
        fontData.setName(font.getName());
        fontData.setHeight(font.getSize());

        // set style.
        //fontData.data.lfUnderline = (byte) ((underlineText) ? 1 : 0);
        //fontData.data.lfStrikeOut = (byte) ((strikeoutText) ? 1 : 0);
        fontData.setStyle(font.getWeight() >= 700 ? SWT.BOLD : 0);
        //fontData.data.lfCharSet = (byte) font.getCharacterSet();
        //fontData.data.lfOrientation = font.getOrientation();
        fontData.setStyle(fontData.getStyle() | ((italicText) ? SWT.ITALIC : 0));

        // embolden?
        if (boldText) {
            fontData.setStyle(fontData.getStyle() | SWT.BOLD);
        }

        return fontData;
    }

    /**
     * Create an eclipse font instance.
     * 
     * @param font
     *            the application font
     * @return an SWT font
     */
    public static Font toSWTFont(AppFont font) {
        return AppUIManager.getFontProvider().getFont(font);
    }

    /**
     * Create an application font from an SWT font.
     * 
     * @param font
     *            the SWT font
     * @return an application font
     */
    public static AppFont fromSWTFont(Font font) {

        // Only the first FontData entry is used.
        FontData fontData = font.getFontData()[0];

        AppFont newFont = new AppFont();
        newFont.setName(fontData.getName());
        newFont.setSize(fontData.getHeight());
        //newFont.setUnderline(fontData.data.lfUnderline == 1);
        //newFont.setStrikeout(fontData.data.lfStrikeOut == 1);
        boolean isBold = (fontData.getStyle() | SWT.BOLD) != 0;
        // Any SWT bold maps to weight 700; everything else maps to 400.
        newFont.setWeight((fontData.getStyle() & SWT.BOLD) != 0 ? 700 : 400);
        //newFont.setOrientation(fontData.data.lfOrientation);
        //newFont.setCharacterSet(fontData.data.lfCharSet);
        newFont.setItalic((fontData.getStyle() & SWT.ITALIC) != 0);

        return newFont;
    }

    /**
     * Convert to SWT point.
     * 
     * @param pos
     *            APP point
     * @return SWT point
     */
    public static Point toSWTPoint(AppPoint pos) {
        return new Point(pos.x, pos.y);
    }

    /**
     * Convert from SWT point.
     * 
     * @param pos
     *            SWT point
     * @return APP point
     */
    public static AppPoint fromSWTPoint(Point pos) {
        return new AppPoint(pos.x, pos.y);
    }

    /**
     * Get the max. possible width of children controls.
     * 
     * @param controls
     *            the list of controls.
     * @param minimum
     *            the minimum allowed.
     * @return the max. width, or at least <i>minimum</i>
     */
    static public int getMaximumWidth(int minimum, Control... controls) {
        int max = getMaximumWidth(controls);
        // With no controls the maximum is 0, so minimum is returned.
        if (max > minimum) {
            return max;
        } else {
            return minimum;
        }
    }

    /**
     * Get the maximal width of the passed texts.
     * 
     * @param sample
     *            the sample control.
     * @param texts
     *            the texts
     */
    static public int getMaximumWidth(Control sample, String... texts) {
        int max = 0;
        for (String text : texts) {
            Point size = SWTUtils.getTextSize(sample, text);
            if (size.x > max) {
                max = size.x;
            }
        }
        return max;
    }

    /**
     * Get the maximal width of the passed controls.
     * 
     * @param controls
     *            the controls
     */
    static public int getMaximumWidth(Control... controls) {
        int max = 0;
        for (Control control : controls) {
            // -1 is SWT.DEFAULT in both directions, which gives the control's preferred size.
            Point size = control.computeSize(-1, -1);
            if (size.x > max) {
                max = size.x;
            }
        }
        return max;
    }

    /**
     * Get the maximal height of the passed controls.
     * 
     * @param controls
     *            the controls
     */
    static public int getMaximumHeight(Control... controls) {
        int max = 0;
        for (Control control : controls) {
            Point size = control.computeSize(-1, -1);
            if (size.y > max) {
                max = size.y;
            }
        }
        return max;
    }

    /**
     * Get the maximal size of the passed controls.
     * 
     * @param controls
     *            the controls
     */
    static public Point getMaximumSize(Control... controls) {
        int y = 0;
        int x = 0;
        for (Control control : controls) {
            Point size = control.computeSize(-1, -1);
            if (size.x > x) {
                x = size.x;
            }
            if (size.y > y) {
                y = size.y;
            }
        }
        return new Point(x, y);
    }

    /**
     * Determine vertical offsets to center the list of controls.
     * 
     * @param controls
     *            the controls
     * @return the offsets.
     */
    static public int[] getVerticalAlignmentOffsets(Control... controls) {
        int[] offsets = new int[controls.length];

        int max = getMaximumHeight(controls);
        for (int i = 0; i < controls.length; i++) {
            // Integer division rounds down. For example, a tallest height of 30 and a control
            // height of 21 give an offset of 4.
            offsets[i] = (max - controls[i].computeSize(-1, -1).y) / 2;
        }

        return offsets;
    }

    /**
     * Start detecting controls that change.
     * 
     * @param controls
     *            the controls to detect.
     * @param modifyListener
     *            the listener to be called on text controls.
     * @param changeListener
     *            the listener to be called on data field controls.
     */
    static public void trackControls(
            Control[] controls,
            Listener modifyListener,
            ChangeListener changeListener) {

        if (controls != null)
            for (int i = 0; i < controls.length; i++) {
                Control control = controls[i];

                // ignore disabled
                if (!control.isEnabled()) {
                    // Disabled controls are skipped before the composite recursion below, so their
                    // children are not tracked either.
                    continue;
                }

                // edtable text field.
                if (control instanceof Text) {
                    if (((Text) control).getEditable())
                        ((Text) control).addListener(SWT.Modify, modifyListener);
                }

                // button, except push buttons.
                else if (control instanceof Button) {
                    // Only push buttons are excluded; check, radio and toggle buttons report
                    // changes through Selection.
                    if ((((Button) control).getStyle() & SWT.PUSH) == 0) {
                        ((Button) control).addListener(SWT.Selection,
                                modifyListener);
                    }
                }

                // Combo
                else if (control instanceof Combo) {
                    ((Combo) control).addListener(SWT.Selection, modifyListener);
                }

                // List
                else if (control instanceof List) {
                    ((List) control).addListener(SWT.Selection, modifyListener);
                }

                // custom label field.
                else if (control instanceof AppCustomLabelDataField) {
                    // add tracker to embedded and label.
                    trackControls(
                            new Control[] { (Control) ((AppCustomLabelDataField) control).getEmbededField() },
                            modifyListener,
                            changeListener);
                    trackControls(
                            new Control[] { ((AppCustomLabelDataField) control).getLabel() },
                            modifyListener,
                            changeListener);
                }

                // data field.
                else if (control instanceof IAppDataField) {
                    // add tracker if not READ_ONLY.
                    if (!((IAppDataField) control).isReadonly()) {
                        ((IAppDataField) control).addChangeListener(changeListener);
                    }
                }

                // property group.
                else if (control instanceof AppPropertyGroup) {
                    // add tracker to all.
                    trackControls(
                            ((AppPropertyGroup) control).getAllControls(),
                            modifyListener,
                            changeListener);
                }

                // any composites will be tracked internally.
                if (control instanceof Composite) {
                    // recursively track composites child controls.
                    trackControls(
                            ((Composite) control).getChildren(),
                            modifyListener,
                            changeListener);
                }
            }
    }

    /**
     * Stop detecting controls that change.
     * 
     * @param controls
     *            the controls to detect.
     * @param modifyListener
     *            the listener to be called on text controls.
     * @param changeListener
     *            the listener to be called on data field controls.
     */
    static public void unTrackControls(
            Control[] controls,
            Listener modifyListener,
            ChangeListener changeListener) {

        if (controls != null)
            for (int i = 0; i < controls.length; i++) {
                Control control = controls[i];

                // ignore disabled
                if (!control.isEnabled()) {
                    // unTrackControls applies the same enabled, editable, push-style and read-only
                    // checks. A control whose state changed between tracking and untracking keeps
                    // its listener.
                    continue;
                }

                // edtable text field.
                if (control instanceof Text) {
                    if (((Text) control).getEditable())
                        ((Text) control).removeListener(
                                SWT.Modify,
                                modifyListener);
                }

                // button, except push buttons.
                else if (control instanceof Button) {
                    if ((((Button) control).getStyle() & SWT.PUSH) == 0) {
                        ((Button) control).removeListener(
                                SWT.Selection,
                                modifyListener);
                    }
                }

                // Combo
                else if (control instanceof Combo) {
                    ((Combo) control).removeListener(
                            SWT.Selection,
                            modifyListener);
                }

                // List
                else if (control instanceof List) {
                    ((List) control).removeListener(
                            SWT.Selection,
                            modifyListener);
                }

                // custom label field.
                else if (control instanceof AppCustomLabelDataField) {
                    // remove tracker from embedded and label.
                    unTrackControls(
                            new Control[] { (Control) ((AppCustomLabelDataField) control).getEmbededField() },
                            modifyListener,
                            changeListener);
                    unTrackControls(
                            new Control[] { ((AppCustomLabelDataField) control).getLabel() },
                            modifyListener,
                            changeListener);
                }

                // data field.
                else if (control instanceof IAppDataField) {
                    // remove tracker if not READ_ONLY.
                    if (!((IAppDataField) control).isReadonly()) {
                        ((IAppDataField) control).removeChangeListener(changeListener);
                    }
                }

                // property group.
                else if (control instanceof AppPropertyGroup) {
                    // remove tracker from all.
                    unTrackControls(
                            ((AppPropertyGroup) control).getAllControls(),
                            modifyListener,
                            changeListener);
                }

                // any composites will be untracked internally.
                if (control instanceof Composite) {
                    // recursively untrack composites child controls.
                    unTrackControls(
                            ((Composite) control).getChildren(),
                            modifyListener,
                            changeListener);
                }
            }
    }

    /**
     * Get text size in pixels.
     * 
     * @param control
     *            to get font.
     * @param text
     *            the text.
     * @return the text size in pixels.
     */
    public static Point getTextSize(Control control, String text) {

        // init size.
        Point textSize = new Point(0, 0);

        // get graphics object to compute text size.
        GC gc = new GC(control);

        // For null or empty text the width stays 0, and the height becomes one line of the GC's
        // font.
        if (text != null && text.length() > 0) {

            // set font.
            gc.setFont(control.getFont());

            // compute size.
            Point stringSize = gc.textExtent(text);
            textSize.x = Math.max(0, stringSize.x);
            textSize.y = Math.max(0, stringSize.y);

        } else {

            // increase y to at least text height.
            textSize.y = Math.max(textSize.y, gc.getFontMetrics().getHeight());
        }

        // cleanup.
        gc.dispose();

        return textSize;
    }

    /**
     * Get the height of a control spanning multiple lines.
     * 
     * @param sample
     *            the sample control, for the font.
     * @param numLines
     *            the number of rows.
     * @return the height in pixels.
     */
    public static int getHeightByLines(Control sample, int numLines) {
        // The height of one sample line is multiplied by the number of lines, plus 2 pixels. For
        // example, a 15-pixel line and 3 lines give 47.
        return getTextSize(sample, "ABC").y * numLines + 2;
    }

    /**
     * Get text size in pixels.
     * 
     * @param gc
     *            the graphics object, that is used for computing the size.
     * @param text
     *            the text.
     * @return the text size in pixels.
     */
    public static Point getTextSize(GC gc, String text) {

        // init size.
        Point textSize = new Point(0, 0);

        if (text != null && text.length() > 0) {
            // Unlike the Control overload, this passes a flags value to textExtent and uses
            // whatever font is already set on the gc.
            Point stringSize = gc.textExtent(text, 8);
            textSize.x += stringSize.x;
            textSize.y = Math.max(textSize.y, stringSize.y);
        } else {
            // increase y to at least text height.
            textSize.y = Math.max(textSize.y, gc.getFontMetrics().getHeight());
        }
        return textSize;
    }

    /**
     * Print the layout to console.
     * 
     * @param parent
     *            the composite.
     * @param prefix
     *            the format prefix.
     */
    static public void printLayout(Composite parent, String prefix) {

        // header.
        if (prefix.length() == 0) {
            System.out.println(prefix + parent.toString() + " - "
                    + parent.getLayout() + " - [" + parent.getClientArea()
                    + "]");
        }

        // controls.
        Control[] controls = parent.getChildren();
        for (int i = 0; i < controls.length; i++) {
            Control control = controls[i];
            System.out.println(prefix
                    + "  "
                    + (i + 1)
                    + ". "
                    + control
                    + " - "
                    + control.getLayoutData()
                    + " - ["
                    + control.getBounds()
                    + "]");

            if (control instanceof Composite) {
                printLayout((Composite) control, prefix + "  ");
            }
        }
    }

    // -------------------------------------------------
    // REGISTRY UTILS
    // -------------------------------------------------

    /**
     * Get registry value.
     * 
     * @param hKey
     *            the root key.
     * @param subKey
     *            the sub-key to drill-down.
     * @param attribName
     *            the attribute name to lookup.
     * @return the attribute value or NULL if not found.
     */
    static public String getRegistryValue(
            int hKey,
            String subKey,
            String attribName) {

        // convert sub-key.
        TCHAR lpSubKey0 = new TCHAR(0, subKey, true);

        String rcStr = null;
        int[] phkResult = new int[1];
        if (OS.RegOpenKeyEx(
                hKey,
                lpSubKey0,
                0,
                OS.KEY_READ,
                phkResult) == 0) {

            // convert attribute name.
            int[] lpcbData = new int[1];
            TCHAR path = new TCHAR(0, attribName, true);
            if (OS.RegQueryValueEx(
                    phkResult[0],
                    path,
                    0,
                    null,
                    (TCHAR) null,
                    lpcbData) == 0) {
                // The first query passes no buffer, so it only reports the value's size in bytes
                // in lpcbData. That size is divided by TCHAR.sizeof to get a character count; for
                // example, 20 bytes with a 2-byte TCHAR gives a 10-character buffer.
                TCHAR buffer = new TCHAR(0, lpcbData[0] / TCHAR.sizeof);
                if (OS.RegQueryValueEx(
                        phkResult[0],
                        path,
                        0,
                        null,
                        buffer,
                        lpcbData) == 0) {
                    // strlen stops at the first terminating zero, so the trailing terminator the
                    // registry stores is not part of the returned string.
                    rcStr = buffer.toString(0, buffer.strlen());
                }
            }

            // The key is closed on every path that opened it, whether or not the value was found;
            // when the open fails there is nothing to close and null is returned.
            OS.RegCloseKey(phkResult[0]);
        }

        return rcStr;
    }

    /**
     * Get key names of sub-keys.
     * 
     * @param hKey
     *            the root key.
     * @param subKey
     *            the sub=key.
     * @return the key names or empty array if nothing found.
     */
    static public String[] getRegistryNames(int hKey, String subKey) {

        // convert sub-key.
        TCHAR lpSubKey0 = new TCHAR(0, subKey, true);

        String keyNames = null;
        int[] phkResult = new int[1];
        java.util.List<String> keys = new ArrayList<String>();
        if (OS.RegOpenKeyEx(
                hKey,
                lpSubKey0,
                0,
                OS.KEY_READ,
                phkResult) == 0) {

            // iterate names.
            int keyIndex = 0;
            // The name buffer holds 1024 characters, and cName tells RegEnumKeyEx how much room it
            // has.
            TCHAR keyName = new TCHAR(0, 1024);
            int[] cName = new int[] { keyName.length() };
            FILETIME lpftLastWriteTime = new FILETIME();
            while (OS.RegEnumKeyEx(
                    phkResult[0],
                    keyIndex,
                    keyName,
                    cName,
                    null,
                    null,
                    null,
                    lpftLastWriteTime) != OS.ERROR_NO_MORE_ITEMS) {

                // RegEnumKeyEx overwrites cName with the length of the name it wrote, so only that
                // many characters are read from the buffer.
                String el_buffer = keyName.toString(0, cName[0]);
                if (el_buffer != null) {
                    keys.add(el_buffer);
                }

                // reset.
                keyName = new TCHAR(0, 1024);
                // cName must be set back to the full buffer size before the next call, because the
                // previous call shrank it to the last name's length.
                cName = new int[] { keyName.length() };

                // next.
                keyIndex++;
            }
            OS.RegCloseKey(phkResult[0]);
        }

        // convert to array.
        String[] keysArr = new String[keys.size()];
        keys.toArray(keysArr);

        return keysArr;
    }

    /**
     * Get key names of sub-keys.
     * 
     * @param filename
     *            the filename.
     * @return the key names or empty array if nothing found.
     */
    static public String[] getRegistryNames(String filename) {
        java.util.List<String> result = new ArrayList<String>();

        try {
            LineNumberReader reader = new LineNumberReader(
                    new FileReader(filename));
            // This prefix has no trailing backslash or bracket. The header of the section itself
            // reduces to an empty string and is skipped below, so only sub-sections are collected.
            String searchString = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Telephony\\Country List";

            String line = reader.readLine();
            while (line != null) {

                if (line.startsWith(searchString)) {
                    String sub = line.replace(searchString, "");
                    // All backslashes and brackets are stripped. For example, "[...Country
                    // List\1]" gives "1", and a deeper header "...\1\2]" gives "12".
                    sub = sub.replace("\\", "").replace("]", "");
                    if (!sub.equals("")) {
                        result.add(sub);
                    }
                }

                line = reader.readLine();
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }

        // convert to array.
        String[] resultArr = new String[result.size()];
        result.toArray(resultArr);

        return resultArr;
    }

    /**
     * Get value from registry file.
     * 
     * @param filename
     *            the filename.
     * @param section
     *            the section.
     * @param name
     *            the value name.
     * @return the value
     */
    static public String getRegistryValue(
            String filename,
            String section,
            String name) {

        String resultString = null;

        // open file.
        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(
                    filename));

            // reconstruct section.
            String searchString = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Telephony\\Country List\\"
                    + section + "]";
            // A value line must start with the quoted name followed by "=". For example, for name
            // Name the line "Name"="Foo" matches.
            String valueExpression = "\"" + name + "\"=";

            // search for value.
            String line = reader.readLine();
            while (line != null) {

                // section found?
                if (!line.startsWith(searchString)) {
                    line = reader.readLine();
                    continue;
                }

                // drill down until value.
                line = reader.readLine();
                // The search stays inside the matched section. It stops at the next line starting
                // with "[" or at the end of the file, and in either case the result is null.
                while (line != null && !line.startsWith("[")
                        && !line.startsWith(valueExpression)) {
                    line = reader.readLine();
                }
                if (line == null || !line.startsWith(valueExpression)) {
                    break;
                }

                // parse value.
                resultString = line.replace(valueExpression, "");
                // Every quote is removed, not just the outer ones. For example, "Name"="Foo" gives
                // Foo.
                resultString = resultString.replace("\"", "");

                break;
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A read failure returns an empty string, while a value that is not found returns
            // null, so callers can tell the two cases apart.
            return "";
        }

        return resultString;
    }

    public static InputStream getStreamFromJar(String jarPath, String name) {

        JarURLConnection connection = null;
        InputStream in = null;
        try {
            // name must begin with "/". For example, jarPath "file:/a.jar" and name "/img/x.png"
            // give "jar:file:/a.jar!/img/x.png".
            URL url = new URL("jar:" + jarPath + "!" + name);
            connection = (JarURLConnection) url.openConnection();
            in = connection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open the entry is reported as null rather than thrown; the caller
            // owns and must close a stream that is returned.
            return null;
        }

        return in;

    }

    public static Image getImageFromJar(String jarPath, String name) {

        InputStream in = SWTUtils.getStreamFromJar(jarPath, name);
        Image newImage = null;
        if (in == null) {
            return null;
        }
        // Display.getCurrent() is only set on a UI thread. The caller owns the image and must
        // dispose it.
        newImage = new Image(Display.getCurrent(), in);

        return newImage;

    }

    public static String getTextFromJar(String jarPath, String name) {

        InputStream in = SWTUtils.getStreamFromJar(jarPath, name);
        String ret = "";

        // read
        try {

            if (in != null) {
                LineNumberReader reader = new LineNumberReader(
                        new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last one, gets a "\n", so the original line
                    // endings are normalized.
                    ret += line + "\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read error returns whatever text was read so far, and a missing entry returns an
            // empty string.
            return ret;
        }

        return ret;

    }

    /**
     * Execute a shell file.
     * 
     * @param shell
     *            the related shell.
     * @param path
     *            the command.
     * @param options
     *            the options
     * @param directory
     *            the directory.
     * @return true if success.
     */
    public static boolean executeShellFile(
            Control shell,
            String path,
            String options,
            String directory) {

        int hHeap = OS.GetProcessHeap();
        int lpFile = alloc(hHeap, path);
        int lpParameters = alloc(hHeap, options);
        int lpDirectory = alloc(hHeap, directory);

        SHELLEXECUTEINFO lpExecInfo = new SHELLEXECUTEINFO();
        lpExecInfo.cbSize = SHELLEXECUTEINFO.sizeof;
        lpExecInfo.hwnd = shell.handle;
        lpExecInfo.lpFile = lpFile;
        // Parameters and directory are only passed when a file was given; without a file both
        // fields stay at their default.
        if (lpFile != 0)
            lpExecInfo.lpParameters = lpParameters;
        if (lpFile != 0)
            lpExecInfo.lpDirectory = lpDirectory;
        // SW_SHOWNORMAL.
        lpExecInfo.nShow = 5;
        // The native strings must stay allocated until ShellExecuteEx returns, which is why they
        // are freed only after this call.
        boolean rc = OS.ShellExecuteEx(lpExecInfo);

        // cleanup.
        free(hHeap, lpFile);
        free(hHeap, lpParameters);
        free(hHeap, lpDirectory);

        return rc;
    }

    /**
     * Copy a string into zeroed native heap memory.
     * 
     * @return the pointer, or 0 for a null or blank value.
     */
    private static int alloc(int heapFile, String value) {
        // A null or blank value allocates nothing and yields 0, which free() then skips.
        if (value == null || value.trim().length() == 0)
            return 0;
        TCHAR buffer = new TCHAR(0, value, true);
        int byteCount = buffer.length() * TCHAR.sizeof;
        // The heap memory is zeroed, so the copied string stays terminated.
        int ptr = OS.HeapAlloc(heapFile, OS.HEAP_ZERO_MEMORY, byteCount);
        OS.MoveMemory(ptr, buffer, byteCount);
        return ptr;
    }

    private static void free(int heapFile, int ptr) {
        if (ptr != 0)
            OS.HeapFree(heapFile, 0, ptr);
    }

    /**
     * Get the current monitor.
     * 
     * @param location
     *            the location to search for.
     * @return the monitor, or the primary.
     */
    public static Monitor getMonitorByPoint(Point location) {

        Monitor[] monitors = Display.getDefault().getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            Monitor monitor = monitors[i];
            // The first monitor whose bounds contain the point wins; a point outside every monitor
            // falls back to the primary monitor.
            if (monitor.getBounds().contains(location))
                return monitor;
        }

        // A point that lies on no monitor, such as one in a gap between screens, still gets a
        // monitor from here.
        return Display.getDefault().getPrimaryMonitor();
    }
}
