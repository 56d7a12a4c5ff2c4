package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for a name, e.g. of a new or renamed shortcut group or
 * shortcut. OK is enabled while the name is not empty.
 */
public class AppNameDialog extends AppDialog
{
    private Text nameText;

    private String name;

    /**
     * @param parentShell the parent shell
     * @param name the name the dialog starts with
     */
    public AppNameDialog(Shell parentShell, String name)
    {
        super(parentShell);
        this.name = name;
        setText(AppUIManager.getCaptionText(20L, false));
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));

        new Label(composite, SWT.LEFT).setText(AppUIManager.getLabelText(20L));
        nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 250;
        nameText.setLayoutData(data);
        nameText.setText(name);
        nameText.selectAll();
        nameText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                getButton(OK).setEnabled(nameText.getText().trim().length() != 0);
            }
        });
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        getButton(OK).setEnabled(name.trim().length() != 0);
    }

    protected void okPressed()
    {
        name = nameText.getText().trim();
        super.okPressed();
    }

    /**
     * @return the name entered
     */
    public String getName()
    {
        return name;
    }
}
