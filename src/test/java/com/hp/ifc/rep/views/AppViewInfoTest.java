/*
 * Builds a table view with a field, a sort key, a filter condition and a format condition, saves
 * it to a memory stream and loads it into a new view, then checks each part that came back. A
 * clone of the loaded view is then changed, and the loaded view must not change with it. A second
 * test starts the id factory as the log-on does and creates many views, checking that no id comes
 * back twice.
 */
package com.hp.ifc.rep.views;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppOID;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/* A view kept in the user's settings is read back as saved; a customizer's copy of a view changes nothing of the view */
class AppViewInfoTest {

	/**
	 * CALLER followed by NAME is the two-step path used for the sort key.
	 */
	static final AppOID CALL = new AppOID(563019801L), DESCRIPTION = new AppOID(556335107L), CALLER = new AppOID(100055L),
			NAME = new AppOID(100021L);

	@Test
	void aViewIsReadBackAsSavedAndACopyIsIndependent() throws CloneNotSupportedException {
		AppTableViewInfo view = (AppTableViewInfo) AppViews.create(AppViewTypeEnum.SP_TABLE, null, null);
		AppFieldInfo description = new AppFieldInfo(DESCRIPTION);
		description.setWidth(240);
		AppFieldInfo caller = new AppFieldInfo(new AppOID[] { CALLER, NAME });
		view.setFields(new AppFieldInfo[] { description });
		// The sort key uses the caller field, which is not among the view's fields, with sort
		// order -1.
		view.setSortKeys(new AppOrderInfo[] { new AppOrderInfo(caller, -1, 0) });
		view.setShowGroupByBox(false);
		view.setName("My calls");
		AppFilterInfo filter = new AppFilterInfo(CALL);
		filter.setConditionInfo(new AppConditionInfo[] { new AppConditionInfo(new AppOID[] { DESCRIPTION }, 0, new Object[] { "printer" }) });
		view.setFilterInfo(filter);
		AppFormatInfo format = new AppFormatInfo("Urgent", true, false);
		format.setFontBold(true);
		format.setColor(new AppColor(255, 0, 0));
		view.setFmtConditions(new AppFormatInfo[] { format });

		AppMemoryStream stream = new AppMemoryStream();
		view.save(stream);
		AppTableViewInfo loaded = new AppTableViewInfo();
		loaded.load(new AppMemoryStream(stream.toByteArray()));
		assertEquals(view.getID(), loaded.getID());
		assertEquals(9, loaded.getType());
		assertEquals("My calls", loaded.toString());
		assertFalse(loaded.getShowGroupByBox());
		assertEquals(0, loaded.getColumnIndexForAttribute(new AppOID[] { DESCRIPTION }));
		assertEquals(240, loaded.getFields()[0].getWidth());
		assertEquals(-1, loaded.getSortKeys()[0].getSortOrder());
		assertTrue(loaded.getSortKeys()[0].getFieldInfo().equalAttribute(new AppOID[] { CALLER, NAME }));
		assertEquals("printer", loaded.getFilterInfo().getConditionInfo()[0].getValue());
		assertTrue(loaded.getFmtConditions()[0].getFontBold());
		// 0xFF0000 packs red 255, green 0 and blue 0 into one int.
		assertEquals(0xFF0000, loaded.getFmtConditions()[0].getColor().getRGB());
		// the view needs the attributes of its fields and of its sort keys
		assertTrue(loaded.toAttributeSelection().indexOf(new AppOID[] { CALLER, NAME }) >= 0);

		// The clone's filter, format condition, field width and field array are changed below, and
		// the loaded view must keep its own values. So the clone must not share these nested
		// objects with the view it was copied from.
		AppTableViewInfo copy = (AppTableViewInfo) loaded.clone();
		copy.getFilterInfo().setConditionInfo(null);
		copy.getFmtConditions()[0].setFontBold(false);
		copy.getFields()[0].setWidth(0);
		copy.setFields(new AppFieldInfo[] { caller });
		assertEquals(1, loaded.getFilterInfo().getConditionInfo().length);
		assertTrue(loaded.getFmtConditions()[0].getFontBold());
		assertEquals(0, loaded.getColumnIndexForAttribute(new AppOID[] { DESCRIPTION }));
		assertEquals(240, loaded.getFields()[0].getWidth());
	}

	@Test
	void newViewsKeepGettingDistinctIdsAfterTheBlockOfTheLogOnIsUsedUp() {
		AppOIDFactory.initialize(1, 5); // as the log-on does with the server's high value
		Set<AppOID> ids = new HashSet<>();
		// 3 * 0x10000 is 196608 creations. HashSet.add returns false for an id already in the set,
		// and the message gives the index of that view.
		for (int i = 0; i < 3 * 0x10000; i++)
			assertTrue(ids.add(AppViews.create(AppViewTypeEnum.SP_TABLE, null, null).getID()), "view " + i);
	}
}
