package com.hp.itsm.configuration.cl;

import com.hp.idk.rep.Entity;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * The entity class of the configuration items (CIs). A CI saved with a
 * generation state (setState, the Generate CI wizard) is saved as the first
 * of the generated CIs; the others are saved as copies of it, each with its
 * own search code built from the pattern of the state, and with the
 * components of the CI whose relations are meant for that many CIs.
 */
public class WFConfiguration extends Entity
{
	public static final String REVISION = "$Revision: 1 $";

	/** CI: search code, functional id, components. */
	private static final long SEARCHCODE = 796000274L, FUNCTIONALID = 281480675000324L, COMPONENTS = 801767444L;

	/** Component relation: the component (child) CI. */
	private static final long CHILD = 801767438L;

	/** General setting: the search codes of the CIs are unique. */
	private static final long UNIQUE_SEARCHCODE = 281480808759306L;

	/** Another %e has the same %a. */
	private static final long MSG_NOT_UNIQUE = 71368L;

	/** Whether a saved CI must have a search code of its own. */
	private static boolean checkUniqueSearchCode = true;

	/** The CIs of the last generation of this client. */
	private static AppOID[] generated = new AppOID[0];

	/**
	 * Turns the check of unique search codes on or off (off while CIs are
	 * generated: the wizard has checked the codes).
	 */
	public static void setCheckUniqueSearchCode(boolean check)
	{
		checkUniqueSearchCode = check;
	}

	protected void beforeInsert()
	{
		super.beforeInsert();
		setFirstSearchCode();
		checkSearchCode();
	}

	protected void beforeUpdate()
	{
		super.beforeUpdate();
		setFirstSearchCode();
		checkSearchCode();
	}

	protected void afterInsert()
	{
		super.afterInsert();
		generate();
	}

	protected void afterUpdate()
	{
		super.afterUpdate();
		generate();
	}

	/**
	 * Gives the first CI of a generation its search code.
	 */
	private void setFirstSearchCode()
	{
		Object[] generation = getGeneration();
		if (generation != null)
			setValue(SEARCHCODE, getSearchCode(generation, 1, (String) generation[6]), false);
	}

	/**
	 * @return the CIs of the last generation of this client, the first one
	 *         first
	 */
	public static AppOID[] getGeneratedCIs()
	{
		return generated;
	}

	/**
	 * Saves the other CIs of a generation: copies of this one.
	 */
	private void generate()
	{
		Object[] generation = getGeneration();
		if (generation == null)
			return;
		setState(null);
		int amount = ((Integer) generation[0]).intValue();
		String templateCode = (String) generation[6];
		AppEntityHome home = getHome();
		AppOID[] ids = new AppOID[amount];
		ids[0] = getID();
		for (int number = 2; number <= amount; number++)
		{
			IAppEntity copy = home.openNew(getSelection());
			AppAttributeInfo[] attributes = getEntityInfo().getAttributes();
			for (int i = 0; i < attributes.length; i++)
			{
				AppOID id = attributes[i].getID();
				if (getSelection().contains(id) && attributes[i].getSystemType() != 372965378L && !attributes[i].isAggregation()
						&& !id.equals(getEntityInfo().getPrimaryKeyID()) && !id.equals(getEntityInfo().getLockseqID())
						&& id.longValue() != FUNCTIONALID)
					copy.setValue(id, getValue(id), false);
			}
			if (((Integer) generation[1]).intValue() == 10)
				copy.setValue(FUNCTIONALID, home.getNewFunctionalID(), false);
			copy.setValue(SEARCHCODE, getSearchCode(generation, number, templateCode, copy), false);
			copyComponents(copy, number);
			copy.saveEdit();
			ids[number - 1] = copy.getID();
		}
		generated = ids;
	}

	/**
	 * @return the generation state handed over by the wizard, with the search
	 *         code of the template added, or null if the CI is not generated
	 */
	private Object[] getGeneration()
	{
		if (!(getState() instanceof Object[]))
			return null;
		Object[] state = (Object[]) getState();
		if (state.length == 6)
		{
			Object[] generation = new Object[7];
			System.arraycopy(state, 0, generation, 0, 6);
			generation[6] = getValueAsString(SEARCHCODE);
			setState(generation);
			return generation;
		}
		return state;
	}

	private String getSearchCode(Object[] generation, int number, String templateCode)
	{
		return getSearchCode(generation, number, templateCode, this);
	}

	/**
	 * Builds the search code of a generated CI: a prefix, the search code of
	 * the template and a suffix (a constant, a sequence number of 1 to 9
	 * digits or the functional id of the CI).
	 *
	 * @param generation amount, suffix kind (0 constant, 1-9 digits, 10 id),
	 *            prefix, constant suffix, template code used, unique codes
	 * @param number the number of the CI in the generation, from 1
	 */
	private static String getSearchCode(Object[] generation, int number, String templateCode, IAppEntity ci)
	{
		int suffixState = ((Integer) generation[1]).intValue();
		StringBuffer code = new StringBuffer((String) generation[2]);
		if (((Boolean) generation[4]).booleanValue() && templateCode != null)
			code.append(templateCode);
		if (suffixState == 0)
			code.append((String) generation[3]);
		else if (suffixState <= 9)
		{
			String digits = String.valueOf(number);
			for (int i = digits.length(); i < suffixState; i++)
				code.append('0');
			code.append(digits);
		}
		else
		{
			Object id = ci.getValue(FUNCTIONALID);
			if (id == null)
			{
				id = ci.getHome().getNewFunctionalID();
				ci.setValue(FUNCTIONALID, id, false);
			}
			code.append(id);
		}
		return code.toString();
	}

	/**
	 * Gives the generated copy the components whose relations are meant for
	 * at least that many CIs.
	 */
	private void copyComponents(IAppEntity copy, int number)
	{
		IAppEntitySet components = getValueAsSet(COMPONENTS);
		if (components == null)
			return;
		IAppEntitySet copies = null;
		AppOID[] ids = components.getIdList();
		for (int i = 0; i < ids.length; i++)
		{
			IAppEntity relation = components.open(ids[i], false);
			if (relation instanceof WFCiComponents && ((WFCiComponents) relation).getAmount() < number)
				continue;
			if (copies == null)
				copies = copy.getValueAsSet(COMPONENTS, new AppAttributeSelection(CHILD));
			IAppEntity added = copies.addNew(copies.getAttributeSelection());
			added.setValue(CHILD, relation.getValue(CHILD), false);
			added.transferChanges();
		}
	}

	/**
	 * Refuses a search code that another CI has, when the general settings
	 * ask for unique search codes.
	 */
	private void checkSearchCode()
	{
		String code = getValueAsString(SEARCHCODE);
		if (!checkUniqueSearchCode || code == null || code.length() == 0 || !AppGeneralSettings.getValueAsBoolean(UNIQUE_SEARCHCODE))
			return;
		AppWhere where = new AppWhere(SEARCHCODE, code);
		if (getID() != null)
		{
			AppCriterium notSelf = new AppCriterium(21L, getID());
			notSelf.setNegator(true);
			where.putValue(1, notSelf);
		}
		if (getHome().load(new AppAttributeSelection(SEARCHCODE), where).getRecordCount() > 0)
			throw AppMsg.create(MSG_NOT_UNIQUE, getEntityInfo().getID(), new AppOID[] { new AppOID(SEARCHCODE) });
	}
}
