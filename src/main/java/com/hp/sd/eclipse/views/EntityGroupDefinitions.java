package com.hp.sd.eclipse.views;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparator;

import java.text.Collator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The groups of entities that the navigator and the shortcut bar offer. They
 * come from the object model of the repository: every entity a user works
 * with (not abstract, no code, no history line, not of the kernel module),
 * grouped under the caption of the entity it inherits from. Groups and
 * entities are in the order of their captions.
 */
public class EntityGroupDefinitions {

	private EntityGroupDefinitions() {
	}

	/**
	 * Returns the entity groups: each group caption maps to the entities of
	 * the group, an entity ID mapping to the name of the image to show for
	 * the entity, or null for the entity's own image.
	 * 
	 * @return the entity groups
	 */
	public static Map<String, Map<Long, String>> getEntityGroupDefinitions() {
		AppEntityInfo[] entities = AppObjectModel.getAllEntities();
		AppArrays.sort(entities, new IAppComparator() {
			public int compare(Object a, Object b) {
				return Collator.getInstance().compare(((AppEntityInfo) a).getText(), ((AppEntityInfo) b).getText());
			}
		});
		Map<String, Map<Long, String>> groups = new TreeMap<String, Map<Long, String>>(Collator.getInstance());
		for (AppEntityInfo ei : entities) {
			if (ei.isAbstract() || ei.isCode() || ei.isHistoryLine()
					|| ei.getModule().longValue() == AppEntityInfo.KERNEL_MODULE) {
				continue;
			}
			AppEntityInfo base = ei.getInheritedFromInfo();
			String group = (base != null) ? base.getText() : ei.getText();
			Map<Long, String> groupEntities = groups.get(group);
			if (groupEntities == null) {
				groupEntities = new LinkedHashMap<Long, String>();
				groups.put(group, groupEntities);
			}
			groupEntities.put(Long.valueOf(ei.getID().longValue()), null);
		}
		return groups;
	}
}
