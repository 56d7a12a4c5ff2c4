package com.hp.ifc.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog adding a shortcut to the shortcut bar: its name and its target, a
 * URL or a file (typed, or chosen with the browse button). The shortcut bar
 * resolves the target. OK is enabled when both are given.
 */
public class AppAddShortcutDialog extends AppDialog
{
    private Text nameText;

    private Text targetText;

    private String name;

    private String target;

    /**
     * @param parentShell the parent shell
     */
    public AppAddShortcutDialog(Shell parentShell)
    {
        this(parentShell, "", "", 1000003L);
    }

    private AppAddShortcutDialog(Shell parentShell, String name, String target, long titleID)
    {
        super(parentShell);
        this.name = name;
        this.target = target;
        setText(AppUIManager.getCaptionText(titleID, false));
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(3, false));

        new Label(composite, SWT.LEFT).setText(AppUIManager.getLabelText(20L));
        nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.widthHint = 300;
        nameText.setLayoutData(data);
        nameText.setText(name);

        new Label(composite, SWT.LEFT).setText("URL / file");
        targetText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        targetText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        targetText.setText(target);
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText("..."); //$NON-NLS-1$
        browse.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setFileName(targetText.getText());
                String file = dialog.open();
                if (file != null)
                {
                    targetText.setText(file);
                    if (nameText.getText().trim().length() == 0)
                        nameText.setText(new File(file).getName());
                }
            }
        });

        ModifyListener listener = new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateOK();
            }
        };
        nameText.addModifyListener(listener);
        targetText.addModifyListener(listener);
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        updateOK();
    }

    private void updateOK()
    {
        getButton(OK).setEnabled((nameText.getText().trim().length() != 0) && (targetText.getText().trim().length() != 0));
    }

    protected void okPressed()
    {
        name = nameText.getText().trim();
        target = targetText.getText().trim();
        super.okPressed();
    }

    /**
     * @return the shortcut entered, its target a string
     */
    public AppShortcut getShortcut()
    {
        return new AppShortcut(name, target);
    }

    /**
     * Dialog changing the name and the target of a shortcut.
     */
    public static class PropertiesDialog extends AppAddShortcutDialog
    {
        /**
         * @param parentShell the parent shell
         * @param name the name of the shortcut
         * @param target its target, a URL or a file
         */
        public PropertiesDialog(Shell parentShell, String name, String target)
        {
            super(parentShell, name, target, 1000085L);
        }

        public String getName()
        {
            return getShortcut().text;
        }

        public String getTarget()
        {
            return (String) getShortcut().data;
        }
    }
}
