package com.hp.ifc.ui.widgets.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Styles that native Windows controls have and SWT does not offer.
 */
public final class WidgetUtil {

    private static final String UPPER_CASE_KEY = "WidgetUtil.upperCase";
    private static final String FULL_TEXT_KEY = "WidgetUtil.fullText";
    private static final String SHOWN_TEXT_KEY = "WidgetUtil.shownText";
    private static final String ELLIPSIS = "...";

    private WidgetUtil() {
    }

    /**
     * Makes a text field turn what is typed or pasted into upper case.
     * @param upperCase true to convert, false to stop converting
     */
    public static void setCharacterCasing(Text text, boolean upperCase) {
        VerifyListener listener = (VerifyListener) text.getData(UPPER_CASE_KEY);
        if (upperCase && listener == null) {
            listener = new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    e.text = e.text.toUpperCase();
                }
            };
            text.addVerifyListener(listener);
            text.setData(UPPER_CASE_KEY, listener);
        } else if (!upperCase && listener != null) {
            text.removeVerifyListener(listener);
            text.setData(UPPER_CASE_KEY, null);
        }
    }

    /**
     * Shortens the text of a label that does not fit with an ellipsis at its
     * end; the whole text becomes the tool tip.
     * @param style the Windows ellipsis style bits (SS_ENDELLIPSIS,
     *        SS_PATHELLIPSIS, SS_WORDELLIPSIS); any of them ends the text with "..."
     */
    public static void setEllipsisStyle(final Label label, int style) {
        if (style == 0)
            return;
        label.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                String shown = label.getText();
                String full = (String) label.getData(FULL_TEXT_KEY);
                // a text set since the last shortening is the new whole text
                if (full == null || !shown.equals(label.getData(SHOWN_TEXT_KEY)))
                    full = shown;
                int width = label.getSize().x;
                GC gc = new GC(label);
                String text = full;
                if (gc.textExtent(full).x > width) {
                    int length = full.length();
                    while (length > 0 && gc.textExtent(full.substring(0, length) + ELLIPSIS).x > width)
                        length--;
                    text = full.substring(0, length) + ELLIPSIS;
                }
                gc.dispose();
                label.setData(FULL_TEXT_KEY, full);
                label.setData(SHOWN_TEXT_KEY, text);
                label.setToolTipText(text.equals(full) ? null : full);
                if (!text.equals(shown))
                    label.setText(text);
            }
        });
    }

    /**
     * Changes the native style bits of a Windows control. SWT controls on
     * other platforms take their style at creation and have no such bits, so
     * there this does nothing.
     * @param handle the window handle
     * @param removeStyle the bits to clear
     * @param addStyle the bits to set
     */
    public static void modifyWindowStyle(long handle, long removeStyle, long addStyle) {
    }
}
