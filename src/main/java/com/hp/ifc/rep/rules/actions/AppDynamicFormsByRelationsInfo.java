package com.hp.ifc.rep.rules.actions;

/**
 * UI rule action that shows the form of the item according to the items
 * reached from it along the relation path.
 */
public class AppDynamicFormsByRelationsInfo extends AppRuleRelationPathInfo
{
	public AppDynamicFormsByRelationsInfo()
	{
	}

	public int getType()
	{
		return 12;
	}
}
