package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.forms.AppPageAttributeInfo;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer of an {@link AppPageAttributeInfo} by drag and drop between the
 * pages of the form designer. The info stays in this process: the native data
 * only marks it.
 */
public final class AttributeInfoTransfer extends ByteArrayTransfer
{
    private static final String TYPE_NAME = "com.hp.ifc.rep.forms.AppPageAttributeInfo"; //$NON-NLS-1$

    private static final int TYPE_ID = registerType(TYPE_NAME);

    private static final AttributeInfoTransfer instance = new AttributeInfoTransfer();

    // the info being transferred
    private AppPageAttributeInfo info;

    private AttributeInfoTransfer()
    {
    }

    public static AttributeInfoTransfer getInstance()
    {
        return instance;
    }

    protected int[] getTypeIds()
    {
        return new int[] { TYPE_ID };
    }

    protected String[] getTypeNames()
    {
        return new String[] { TYPE_NAME };
    }

    protected boolean validate(Object data)
    {
        return data instanceof AppPageAttributeInfo;
    }

    protected void javaToNative(Object data, TransferData transferData)
    {
        if (validate(data) && isSupportedType(transferData))
        {
            info = (AppPageAttributeInfo)data;
            super.javaToNative(TYPE_NAME.getBytes(), transferData);
        }
    }

    protected Object nativeToJava(TransferData transferData)
    {
        if (isSupportedType(transferData) && super.nativeToJava(transferData) != null)
            return info;
        return null;
    }
}
