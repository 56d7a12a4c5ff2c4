package com.hp.itsm.configuration.cl;

import com.hp.idk.rep.Entity;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/**
 * The entity class of the component relations of the configuration items: a
 * parent CI and its component (child) CI. A unique CI has only unique
 * parents; a CI that is not unique has only components that are not unique.
 */
public class WFCiComponents extends Entity
{
	public static final String REVISION = "$Revision: 1 $";

	/** Component relation: its entity, the component (child) CI, the parent CI. */
	private static final long ENTITY = 801767433L, CHILD = 801767438L, PARENT = 801767440L;

	/** CI: the parents and components of a CI, its unique flag. */
	private static final long PARENTS = 801767442L, COMPONENTS = 801767444L, UNIQUE = 796000273L;

	private static final long CI_ENTITY = 796000260L;

	/** The CI is its own component, directly or through other components. */
	private static final long MSG_CIRCULAR = 281481364570170L;

	/** The chosen CIs do not all fit the CI. */
	private static final long MSG_NOT_ALLOWED = 281481364570171L;

	/** The number of CIs generated from a template that get the component. */
	private int amount = 1;

	/**
	 * Sets the number of CIs generated from the template CI of this relation
	 * that get the component too.
	 */
	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public int getAmount()
	{
		return amount;
	}

	/**
	 * Adds to the where the conditions of the components the CI may get:
	 * not the CI itself; only CIs that are not unique if the CI is not unique.
	 */
	public static void getWhereCiChild(AppWhere where, AppOID ciID, Boolean unique)
	{
		putNotSelf(where, ciID);
		if (!Boolean.TRUE.equals(unique))
			where.putValue(1, new AppCriterium(UNIQUE, Boolean.FALSE));
	}

	/**
	 * Adds to the where the conditions of the parents the CI may get: not the
	 * CI itself; only unique CIs if the CI is unique.
	 */
	public static void getWhereCiParent(AppWhere where, AppOID ciID, Boolean unique)
	{
		putNotSelf(where, ciID);
		if (Boolean.TRUE.equals(unique))
			where.putValue(1, new AppCriterium(UNIQUE, Boolean.TRUE));
	}

	private static void putNotSelf(AppWhere where, AppOID ciID)
	{
		if (ciID == null)
			return;
		AppCriterium notSelf = new AppCriterium(21L, ciID);
		notSelf.setNegator(true);
		where.putValue(1, notSelf);
	}

	/**
	 * Checks the CIs chosen as parents (attribute PARENTS) or components
	 * (COMPONENTS) of the CI: they fit the where and none makes the CI its own
	 * component.
	 *
	 * @return true if they may be related
	 */
	public static boolean checkParent(AppWhere where, AppOID ciID, IAppEntity ci, AppOID[] chosen, long attributeID)
	{
		AppEntityHome ciHome = ci.getSession().getEntityHome(CI_ENTITY);
		AppWhere fits = new AppWhere();
		fits.putValue(1, new AppCriterium(where));
		fits.putValue(1, new AppCriterium(21L, chosen));
		AppRecordset rs = ciHome.load(new AppAttributeSelection(21L), fits);
		if (rs == null || rs.getRecordCount() != chosen.length)
			throw AppMsg.create(MSG_NOT_ALLOWED);
		if (ciID == null)
			return true;
		AppEntityHome relations = ci.getSession().getEntityHome(ENTITY);
		for (int i = 0; i < chosen.length; i++)
		{
			// a new component may not be above the CI, a new parent not below it
			boolean circular = (attributeID == COMPONENTS) ? reaches(relations, ciID, chosen[i]) : reaches(relations, chosen[i], ciID);
			if (chosen[i].equals(ciID) || circular)
				throw AppMsg.create(MSG_CIRCULAR);
		}
		return true;
	}

	/**
	 * @return whether the CI lies below the top CI: it is a component of it,
	 *         directly or through other components
	 */
	private static boolean reaches(AppEntityHome relations, AppOID ciID, AppOID topID)
	{
		Vector seen = new Vector();
		Vector parents = new Vector();
		parents.addElement(ciID);
		while (!parents.isEmpty())
		{
			AppOID current = (AppOID) parents.remove(0);
			if (seen.contains(current))
				continue;
			seen.addElement(current);
			AppRecordset rs = relations.load(new AppAttributeSelection(PARENT), new AppWhere(CHILD, current));
			if (rs == null || rs.getRecordCount() == 0)
				continue;
			rs.moveFirst();
			while (!rs.getEOF())
			{
				Object parent = rs.getField(0).getValue();
				if (parent instanceof Number) // a reference is read as its number
					parent = new AppOID(((Number) parent).longValue());
				if (parent instanceof AppOID)
				{
					if (parent.equals(topID))
						return true;
					parents.addElement(parent);
				}
				rs.moveNext();
			}
		}
		return false;
	}
}
