package com.hp.ifc.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base command for actions, with helpers to resolve the parent control and
 * shell (UIFW controls or other objects) from the action info.
 * 
 */
public class AppActionsCommand extends AppCommand {

    /**
     * Parent control (extracted from command parent: Composite, AppTable,
     * Tree,...)
     * 
     * @param info
     *            current context object
     * @return current or null
     */
    protected static Composite getControl(IAppActionInfo info) {
        // The UIFW wrapper types are checked before Composite so their inner pane or control is
        // used. A plain Control yields its parent and a Window yields its shell.
        if (info.getParamParentControl() instanceof IAppDataWindow) {
            return (Composite) ((IAppDataWindow) info.getParamParentControl()).getDataPane();
        }
        if (info.getParamParentControl() instanceof IAppEntitySetControl) {
            return (Composite) ((IAppEntitySetControl) info.getParamParentControl()).getControl();
        }
        if (info.getParamParentControl() instanceof Composite) {
            return (Composite) info.getParamParentControl();
        }
        if (info.getParamParentControl() instanceof Control) {
            return ((Control) info.getParamParentControl()).getParent();
        }
        if (info.getParamParentControl() instanceof Window) {
            return ((Window) info.getParamParentControl()).getShell();
        }
        return null;
    }

    /**
     * Parent shell.
     * 
     * @param info
     *            current context object
     * @return current or null
     */
    protected static Shell getShell(IAppActionInfo info) {
        // Unlike getControl, a Window or any other object yields null.
        if (info.getParamParentControl() instanceof IAppDataWindow) {
            return ((IAppDataWindow) info.getParamParentControl()).getDataPane().getShell();
        }
        if (info.getParamParentControl() instanceof IAppEntitySetControl) {
            return ((IAppEntitySetControl) info.getParamParentControl()).getControl().getShell();
        }
        if (info.getParamParentControl() instanceof Control) {
            return ((Control) info.getParamParentControl()).getShell();
        }

        return null;
    }
}
