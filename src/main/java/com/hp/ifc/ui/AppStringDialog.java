package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog with a single text input, e.g. to rename a view. The caller sets
 * the title (setText) and the string it starts with; OK is enabled while the
 * string is not empty.
 */
public class AppStringDialog extends AppDialog
{
    private Text stringText;

    private String string = ""; //$NON-NLS-1$

    /**
     * @param parentShell the parent shell
     */
    public AppStringDialog(Shell parentShell)
    {
        super(parentShell);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        stringText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 300;
        stringText.setLayoutData(data);
        stringText.setText(string);
        stringText.selectAll();
        stringText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                getButton(OK).setEnabled(stringText.getText().trim().length() != 0);
            }
        });
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        getButton(OK).setEnabled(string.trim().length() != 0);
    }

    protected void okPressed()
    {
        string = stringText.getText().trim();
        super.okPressed();
    }

    /**
     * @return the string entered
     */
    public String getString()
    {
        return string;
    }

    /**
     * @param string the string the dialog starts with
     */
    public void setString(String string)
    {
        this.string = (string == null) ? "" : string; //$NON-NLS-1$
    }
}
