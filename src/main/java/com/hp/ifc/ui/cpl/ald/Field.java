package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppSeparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * One item of a form page in the form designer: the (read only) field of an
 * attribute, or a line for a group box, separator or insertion marker. Without
 * a page item it is the line showing where a dragged item would go.
 */
public class Field extends Composite
{
    private final AppPageAttributeInfo pai;

    private final AppAbstractDataField delegate;

    /**
     * @param parent The page container.
     * @param ei The entity of the form.
     * @param pai The page item, null for the insertion indicator.
     */
    public Field(Composite parent, AppEntityInfo ei, AppPageAttributeInfo pai)
    {
        super(parent, SWT.NONE);
        this.pai = pai;
        setLayout(new FillLayout());
        if (pai != null && pai.getAttributeType() == AppPageAttributeInfo.ATTRIBUTE)
        {
            delegate = new AppEditField(AppUIManager.getSession(), this, SWT.NONE);
            delegate.setLabelText(pai.toString());
            delegate.setReadonly(true);
        }
        else
        {
            delegate = new AppSeparator(AppUIManager.getSession(), this, SWT.NONE);
            if (pai != null && (pai.isGroupBoxTop() || pai.isInsertionMarker()))
                delegate.setLabelText(pai.toString());
            else if (pai != null && pai.getTitle() != null)
                delegate.setLabelText(pai.getTitle());
        }
    }

    /**
     * @return the page item the field shows, null for the insertion indicator
     */
    public AppPageAttributeInfo getAttributeInfo()
    {
        return pai;
    }

    /**
     * The menu of the field (Remove, Rename) is also the menu of the controls
     * it is made of, which take the clicks on it.
     */
    public void setMenu(Menu menu)
    {
        super.setMenu(menu);
        setMenu(getChildren(), menu);
    }

    private static void setMenu(Control[] controls, Menu menu)
    {
        for (int i = 0; i < controls.length; i++)
        {
            controls[i].setMenu(menu);
            if (controls[i] instanceof Composite)
                setMenu(((Composite) controls[i]).getChildren(), menu);
        }
    }

    /**
     * @return the data field that shows the item; drags start from it.
     */
    public Control getDragDelegate()
    {
        return delegate;
    }
}
