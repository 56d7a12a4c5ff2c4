package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppCurrency;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDouble;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Composite;

/**
 * The page of the regional settings that updates all prices: every amount of
 * money of every item is multiplied by the factor, for instance when the
 * primary currency changes.
 */
public class UIUpdateAllPricesDialog implements IAppPropertyPage
{
	/** The title of the page and the label of the factor. */
	private static final long TITLE = 101960L, FACTOR = 281484014256141L;

	/** Update all prices? */
	private static final long CONFIRM = 281484014256142L;

	private AppNumberField factor;

	public void createPage(Composite parent)
	{
		factor = new AppNumberField(AppUIManager.getSession(), parent, 0);
		factor.setDataType(AppDataTypes.get(AppDouble.class));
		factor.setLabelText(FACTOR);
		init();
	}

	public void init()
	{
		factor.setValue(null);
	}

	/**
	 * Multiplies the prices by the factor, after the user confirmed it; no
	 * factor or the factor 1 changes nothing.
	 */
	public boolean apply()
	{
		Object value = factor.getValue();
		if (!(value instanceof Number) || ((Number) value).doubleValue() == 1.0)
			return true;
		try
		{
			if (AppMessageBox.showConfirm(getText(), CONFIRM, new Object[0]) != 3)
				return false;
			double times = ((Number) value).doubleValue();
			AppEntityInfo[] entities = AppObjectModel.getAllEntities();
			for (int i = 0; i < entities.length; i++)
			{
				AppAttributeInfo[] attributes = entities[i].getOwnAttributes();
				for (int j = 0; attributes != null && j < attributes.length; j++)
				{
					if (attributes[j].getTypeClass() == AppCurrency.class)
						updatePrices(entities[i], attributes[j].getID(), times);
				}
			}
			factor.setValue(null);
			return true;
		}
		catch (Throwable t)
		{
			AppMessageBox.showError(t);
		}
		return false;
	}

	private static void updatePrices(AppEntityInfo entity, AppOID price, double times)
	{
		AppCriterium notEmpty = new AppCriterium(price.longValue(), null);
		notEmpty.setNegator(true);
		AppWhere where = new AppWhere();
		where.putValue(1, notEmpty);
		IAppEntitySet items = AppUIManager.getSession().getEntityHome(entity.getID()).find(new AppAttributeSelection(price), where);
		AppOID[] ids = items.getIdList();
		for (int i = 0; i < ids.length; i++)
		{
			IAppEntity item = items.open(ids[i]);
			Object amount = item.getValue(price);
			if (!(amount instanceof Number))
				continue;
			item.beginEdit();
			item.setValue(price, new Double(((Number) amount).doubleValue() * times));
			item.saveEdit();
		}
	}

	public String getText()
	{
		return AppDictionary.getInstance().getLabelText(TITLE);
	}
}
