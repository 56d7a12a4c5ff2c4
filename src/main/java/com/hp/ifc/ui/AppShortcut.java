package com.hp.ifc.ui;

/**
 * A shortcut of the shortcut bar: a caption and the target it opens, an
 * entity (its data views), a URL or a file. A target read from the shortcut
 * bar file, or typed by the user, is a string until the bar resolves it.
 */
public class AppShortcut
{
    /** The caption of the shortcut. */
    public String text;

    /** The target: an AppEntityInfo, a URL, a File or a string. */
    public Object data;

    /**
     * @param text the caption
     * @param data the target
     */
    public AppShortcut(String text, Object data)
    {
        this.text = text;
        this.data = data;
    }
}
