package com.hp.idk.rep;

import com.hp.ifc.wf.AppEntity;

/**
 * Base of the entity classes of the repository entities (the class an
 * AppEntityInfo names): an AppEntity that the entity home creates by its
 * public no-argument constructor.
 */
public class Entity extends AppEntity
{
	public Entity()
	{
	}
}
