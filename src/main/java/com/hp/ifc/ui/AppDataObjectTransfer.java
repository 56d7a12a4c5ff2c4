package com.hp.ifc.ui;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer of an {@link AppDataObject} by drag and drop within the console.
 * The object stays in this process: the native data only marks it.
 */
public final class AppDataObjectTransfer extends ByteArrayTransfer {
	private static final String TYPE_NAME = "com.hp.ifc.ui.AppDataObject"; //$NON-NLS-1$

	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final AppDataObjectTransfer instance = new AppDataObjectTransfer();

	// the object being transferred
	private AppDataObject object;

	private AppDataObjectTransfer() {
	}

	public static AppDataObjectTransfer getInstance() {
		return instance;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected boolean validate(Object data) {
		return data instanceof AppDataObject;
	}

	@Override
	protected void javaToNative(Object data, TransferData transferData) {
		if (validate(data) && isSupportedType(transferData)) {
			object = (AppDataObject) data;
			super.javaToNative(TYPE_NAME.getBytes(), transferData);
		}
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		if (isSupportedType(transferData)
				&& super.nativeToJava(transferData) != null) {
			return object;
		}
		return null;
	}
}
