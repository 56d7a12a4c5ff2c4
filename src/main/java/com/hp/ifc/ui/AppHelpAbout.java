package com.hp.ifc.ui;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The About box: product name, version and copyright of the application.
 */
public class AppHelpAbout extends AppDialog
{
    /**
     * @param parentShell the parent shell
     */
    public AppHelpAbout(Shell parentShell)
    {
        super(parentShell);
        setOnlyCloseButton();
        setText(1000083L);
    }

    protected Control createDialogArea(Composite parent)
    {
        // The next line casts the layout to GridLayout, so this relies on the superclass area
        // using a grid layout; otherwise it throws ClassCastException.
        Composite composite = (Composite) super.createDialogArea(parent);
        ((GridLayout) composite.getLayout()).numColumns = 2;
        AppVersionInfo info = AppSystem.getVersionInfo();

        Label image = new Label(composite, SWT.NONE);
        image.setImage(AppUIManager.getImageProvider().getImage("ServiceToday", 32)); //$NON-NLS-1$
        // The vertical span of 3 keeps the image beside all three text labels, which fill the
        // second column one row each.
        image.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 3));

        Label product = new Label(composite, SWT.NONE);
        product.setText(info.getProductName());
        product.setFont(JFaceResources.getBannerFont());
        new Label(composite, SWT.NONE).setText(info.toShortVersionString() + " (v" + info.toLongVersionStringHelpAbout() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        new Label(composite, SWT.NONE).setText(info.getCopyright());
        return composite;
    }
}
