package com.hp.ifc.types;

import com.hp.ifc.wf.IAppEntitySet;

/**
 * The related items of an item (system type 372965378): the items of the
 * entity the attribute refers to whose relation to the parent refers to
 * the item. The attribute has no value of its own; the item hands out the
 * set.
 */
public class AppEntitySetRef extends AppAbstractDataType
{
	protected AppEntitySetRef()
	{
	}

	public int getMaxLength()
	{
		return 0;
	}

	public int getPrimitiveType()
	{
		return 5;
	}

	public int getSystemType()
	{
		return 372965378;
	}

	public Class getJavaType()
	{
		return IAppEntitySet.class;
	}
}
