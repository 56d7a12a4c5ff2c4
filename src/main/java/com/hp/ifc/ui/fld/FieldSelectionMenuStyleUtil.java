package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.rscman.AppResourceManager;

import org.eclipse.swt.internal.win32.MENUITEMINFO;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Provides utility methods for dealing with Menus.
 *
 */
public class FieldSelectionMenuStyleUtil {
    //Win32 menu type flag, not in public SWT API
    private static final int MFT_MENUBARBREAK = 0x00000020;
    //screen height of the current display
    private static final int MenuBarHeight = Display.getCurrent().getBounds().height;

    /**
     * Check if a consecutive vs columnar style should be used depending
     * on number of menu items.
     * @param nItemCount
     * @return true to use default consecutive (rather than columnar) style
     */
    public static boolean isConsecutiveMenuStyle(int nItemCount) {
        AppResourceManager man = AppUIManager.getUserResources();
        // Defaults to true, so the columnar layout is tried unless it is switched off.
        boolean bApplyConsecutiveStyle =man.getProperty( "FieldSelectionPopupMenu.ApplyConsecutiveStyle", true ); //$NON-NLS-1$
        // Defaults to 300 items.
        Integer nConfiguredItemLimit = (Integer)man.getProperty( "FieldSelectionPopupMenu.MenuItemLimit", new Integer(300) ); //$NON-NLS-1$

        //simple case
        if (!bApplyConsecutiveStyle)
            return true;

        //consecutive if number of items exceeds configured limit
        if (bApplyConsecutiveStyle)
            if (nItemCount > nConfiguredItemLimit.intValue())
                return true;

        // Columnar only when the option is on and the count is within the limit. With the default
        // 300, 120 items go columnar and 350 stay consecutive.
        return false;
    }


    /**
     * Adjust menu layout style by
     *	(1) fix menu so that when drilling in submenus, they don't have unneeded parents.
     *	(2) changing consecutive menu to columnar menu.
     * @param theMenu the menu to fix
     */
    public static void applyLayoutStyle(Menu theMenu) {
        //fix (1)
        fixMenu(theMenu);

        //change to columnar style?
        if (isConsecutiveMenuStyle(theMenu.getItemCount()))
        {
            //default command works fine
            return;
        }

        //fix (2) - insert a menubar break every N items,
        //  where N = number of lines can fit on screen
        int nHeight = SWTUtils.getTextSize(theMenu.getParent(), "Test").y + 4; //$NON-NLS-1$
        // Items per column. For example, screen height 1080 and text height 16+4=20 give 54, so
        // breaks go at 54, 108, and so on.
        int nJumpSize = MenuBarHeight / nHeight;
        int i;
        for (i=nJumpSize; i < theMenu.getItemCount(); i+=nJumpSize)
        {
            insertBarBreak(theMenu, i);
        }
    }


    /**
     * Add a menu bar break to the menu at the specified line
     */
    private static void insertBarBreak(Menu theMenu, int theItemIndex)
    {
        //insert an empty separator item flagged as a menu bar break
        int hHeap = OS.GetProcessHeap();
        // Empty, null-terminated text for the break item.
        TCHAR buffer = new TCHAR(0, "", true); //$NON-NLS-1$
        int byteCount = buffer.length () * TCHAR.sizeof;
        // Zero-filled native buffer holding the item text for InsertMenuItem.
        int pszText = OS.HeapAlloc (hHeap, OS.HEAP_ZERO_MEMORY, byteCount);
        OS.MoveMemory (pszText, buffer, byteCount);
        MENUITEMINFO info = new MENUITEMINFO ();
        info.cbSize = MENUITEMINFO.sizeof;
        info.fMask = 50; // MIIM_ID | MIIM_TYPE | MIIM_DATA
        info.dwItemData = 0;
        info.wID = 0;

        // A separator flagged as a menu bar break starts a new column at this position.
        info.fType = OS.MFT_SEPARATOR | MFT_MENUBARBREAK;
        info.dwTypeData = pszText;

        // true means theItemIndex is a position, not a command id.
        OS.InsertMenuItem (theMenu.handle, theItemIndex, true, info);
        // Windows copies the item text during insertion, so the buffer is freed right after.
        if ( pszText != 0) OS.HeapFree (hHeap, 0, pszText);

    }

    // fix menu (fix #1 for applyLayoutStyle())
    // for each item of theMenu, if item has a sub-menu, go into the sub-menu
    private static void fixMenu(Menu theMenu) {
        // Only top-level items with submenus are checked; plain items are kept.
        for (MenuItem child: theMenu.getItems())
        {
            if (child.getMenu()!=null)
            {
                // Removes the item whose whole submenu tree turned out empty.
                if (fixMenu2(child.getMenu()))
                    child.dispose();
            }

        }
    }

    /**
     * Check a subtree for emptiness, bottom up, and remove menu items in such case.
     * Entered at invocation of fixMenu (applyLayoutStyle).
     * @param theMenu
     * @return true if the menu was effectively empty and its parent item was removed
     */
    private static boolean fixMenu2(Menu theMenu)
    {
        //postorder tree traversal
        MenuItem[] oChildren = theMenu.getItems();
        // Plain items always count. A menu is empty only when it has no children or all of them
        // are emptied submenus, e.g. two children whose submenus are both empty give 2-2=0.
        int nEffectiveCount = oChildren.length;
        for (MenuItem child: oChildren)
        {
            if (child.getMenu()!=null)
            {
                //if child menu was empty, then it has been
                //  obliterated and should decrement nEffectiveCount
                //  for my eventual check for emptiness
                if (fixMenu2(child.getMenu()))
                    --nEffectiveCount;
            }
        }

        //if effectively empty tree, remove self
        if (nEffectiveCount==0)
        {
            // The parent item always exists here because this menu was reached through an item's
            // getMenu().
            theMenu.getParentItem().dispose();
        }
        return (nEffectiveCount==0);
    }

}
