package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AdminConsoleTreeBuilder {

	/**
	 * Items (label ids and view info class names) shown only to the System Administrator
	 */
	private static final List<String> ADMIN_ITEMS = new ArrayList<String>();
	/**
	 * Items (label ids and view info class names) shown only to the Auditor role
	 */
	private static final List<String> AUDITOR_ITEMS = new ArrayList<String>();

	static {
		ADMIN_ITEMS.add(String.valueOf(102L));
		ADMIN_ITEMS.add(String.valueOf(2720202755L));
		ADMIN_ITEMS.add(String.valueOf(416361L));
		ADMIN_ITEMS.add(String.valueOf(2873688069L));
		ADMIN_ITEMS.add(String.valueOf(415961L));
		ADMIN_ITEMS.add(String.valueOf(281481595191297L));
		ADMIN_ITEMS.add(String.valueOf(281481206431748L));
		ADMIN_ITEMS.add(String.valueOf(281478464602119L));
		ADMIN_ITEMS.add(String.valueOf(281483905008349L));
		ADMIN_ITEMS.add(String.valueOf(281483905008350L));
		ADMIN_ITEMS.add(String.valueOf(281483905008354L));
		ADMIN_ITEMS.add(String.valueOf(281484122915549L));
		ADMIN_ITEMS.add(String.valueOf(281478739984466L));
		ADMIN_ITEMS.add(String.valueOf(381184L));
		ADMIN_ITEMS.add(String.valueOf(281479359431141L));
		ADMIN_ITEMS.add(String.valueOf(204L));
		ADMIN_ITEMS.add(String.valueOf(281478465716315L));
		ADMIN_ITEMS.add(String.valueOf(102L));
		ADMIN_ITEMS.add(String.valueOf(281478530138201L));
		ADMIN_ITEMS.add(String.valueOf(4046520321L));
		ADMIN_ITEMS.add(String.valueOf(281481144696833L));
		ADMIN_ITEMS.add(String.valueOf(281481481158664L));
		ADMIN_ITEMS.add(String.valueOf(281481769713671L));
		// Template Settings
		ADMIN_ITEMS.add("com.hp.itsm.common.ui.sp.UISPTemplateSettingsViewInfo");
		// View Settings
		ADMIN_ITEMS.add("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo");
		// Copy Fields Settings
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UICopyFieldsViewInfo");
		// Custom fields
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UICustomFieldsTableViewInfo");
		// Calculated fields
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppCalculatedFieldsViewInfo");
		// Icons
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppIconsViewInfo");
		// Search
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppSearchViewInfo");
		// UIAuditPoliciesViewInfo - Audit policies
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UIAuditPoliciesViewInfo");
		// UIRequiredFieldsViewInfo - Required fields
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UIRequiredFieldsViewInfo");
		// AppSystemPanelViewInfo
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppSystemPanelViewInfo");
		// AppSPSystemPanelViewInfo
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppSPSystemPanelViewInfo");
	}

	static {
		// Auditor entity
		AUDITOR_ITEMS.add(String.valueOf(633318734364993L));
		// AppAuditConfigTreeViewInfo
		AUDITOR_ITEMS.add("com.hp.ifc.ui.cpl.AppAuditConfigTreeViewInfo");
		// AppSystemPanelViewInfo
		AUDITOR_ITEMS.add("com.hp.ifc.ui.cpl.AppSystemPanelViewInfo");
	}

	/**
	 * Builds Tree for Service Pages editor
	 */
	public static void buildServicePagesTree(Tree tree) {
		// Any failure, including a missing class in Class.forName, ends the whole branch here.
		// Nodes added before the failure stay in the tree, and the throwable is only logged.
		try {
			// Check is ITSM available on this system
			Class viewSettingsSP = Class.forName("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo");
			// Class.forName throws rather than returning null, so a missing class is handled by
			// the catch, and this flag is true whenever this line is reached.
			boolean categoryEnabled = (viewSettingsSP != null);

			// Only the Settings root with its first entity is shown to non-administrators; the
			// Templates, Views and Password roots require administrator rights.
			boolean isAdmin = AppUIManager.getSession().getRoleInfo().isSystemAdministrator();
			if (categoryEnabled) {
				/* Service pages > Settings root */
				AppTreeNode spSettings = addRootNode(tree, 639827970L);
				addNode(spSettings, AppObjectModel.getEntityInfo(281481481158664L));
				if (isAdmin) {
					addNode(spSettings, AppObjectModel.getEntityInfo(281481769713671L));

					/* Service pages > Templates root */
					AppTreeNode spTemplate = addRootNode(tree, 281478832259074L);
					// If this class is missing, the Views and Password roots are never added.
					Class templateSettingView = Class.forName("com.hp.itsm.common.ui.sp.UISPTemplateSettingsViewInfo");
					if (templateSettingView != null) {
						// This needs a public no-argument constructor. A failing constructor or a
						// failed cast also ends in the catch below.
						IAppViewInfo viewInfo = (IAppViewInfo) templateSettingView.newInstance();
						addNode(spTemplate, 281481384558595L, viewInfo, null);
					}

					/* Service pages > Views root */
					AppTreeNode spViews = addRootNode(tree, 281478832259073L);
					AppTreeNode viewSetting = addNode(spViews, 281481370468353L);
					// This invokes a static method with no arguments, so the receiver argument is
					// ignored. A null result fails at entityList.length and ends in the catch.
					long entityList[] = (long[]) viewSettingsSP.getMethod("getEntityListForSPViews", (Class[]) null).invoke(
							viewSettingsSP, (Object[]) null);
					AppEntityInfo entityInfo = null;
					for (int idx = 0; idx < entityList.length; idx++) {
						entityInfo = AppObjectModel.getEntityInfo(entityList[idx]);
						// Entities the role may not view get no node.
						if (AppUIManager.getSession().getRoleInfo().viewAllowed(entityInfo)) {
							AppDataViewSPViewInfo viewSetView = new AppDataViewSPViewInfo(
									281478530138201L, 281478530138208L, entityInfo.getID());
							addNode(viewSetting, entityInfo.getText(), viewSetView,
									AppUIManager.getImageProvider().getImage(entityInfo, 16),
									AppUIManager.getImageProvider().getImage(entityInfo, 32));
						}
					}
					if (viewSettingsSP != null) {
						IAppViewInfo viewInfo = (IAppViewInfo) viewSettingsSP.newInstance();
						addNode(spViews, 281481384558596L, viewInfo, null);
					}

					/* Service pages > Password root */
					addRootNode(tree, 281483750408197L, new AppSPSystemPanelViewInfo());
				}
			}
		}
		catch (Throwable t) {
			AppDebug.println(t);
		}
	}

	/**
	 * Builds Tree for Service Desk admin
	 */
	public static void buildServiceDeskTree(Tree tree) {
		// Fetched once and shared by the type, master, template and data loops below.
		AppEntityInfo[] entities = AppObjectModel.getAllEntities();
		boolean isAdmin = AppUIManager.getSession().getRoleInfo().isSystemAdministrator();

		AppEntityInfo[] ciChildren = null;
		AppTreeNode configuration = addRootNode(tree, 281482637017105L);

		addNode(configuration, AppObjectModel.getEntityInfo(281482637017104L));
		AppEntityInfo entryInfo = AppObjectModel.getEntityInfo(281482637017104L);
		if (entryInfo != null) {
			ciChildren = entryInfo.getChildren();
			for (int i = 0; i < ciChildren.length; i++) {
				addNode(configuration, ciChildren[i]);
			}
		}

		if (isAdmin) {
			// Root
			AppTreeNode console = addRootNode(tree, 281478631063553L);

			// Types
			AppTreeNode types = addNode(console, 2671706115L);
			AppTreeNode entityTypes = addNode(types, 2720268301L);
			AppTreeNode viewTypes = addNode(types, 2720071686L);
			AppTreeNode formTypes = addNode(types, 2874540038L);
			for (int i = 0; i < entities.length; i++) {
				AppEntityInfo entity = entities[i];
				if (viewAllowed(entity)) {
					// An entity is listed if it is authorizable, or if the user is the kernel
					// designer, or if it is abstract, has at least one data view, and is not used
					// in the designer, not detail-only and not code.
					if (entity.isAuthorizable() || AppRoleInfo.isKernelDesigner() ||
						(entity.isAbstract() && (AppUIManager.getDataViewManager().getViews(entity).length > 0) &&
								(!entity.isUsedInDesigner() && !entity.isOnlyDetail() &&
								!entity.isCode())) ) {
						// Each listed entity gets one node in each of the three type branches, so
						// the three branches hold the same entities in the same order.
						addNode(entityTypes, new FilteredView(2720202755L, 416189L,
								entity.getID().longValue()));
						addNode(viewTypes, new FilteredView(416361L, 416189L,
								entity.getID().longValue()));
						addNode(formTypes, new FilteredView(2873688069L, 416189L,
								entity.getID().longValue()));

					}
				}
			}

			addNode(console, AppObjectModel.getEntityInfo(415961L));

			// Masters
			AppTreeNode masters = addNode(console, 4025024521L);
			AppTreeNode masterViews = addNode(console, 281481308405948L);
			for (int i = 0; i < entities.length; i++) {
				AppEntityInfo entity = entities[i];
				// This uses the same master rule as createCodeTree, so the two master lists match.
				if (entity.isMaster() && AppUIManager.getSession().getRoleInfo().viewAllowed(entity)){
					addNode(masters, new FilteredView(281481595191297L, 0L, entity.getID().longValue()));
					addNode(masterViews, new FilteredView(281481206431748L, 0L, entity.getID().longValue()));
				}
			}

			addNode(console, AppObjectModel.getEntityInfo(281478464602119L));
		} // isAdmin

		// Console Configuration (Made visible to non Admin - Explicit check)
		final AppTreeNode consoleConfig =
			addRootNode(tree, 281478832259074L);
		if (isAdmin) {
			// Group
			final AppTreeNode group = addNode(consoleConfig, 281479426868606L);
			addNode(group, AppObjectModel.getEntityInfo(281478807028183L));
			addNode(group, AppObjectModel.getEntityInfo(281478807028206L));

			// Copy fields
			addNode(consoleConfig, 281480777629712L, new UICopyFieldsViewInfo(), null);

			// Custom fields
			addNode(consoleConfig, 1083310084L, new UICustomFieldsTableViewInfo(), null);

			// Calculated fields
			addNode(consoleConfig, 281484053250781L, new AppCalculatedFieldsViewInfo(), null);

			// Code classes customization
			addCustomCodeNode(consoleConfig);
			// Code
			final AppTreeNode codeClassesTreeNode = addNode(consoleConfig, 1000073L);
			// This may dispose master nodes that end up with no children.
			createCodeTree(codeClassesTreeNode);

			// Checklists
			final AppTreeNode classificationCheckListSettings = addNode(consoleConfig, 281483904942814L);
			addNode(classificationCheckListSettings,	AppObjectModel.getEntityInfo(281483905008349L));
			addNode(classificationCheckListSettings,	AppObjectModel.getEntityInfo(281483905008350L));
			addNode(classificationCheckListSettings,	AppObjectModel.getEntityInfo(281483905008354L));

			// Fields
			final AppTreeNode fieldSettings =
				addNode(consoleConfig, 4490985475L);
			addNode(fieldSettings,	AppObjectModel.getEntityInfo(281484122915549L));
			addNode(fieldSettings,	AppObjectModel.getEntityInfo(281478739984466L));
			addNode(fieldSettings,	AppObjectModel.getEntityInfo(381184L));

			addNode(consoleConfig, AppObjectModel.getEntityInfo(281479359431141L));
		}//isAdmin

		// Templates
		final AppTreeNode templateSettings =
			addNode(consoleConfig, 81705L);
		// The Templates node is added for every role. An entry needs view, insert and
		// create-template rights on the entity. Non-administrators see only master entities.
		for (int i = 0; i < entities.length; i++) {
			AppEntityInfo entity = entities[i];
			if (viewAllowed(entity) && AppUIManager.getSession().getEntityHome(entity.getID()).insertAllowed() &&
					AppUIManager.getSession().getEntityHome(entity.getID()).createTemplatesAllowed()) {
				if (isAdmin || entity.isMaster()) {
					if (AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(entity)) {
						addNode(templateSettings, new FilteredView(81687L,
												   81692L,
												   entity.getID().longValue()));
					}
				}
			}
		}

		if (isAdmin) {
			final AppTreeNode consoleData =
				addRootNode(tree, 281478832259073L);
			// Languages
			addLanguageNodes(addNode(consoleData, 281478465716318L));
			final AppTreeNode data = addNode(consoleData, 102160L);
			AppTreeNode dataCode = addNode(data, 1000073L);
			final AppTreeNode codeClassesTreeNode = addNode(consoleData, 1000052L);
			AppTreeNode viewsCode = addNode(codeClassesTreeNode, 1000073L);
			for (int i = 0; i < entities.length; i++) {
				AppEntityInfo entity = entities[i];
				String entityName = entity.getName();
				boolean allowed = viewAllowed(entity);
				// entities used in the designer are shown only to the kernel designer
				final boolean designerVisible = !entity.isUsedInDesigner() || AppRoleInfo.isKernelDesigner();
				if (allowed && designerVisible) {
					// These two entities are listed even when they are abstract or have a custom
					// form.
					final boolean isException =
						"PriorityDurationSetting".equals(entityName) ||
						"ServiceEventRelationEntry".equals(entityName);
					final boolean isAbstract = entity.isAbstract();
					final boolean hasCustomForm = AppDataFormManager.getCustomFormClass(entity) != null;
					final boolean isApplicationDesigner = AppRoleInfo.isApplicationDesigner();
					if ((!isAbstract && !hasCustomForm) ||
						isApplicationDesigner || isException) {
						// Code entities go under the code subnode, all others directly under the
						// data node.
						addNode(entity.isCode() ? dataCode : data,
								new FilteredView(208L,
								2083L,
								entity.getID().longValue()));
					}
				}
				// These three entities bypass designerVisible in the view list below, but they
				// still need the view right.
				final boolean isAuditor =
						entity.getID().longValue() == 633318787317840L
						|| entity.getID().longValue() == 633318787645520L
						|| entity.getID().longValue() == 633318734364993L;
				if (allowed && (designerVisible || isAuditor)) {
					AppTreeNode tnode = entity.isCode() ? viewsCode : codeClassesTreeNode;
					AppDataViewViewInfo dwv =
						new AppDataViewViewInfo(
							281478530138201L,
							281478530138208L, entity.getID());
					addNode(tnode, entity.getText(), dwv,
						AppUIManager.getImageProvider().getImage(entity, 16),
						AppUIManager.getImageProvider().getImage(entity, 32));
				}
			}
			// Icons
			addNode(consoleData, 281479176585217L, new AppIconsViewInfo(), null);

			// Search
			addNode(consoleData, 281479176585220L, new AppSearchViewInfo(), null);
		} // isAdmin

		// The auditing root and its two tables are shown to every role.
		AppTreeNode auditing = addRootNode(tree, 281479174160385L);
		AppTreeNode audTables = addNode(auditing, 639827970L);
		addNode(audTables, AppObjectModel.getEntityInfo(281481481158663L));
		addNode(audTables, AppObjectModel.getEntityInfo(202L));
		if (isAdmin) {
			AppTreeNode audPolicies = addNode(auditing, 596181004L);
			addNode(audPolicies, 3983933465L, new UIAuditPoliciesViewInfo(), null);
			addNode(audPolicies, AppObjectModel.getEntityInfo(4046520321L));
			addNode(audPolicies, AppObjectModel.getEntityInfo(281481144696833L));
			AppTreeNode souCfg = addNode(auditing, 281479174160387L);
			addNode(souCfg, 555679767L, new UIRequiredFieldsViewInfo(), null);
		}

		//Auditor roles
		if (AppUIManager.getSession().getRoleInfo().isAuditor()) {
			AppTreeNode auditorConsole = addNode(auditing, 633318749110350L);
			addNode(auditorConsole, 633318749110353L, new AppAuditConfigTreeViewInfo(), null);
			addNode(auditorConsole,	AppObjectModel.getEntityInfo(633318734364993L));
		}//Auditor role

		// System panel for administrators and auditors
		if (isAdmin || AppUIManager.getSession().getRoleInfo().isAuditor()) {
			addRootNode(tree, 281478832259075L, new AppSystemPanelViewInfo());
		}
	}

	/**
	 * Add language nodes in a tree: one node per child entity of the translations entity,
	 * each with a sub node per language.
	 * @param parentNode A node to add other nodes to
	 */
	private static void addLanguageNodes(AppTreeNode parentNode) {
		// All rows are read with an empty where clause, and each row gives one language caption
		// and one integer language ID.
		AppEntityInfo einfo = AppObjectModel.getEntityInfo(new AppOID(204L));
		AppEntityHome eh = AppUIManager.getSession().getEntityHome(einfo.getID());
		AppAttributeSelection atts = new AppAttributeSelection();
		atts.putValue(2042L); // caption
		atts.putValue(2044L); // id
		IAppEntitySet entset = eh.find(atts, new AppWhere());
		AppOID[] ids = entset.getIdList();
		String[] captions = new String[ids.length];
		int[] langids = new int[ids.length];
		AppWhere[] wheres = new AppWhere[ids.length];
		for (int i = 0; i < ids.length; i++) {
			captions[i] = entset.getAttributeValue(ids[i], 2042L).toString();
			// The language ID attribute must hold an Integer; any other type makes this cast
			// throw.
			langids[i] = ((Integer) entset.getAttributeValue(ids[i], 2044L)).intValue();
			wheres[i] = new AppWhere();
			AppCriterium criterium = new AppCriterium();
			// One where clause is built per language, and the same object is shared by that
			// language's node under every child entity.
			criterium.putValue(281478465716321L, new Integer(langids[i]));
			wheres[i].putValue(1, criterium);
		}

		AppEntityInfo clei = AppObjectModel.getEntityInfo(new AppOID(281478465716315L));
		AppEntityInfo[] childEntities = clei.getChildren();

		for (int i=0; i<childEntities.length; i++) {
			AppEntityInfo ei = childEntities[i];
			Image image16 = AppUIManager.getImageProvider().getImage(ei, 16);
			Image image32 = AppUIManager.getImageProvider().getImage(ei, 32);
			AppTreeNode langnode = addNode(parentNode, ei.getText(), image16, image32);
			// Nodes are made per child entity and per language. For example, three child entities
			// and four languages give twelve leaf nodes. An entity the role may not view keeps its
			// parent node but gets no language leaves.
			for (int n = 0; n < captions.length; n++) {
				// add a node for each language where the entity is bound to localized strings in this language
				addNode(langnode, captions[n], ei.getID().longValue(), wheres[n]);
			}
		}
	}

	/**
	 * Create the code classes tree
	 */
	private static void createCodeTree(AppTreeNode codeClassesTreeNode) {
		// retrieve all entities
		AppEntityInfo[] entities = AppObjectModel.getAllEntities();
		//	the list of master entities
		Map<AppOID, AppTreeNode> masters = new HashMap<AppOID, AppTreeNode>();

		// The masters are collected before the second loop so that code entities can find their
		// parent nodes. Lookups with freshly built AppOID keys depend on AppOID comparing by
		// value.
		for (int i = 0; i < entities.length; i++) {
			AppEntityInfo entity = entities[i];
			if (entity.isMaster() && AppUIManager.getSession().getRoleInfo().viewAllowed(entity)) {
				Image image16 = AppUIManager.getImageProvider().getImage(entity, 16);
				Image image32 = AppUIManager.getImageProvider().getImage(entity, 32);
				AppTreeNode treeNode = addNode(codeClassesTreeNode, entity.getText(), image16, image32);
				masters.put(entity.getID(), treeNode);
			}
		}
		// Added after all masters, so the default node comes after them among the children.
		AppTreeNode technological = addNode(codeClassesTreeNode, 244514824L);
		addNode(technological, 281478485114974L,
			new AppSortedTableViewInfo(AppObjectModel.getEntityInfo(new AppOID(281478485114971L))), null);


		for (int i = 0; i < entities.length; i++) {
			AppEntityInfo entity = entities[i];
			// Abstract and detail-only entities never appear in the code tree, whatever the tests
			// below decide.
			if (entity.isShowInCodeScreen() && !entity.isAbstract() && !entity.isOnlyDetail()) {
				boolean exclude = true;

					// This inclusion test matches the admin-only code rule in
					// viewAllowed(IAppViewInfo), so keep the two in step. An entity passes if it
					// is not custom, is an activated custom entity, is neither inherited from the
					// given type nor custom code, or has one of the listed IDs.
					if  (!entity.isCustomEntity() || 
							(entity.isCustomEntityActivate()||
								(!entity.isInheritedFrom(AppOIDPool.getOID(2918711384L))) && !entity.isCustomCode())
								|| (entity.getID().equals(633318698189797L))
								|| (entity.getID().equals(625803273L))
								|| (entity.getID().equals(76990L))
								|| (entity.getID().equals(923336711L))
								|| (entity.getID().equals(889389215L))
								|| (entity.getID().equals(887947265L))
								|| (entity.getID().equals(281479039025312L))
								|| (entity.getID().equals(281478244794379L))
									|| (entity.getID().equals(281478818103408L))
										|| (entity.getID().equals(281478593839115L))
							)
						exclude = false;

				if (!exclude ) {
					// check the entity's relationships
					AppEntityInfo[] links = entity.getUsedBy();
					AppTreeNode treeNode = null;
					boolean random = false;
					long entityId = entity.getID().longValue();
					// These four entities have fixed places that override the relationship search.
					// If the named master was not put in the map, treeNode stays null and the
					// entity is left out, because the technological fallback below applies only to
					// the relationship branch.
					if( entityId == 427236L) {
						treeNode = masters.get( new AppOID(563019801L ) );
					}
					else if( entityId == 427239L ) {
						treeNode = masters.get( new AppOID(743309320L ) );
					}
					else if( entityId == 281478448218157L ) {
						treeNode = masters.get( new AppOID(281478453133419L ) );
					}
					else if( entityId == 76759L ) {
						treeNode = masters.get( new AppOID(555155488L ) );
					}
					else if( entityId == 2662137862L ) {
						treeNode = technological;
					}
					else if( links == null || links.length == 0 ) {
						// no relationships - put on the default node
						treeNode = technological;
					} else {
						// First-level search. The first shown master among the users sets
						// treeNode, and any later match sets random instead. An abstract user sets
						// treeNode to technological, and that also counts as an earlier match. For
						// example, users [A, B] that are both shown masters end on technological,
						// while [A, C] with C neither master nor abstract ends under A.
						for (int j = 0; j < links.length; j++)
						{
							AppEntityInfo link = links[j];
							if( link.isAbstract() ) {
								// default node
								treeNode = technological;
							} else {
								// find the node of the master entity I'm related to
								if( masters.get( link.getID() ) != null ) {
									// A master that appears twice among the users also counts as
									// two matches.
									if(random == false && treeNode != null) {
										random = true;
									} else {
										treeNode = masters.get( link.getID() );
									}
								}
							}
						}
						// if found more than one parent - put on the default node
						if( random ) {
							treeNode = technological;
						}
						// if no parent has been found, check the parents' relationships
						if( treeNode == null ) {
							random = false;
							for (int j = 0; j < links.length; j++)
							{
								AppEntityInfo link = links[j];
								AppEntityInfo[] links2 = link.getUsedBy();
								if( links2 != null)
								{
									for (int k = 0; k < links2.length; k++)
									{
										AppEntityInfo link2 = links2[k];
										// find the node of the master entity 2nd level away
										if( masters.get( link2.getID() ) != null )
										{
											if(random == false && treeNode != null)
											{
												random = true;
											} else
											{
												treeNode = masters.get(link2.getID());
											}
										}
									}
								}
							}
							if( random )
							{
								// if more that one 2nd level parent found - put on the default node
								treeNode = technological;
							}
						}
						// When neither level finds a master, the entity goes under the default
						// node.
						if( treeNode == null) {
							// finally - put on the default node
							treeNode = technological;
						}
					}
					// Null only when a pinned master above was missing from the map.
					if( treeNode != null) {
						addNode(treeNode, entity);
					}
				}
			}
		}

		//remove empty nodes
		for(AppTreeNode node : masters.values()) {
			if (node.getTreeItem().getItemCount() == 0) {
				TreeItem parent = node.getTreeItem().getParentItem();
				int index = parent.indexOf(node.getTreeItem());
				parent.clear(index, true);
				node.getTreeItem().dispose();
			}
		}
	}

	
	
	/**
	 * Builds the audit view administration tree
	 * @param tree where add nodes
	 */
	public static void getAuditViewAdminTree( Tree tree) {

		Image image = AppUIManager.getImageProvider().getImage("ConsoleConfiguration", 16);//$NON-NLS-1$
		
		// The root caption is the product name rather than a label.
		AppTreeNode node = new AppTreeNode(tree,null, AppSystem.getVersionInfo().getProductName(),image,null);
		AppTreeNode console = addAuditNode(node,null, AppUIManager.getLabelProvider().getLabelText(281478631063553L),
				getIconForLabel(281478631063553L));

		// Types
		AppTreeNode types = addAuditNode( console, null, AppUIManager.getLabelProvider().getLabelText(2671706115L),
				getIconForLabel(2671706115L)); 
		addAuditNode( types, new AppOID(2720202755L),
				AppUIManager.getLabelProvider().getLabelText(2720268301L), null);
		addAuditNode( types, new AppOID(416361L),
				AppUIManager.getLabelProvider().getLabelText(2720071686L), null);

		addAuditNode( console, new AppOID(415961L), null, null);

		// Masters
		addAuditNode( console, new AppOID(281481595191297L),
				AppUIManager.getLabelProvider().getLabelText(4025024521L), null);
		addAuditNode( console, new AppOID(281481206431748L),
				AppUIManager.getLabelProvider().getLabelText(281481308405948L), null);

		final AppTreeNode consoleConfig =
			addAuditNode( node,null, AppUIManager.getLabelProvider().getLabelText(281478832259074L),
					getIconForLabel(281478832259074L));

		// Group
		AppTreeNode group = addAuditNode( consoleConfig,null, AppUIManager.getLabelProvider().getLabelText(281479426868606L),
				getIconForLabel(281479426868606L));
		addAuditNode( group, new AppOID(281478807028206L), null, null);
		addAuditNode( group, new AppOID(281478807028183L), null, null);

		// Calculated fields
		addAuditNode(consoleConfig,AppAudit.CalculatedFieldSetting,
			AppUIManager.getLabelProvider().getLabelText(281484053250781L),
			null); 
	
		// Checklists
		AppTreeNode classificationCheckListSettings = addAuditNode( consoleConfig,null, AppUIManager.getLabelProvider().getLabelText(281483904942814L),
				getIconForLabel(281483904942814L));
		
		addAuditNode(classificationCheckListSettings	,AppAudit.ClassificationChecklistSetting,
			AppUIManager.getLabelText(281483905008355L)
                , null);
		addAuditNode(classificationCheckListSettings	, AppAudit.GeneralChecklistSetting,
				AppUIManager.getLabelProvider().getLabelText(281483904942818L),
				null);
		
		addAuditNode(classificationCheckListSettings	, AppAudit.ServiceChecklistSetting,
				AppUIManager.getLabelProvider().getLabelText(281483905008351L),
			null);
		
		// Code classes customization
		addAuditNode(consoleConfig,new AppOID(633318814646814L),AppUIManager.getLabelProvider().getLabelText(633318814646814L), null); 

		// Code
		addAuditNode(consoleConfig,AppAudit.CodeSetting,
			AppUIManager.getLabelProvider().getLabelText(1000073L),
                        null); 

		// Copy fields
		addAuditNode(consoleConfig, AppAudit.CopyFieldSetting,
				AppUIManager.getLabelProvider().getLabelText(281480777629712L), 
								null);

		// Custom fields
		addAuditNode(consoleConfig,AppAudit.CustomFieldSetting,
			AppUIManager.getLabelProvider().getLabelText(1083310084L),
			null); 
		
		// Fields
		AppTreeNode fieldSettings =
			addAuditNode( consoleConfig,null, AppUIManager.getLabelProvider().getLabelText(4490985475L),
					getIconForLabel(4490985475L));
		addAuditNode( fieldSettings, new AppOID(281478739984466L), null, null);
		addAuditNode( fieldSettings, new AppOID(281484122915549L), null, null);
		addAuditNode( fieldSettings, new AppOID(381184L), null, null);

		// Templates
		addAuditNode(consoleConfig,new AppOID(81687L),
			AppUIManager.getLabelProvider().getLabelText(81705L),null); 

		addAuditNode(consoleConfig, new AppOID(281479359431141L), null, null);

		// Data Management
		AppTreeNode dataManagement = addAuditNode(node,null, AppUIManager.getLabelProvider().getLabelText(281478832259073L),
				getIconForLabel(281478832259073L));

		addAuditNode(dataManagement, new AppOID(208L),
				AppUIManager.getLabelProvider().getLabelText(102160L), null);

		// Icons
		addAuditNode(dataManagement, AppAudit.IconSetting
			,    AppUIManager.getLabelProvider().getLabelText(281479176585217L)
			, null);

		// Languages
		AppTreeNode languageref = addAuditNode( dataManagement,null, AppUIManager.getLabelProvider().getLabelText(281478465716318L),
				null);
		AppEntityInfo ei = AppObjectModel.getEntityInfo( new AppOID( 281478465716315L));
		AppEntityInfo[] layouts = ei.getChildren();
		// One node per child of the same translations entity used by addLanguageNodes, but without
		// the per-language split.
		for( int i=0; i<layouts.length; i++) {
			ei = layouts[i];
			addAuditNode(languageref, ei.getID(), null, null);
		}

		// Search
		addAuditNode(dataManagement, AppAudit.SearchSetting,
			AppUIManager.getLabelProvider().getLabelText(281479176585220L ),null);

		// Shortcut bar
		addAuditNode(dataManagement, AppAudit.ShortcutBarSetting,
			AppUIManager.getLabelProvider().getLabelText(4787208205L ),null);

		addAuditNode(dataManagement, new AppOID(281478530138201L),
			AppUIManager.getLabelText(1000052L), null);

		AppTreeNode auditing = addAuditNode( node,null, AppUIManager.getLabelProvider().getLabelText(281479174160385L),
				getIconForLabel(281479174160385L));
		AppTreeNode audTables = addAuditNode( auditing, null,
				AppUIManager.getLabelProvider().getLabelText(639827970L),
				getIconForLabel(639827970L));
		addAuditNode( audTables, new AppOID(281481481158663L), null, null);
		addAuditNode( audTables, new AppOID(202L), null, null);


		AppTreeNode audPolicies = addAuditNode( auditing, null,
				AppUIManager.getLabelProvider().getLabelText(596181004L),
				getIconForLabel(596181004L));
		addAuditNode( audPolicies, new AppOID(1053032449L), null, null);
		addAuditNode( audPolicies, new AppOID(4046520321L), null, null);
		
		//Required fields
		AppTreeNode requiredFields = addAuditNode( auditing, null,
			AppUIManager.getLabelProvider().getLabelText(281479174160387L),
			getIconForLabel(281479174160387L));
		addAuditNode( requiredFields, new AppOID(281481099018241L), AppUIManager.getLabelText(555679767L), null);


		//System
		AppTreeNode regionalConfig = addAuditNode( node,null, AppUIManager.getLabelProvider().getLabelText(281478832259075L),
				getIconForLabel(281478832259075L));
		addAuditNode(regionalConfig, AppAudit.GeneralSettingsSetting
				,    AppUIManager.getLabelProvider().getLabelText(155817L)
				,    AppUIManager.getImageProvider().getImage("General", 16)); //$NON-NLS-1$
		addAuditNode(regionalConfig, new AppOID(281480198029313L), null, null);
		
		addAuditNode(regionalConfig, AppAudit.RegionalSettingsSetting
				,    AppUIManager.getLabelProvider().getLabelText(1000117L)
				,    AppUIManager.getImageProvider().getImage("RegionConfiguration", 16)); //$NON-NLS-1$

		addAuditNode(regionalConfig, AppAudit.AttachmentSettingsSetting
				,    AppUIManager.getLabelProvider().getLabelText(281479345733635L)
				,    AppUIManager.getImageProvider().getImage("AttachConfiguration", 16)); //$NON-NLS-1$

		addAuditNode(regionalConfig, AppAudit.SDPasswordSettingsSetting
				,    AppUIManager.getLabelProvider().getLabelText(281483750408194L)
				,    AppUIManager.getImageProvider().getImage("PasswordConfiguration", 16)); //$NON-NLS-1$

		addAuditNode(regionalConfig, AppAudit.AcesSettingsSetting
				,    AppUIManager.getLabelProvider().getLabelText(281479476020624L)
				,    AppUIManager.getImageProvider().getImage("ExportSettingsGroup", 16)); //$NON-NLS-1$

                //cartridges
                IAppCartridge[] cartridges = AppCartridgeManager.getAllCartridges();
                // Cartridges without extensions are skipped. Each extension's label ID doubles as
                // its node key.
                for( int i=0; i<cartridges.length; i++) {
                    AppExtenderInfo[] extensions = cartridges[i].getExtensions();
                    if( extensions == null) continue;
                    for( int j=0; j<extensions.length; j++) {
                        addAuditNode(
                            regionalConfig,
                            new AppOID( extensions[j].getLabelID()),
                            extensions[j].getText(),
                            AppUIManager.getImageProvider().getImage( extensions[j].getIconName(), 16)
                        );
                    }
                }
                
                AppTreeNode audDelete = new AppTreeNode(tree,null, AppSystem.getVersionInfo().getProductName()+" - deletion", //$NON-NLS-1$
                        image,null);
                
                
                addAuditNode( audDelete, new AppOID(555155499L), AppUIManager.getLabelProvider().getLabelText(633318770868303L), null);
                addAuditNode( audDelete, AppAudit.ItemsDeletionSetting, AppUIManager.getLabelProvider().getLabelText(70821L), null);

                
                Image pagesIcon = AppUIManager.getImageProvider().getImage("WebApiApplication", 16);
                // The Service Pages root is created before the class check, so it is still there,
                // empty, when the class is missing.
                AppTreeNode servicePages = new AppTreeNode(tree, null, AppUIManager.getCaptionText(281481355985084L, false), pagesIcon, null);
		try {
			// Class.forName throws when the class is missing, and the catch below handles that
			// case.
			if (null != Class.forName("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo")) {
				//Service pages > Settings root
				AppTreeNode spSettings = addAuditNode(servicePages, null, AppUIManager.getLabelText(639827970L), getIconForLabel(639827970L));
				addAuditNode(spSettings, new AppOID(281481481158664L), null, null);
				addAuditNode(spSettings, AppAudit.SPMailSettingsSetting,	null, null);

				//Service pages > Templates root
				AppTreeNode spTemplate = addAuditNode(servicePages, null, AppUIManager.getLabelText(281478832259074L), getIconForLabel(281478832259074L));
				addAuditNode(spTemplate, AppAudit.SPTemplateSetting	, AppUIManager.getLabelText(281481384558595L), getIconForLabel(281481384558595L));

				//Service pages > Views root
				AppTreeNode spViews = addAuditNode(servicePages, null, AppUIManager.getLabelText(281478832259073L), getIconForLabel(281478832259073L));
				addAuditNode(spViews, AppAudit.SPViewSetting, AppUIManager.getLabelText(281481370468353L), getIconForLabel(281481370468353L));
				addAuditNode(spViews, AppAudit.SPViewSettingsSetting, AppUIManager.getLabelText(281481384558596L), getIconForLabel(281481384558596L));

				//Service pages > Password root
				AppTreeNode spPassword = addAuditNode(servicePages, null, AppUIManager.getLabelText(281483750408197L), getIconForLabel(281483750408197L));
				addAuditNode(spPassword, AppAudit.SPPasswordSetting, AppUIManager.getLabelText( 281483750408194L)
														, AppUIManager.getImageProvider().getImage("PasswordConfiguration", 16));
			}
		} catch (ClassNotFoundException ex) {
			// do nothing, this expected behavior
		}
	}

	/**
	 * Create a node that is a top of a branch in the tree
	 * @param parentItem where to add the new node
	 * @param caption caption of the new node
	 * @return the new node
	 */
	private static AppTreeNode addNode(AppTreeNode parentItem, String caption) {
		AppTreeNode item = new AppTreeNode(parentItem, null, caption, null, null);
		return item;
	}

	/**
	 * Create a node that is a top of a branch in the tree
	 * @param parentItem where to add the new node
	 * @param caption caption of the new node
	 * @param small small image
	 * @param large large image
	 * @return the new node
	 */
	private static AppTreeNode addNode(AppTreeNode parentItem, String caption, Image small, Image large) {
		AppTreeNode item = new AppTreeNode(parentItem, null, caption, small, large, null);
		return item;
	}

	/**
	 * Create a top level node in the tree
	 * @param parent where to add the new node
	 * @param caption caption of the new node
	 * @param image small image
	 * @param viewInfo view info
	 * @return the new node
	 */
	private static AppTreeNode addRootNode(Tree parent, String caption, Image image,
			IAppViewInfo viewInfo) {
		AppTreeNode item = new AppTreeNode(parent, viewInfo, caption, image, null);
		return item;
	}

	/**
	 * Create a top level node in the tree
	 * @param parent where to add the new node
	 * @param captionId caption ID of the new node
	 * @param viewInfo view info
	 * @return the new node
	 */
	private static AppTreeNode addRootNode(Tree parent, long captionId, IAppViewInfo viewInfo) {
		String caption = AppUIManager.getLabelProvider().getLabelText(captionId);
		return addRootNode(parent, caption, getIconForLabel(captionId, 16), viewInfo);
	}

	/**
	 * Create a top level node in the tree
	 * @param parent where to add the new node
	 * @param captionId caption ID of the new node
	 * @return the new node
	 */
	private static AppTreeNode addRootNode(Tree parent, long captionId) {
		return addRootNode(parent, captionId, null);
	}

	/**
	 * Create a node that is a top of a branch in the tree
	 * @param parentItem where to add the new node
	 * @param labelId caption id of the new node
	 * @return the new node
	 */
	private static AppTreeNode addNode(AppTreeNode parentItem, long labelId) {
		String caption = AppUIManager.getLabelProvider().getLabelText(labelId);
		return addNode( parentItem, caption, getIconForLabel(labelId, 16), getIconForLabel(labelId, 32));
	}
        
    private static void addCustomCodeNode(AppTreeNode parentNode){
        IAppViewInfo viewInfo = AppUIManager.getDataViewManager().getActiveView(AppOIDPool.getOID(633318814646814L));
        AppTreeNode item = addNode(parentNode, 633318814646814L, viewInfo, null);
        // The OID stored as data is what isCustomCodeNode looks for.
        item.setData(new AppOID(633318814646814L));
    }

	/**
	 * Create a node in the audit tree
	 * @param parent where to add the new node
	 * @param oid key of the new node
	 * @param caption caption of the new node, the entity text if null
	 * @param image image of the new node, a default icon if null
	 * @return the new node, or null if there is no parent
	 */
	private static AppTreeNode addAuditNode(AppTreeNode parent, AppOID oid, String caption, Image image) {
		// A null parent yields null, so children of a failed node are skipped without an
		// exception.
		if (parent != null) {
			AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(oid);
			AppTreeNode item;
			if (entityInfo != null) {
				String text = (caption == null) ? entityInfo.getText() : caption;
				Image icon = (image == null)
						? AppUIManager.getImageProvider().getImage(entityInfo.getIconName(), 16) : image;
				item = new AppTreeNode(parent, oid, text, icon, null);
			} else {
				// Icon fallback order is the given image, then the label icon for the OID, then
				// the application icon.
				if (image == null) {
					if (oid != null) {
						image = getIconForLabel(oid.longValue(), 16);
					}
					if (image == null) {
						image = AppUIManager.getImageProvider().getImage(AppVersionInfo.getApplAcronym(), 16);
					}
				}
				// The caption may be null here, because only entity nodes can fall back to entity
				// text.
				item = new AppTreeNode(parent, oid, caption, image, null);
			}
			return item;
		}
		return null;
	}

    private static boolean isCustomCodeNode(AppTreeNode node){
        Object key = node.getKey();
        Object data = node.getData();
        // This matches only the node made by addCustomCodeNode, which has view info as its key and
        // this OID as its data.
        if(key instanceof IAppViewInfo && data instanceof AppOID){
            if(data.equals(AppOIDPool.getOID(633318814646814L)))
                return true;
        }
        return false;
    }

	/**
	 * Create a node that is a top of a branch in the tree
	 * @param parentItem where to add the new node
	 * @param labelId caption id of the new node
	 * @param viewInfo optional view info for the new node
	 * @param image small image, the label icon if null
	 * @return the new node
	 */
	private static AppTreeNode addNode(AppTreeNode parentItem, long labelId, IAppViewInfo viewInfo, Image image) {
		String caption = AppUIManager.getLabelProvider().getLabelText(labelId);
		// The caption's label icon is used when no image is given; the large image is always the
		// label icon.
		if (image == null)
			image = getIconForLabel(labelId, 16);
		return addNode( parentItem, caption, viewInfo, image,
				getIconForLabel(labelId, 32));
	}

	/**
	 * Create a node that is a top of a branch in the tree
	 * @param parentItem where to add the new node
	 * @param caption caption of the new node
	 * @param viewInfo optional view info for the new node
	 * @return the new node
	 */
	private static AppTreeNode addNode(AppTreeNode parentItem, String caption, IAppViewInfo viewInfo,
			Image smallImage, Image bigImage) {
		AppTreeNode item = new AppTreeNode(parentItem, viewInfo, caption, smallImage, bigImage, null);
		return item;
	}

	/**
	 * Create a node representing an entity in the tree
	 * @param parent where to add the new node
	 * @param caption caption of the new node
	 * @param entityId entity it represents
	 * @param whereClause where clause that applies to the associated view
	 * @return the new node, or null if the entity may not be viewed
	 */
	private static AppTreeNode addNode(AppTreeNode parent, String caption, long entityId,
			AppWhere whereClause) {
		AppEntityInfo entityInfo = AppObjectModel.getEntityInfo( new AppOID(entityId));
		// Returns null and adds nothing when the role may not view the entity.
		if (viewAllowed(entityInfo)) { 
			Image small = AppUIManager.getImageProvider().getImage(entityInfo, 16);
			Image big = AppUIManager.getImageProvider().getImage(entityInfo, 32);
			AppTreeNode treeNode = new AppTreeNode(parent, entityInfo, caption, small, big, whereClause);
			return treeNode;
		}
		return null;
	}

	/**
	 * Create a node representing an entity in the tree
	 * @param parent where to add the new node
	 * @param entity entity it represents
	 * @return the new node, or null if the entity may not be viewed
	 */
	private static AppTreeNode addNode(AppTreeNode parent, AppEntityInfo entity) {
		AppTreeNode node = null;
		node = addNode(parent, entity.getText(), entity.getID().longValue(), null);
		return node;
	}

	/**
	 * Create a node representing a filtered view
	 * @param parent where to add the new node
	 * @param filteredView view the node represents
	 * @return the new node
	 */
	private static AppTreeNode addNode(AppTreeNode parent, FilteredView filteredView) {
		// The caption and icons come from the entity named by the filtered value.
		AppEntityInfo filteredEntity = AppObjectModel.getEntityInfo( filteredView.getFilteredValue());
		Image image16 = AppUIManager.getImageProvider().getImage(filteredEntity, 16);
		Image image32 = AppUIManager.getImageProvider().getImage(filteredEntity, 32);
		AppTreeNode node = new AppTreeNode(parent, filteredView, filteredEntity.getText(), image16, image32, null);
		return node;
	}

	/**
	 * Determine if the current user has the right to view this entity
	 * @param entity entity to check
	 * @return true if the entity may be viewed
	 */
	private static boolean viewAllowed(AppEntityInfo entity) {
		return AppUIManager.getSession().getRoleInfo().viewAllowed(entity);
	}

	/**
	 * Gets an icon for the specified label
	 * @param labelId label id
	 * @return the icon
	 */
	private static Image getIconForLabel(long labelId) {
		return AdminConsoleTreeIcon.getIconForLabel(labelId);
	}

	/**
	 * Gets an icon for the specified label
	 * @param labelId label id
	 * @param size icon size
	 * @return the icon
	 */
	private static Image getIconForLabel(long labelId, int size) {
		return AdminConsoleTreeIcon.getIconForLabel(labelId, size);
	}

        /**
         * Check if current user allowed to view this view
         * @param view view to check
         * @return true if the view may be shown
         */
        public static boolean viewAllowed( IAppViewInfo view) {
            AppEntityInfo entityInfo = view.getEntityInfo();
            String className = view.getClass().getName();
            // The ID is compared as its decimal string, so the numeric entries in ADMIN_ITEMS and
            // AUDITOR_ITEMS must stay in String.valueOf(long) form to match.
            String labelId = (entityInfo != null) ? String.valueOf(entityInfo.getID().longValue()) : "";
            
            // The entity right is checked first, so no role rule below can show a view whose
            // entity the role may not view.
            if( (entityInfo != null) && (!viewAllowed( entityInfo)) ) {
                return false;
            }
            // System panel is shown to administrators and auditors
            if( "com.hp.ifc.ui.cpl.AppSystemPanelViewInfo".equals( className) ) {
                return AppUIManager.getSession().getRoleInfo().isSystemAdministrator()
                    || AppUIManager.getSession().getRoleInfo().isAuditor();
            }
            // Auditor items are hidden from every non-auditor, administrators included.
            if( !AppUIManager.getSession().getRoleInfo().isAuditor() && (AUDITOR_ITEMS.contains( className) || AUDITOR_ITEMS.contains( labelId)) ){
                return false;
            }
           
            if( !AppUIManager.getSession().getRoleInfo().isSystemAdministrator() ) {		
                // Code/Data
                if( ADMIN_ITEMS.contains( className) || ADMIN_ITEMS.contains( labelId) ) {
                    return false;
                }
                // This applies the same test as the code tree in createCodeTree: an entity that
                // would appear there is hidden from anyone who is not a system administrator.
                if(entityInfo != null && entityInfo.isShowInCodeScreen() && !entityInfo.isAbstract() && !entityInfo.isOnlyDetail()){
                    // code entities shown in the code tree are for administrators only
                    if(  !entityInfo.isCustomEntity() || 
                        (entityInfo.isCustomEntityActivate()||
                            (!entityInfo.isInheritedFrom(AppOIDPool.getOID(2918711384L))) && !entityInfo.isCustomCode())
                            || (entityInfo.getID().equals(633318698189797L))
                            || (entityInfo.getID().equals(625803273L))
                            || (entityInfo.getID().equals(76990L))
                            || (entityInfo.getID().equals(923336711L))
                            || (entityInfo.getID().equals(889389215L))
                            || (entityInfo.getID().equals(887947265L))			
                            || (entityInfo.getID().equals(281479039025312L))
                            || (entityInfo.getID().equals(281478244794379L))
                            || (entityInfo.getID().equals(281478818103408L))
                            || (entityInfo.getID().equals(281478593839115L))				
                        )
                    return false;
                }
            }
            // Views that match none of the role lists are shown.
            return true;
        }
}
