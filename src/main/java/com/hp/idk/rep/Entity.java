package com.hp.idk.rep;

import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.SpecificSet;

/**
 * Base of the entity classes of the repository entities (the class an
 * AppEntityInfo names): an AppEntity that the entity home creates by its
 * public no-argument constructor. Setting the template of a new item goes
 * through setTemplate.
 */
public class Entity extends AppEntity
{
	/** The template attribute the entities share (AppEntityInfo.getTemplateAttributeID). */
	static final AppOID TEMPLATE_ATTRIBUTE = AppOIDPool.getOID(25L);

	public Entity()
	{
	}

	protected void register()
	{
		super.register();
		registerSpecificSet(TEMPLATE_ATTRIBUTE.longValue(), new SpecificSet()
		{
			public void set(Object value)
			{
				setTemplate(value);
			}
		});
	}

	/**
	 * Sets the template of the item; a new item takes the values of the
	 * template.
	 */
	protected void setTemplate(Object template)
	{
		standardSetValue(TEMPLATE_ATTRIBUTE, template, true);
		AppTemplates.setTemplateValues(this, template);
	}
}
