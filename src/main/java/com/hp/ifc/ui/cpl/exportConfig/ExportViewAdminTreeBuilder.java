/*
 * Fills an SWT Tree with the admin console's configuration hierarchy, built from the application
 * object model and filtered by the current session's role. buildTree creates two root items and
 * then adds category nodes. Under those it adds one node for each entity that passes role checks,
 * and attaches to each item an AppOID array, or a single AppOID, as its data. createCodeTree
 * indexes viewable master entities by id, places each code entity under the master item that uses
 * it, and puts it under an Other item when no master or several masters match. It then disposes
 * master items left without children. Every node ends up in the four-argument addNode, which sets
 * text, image and data.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.AdminConsoleTreeIcon;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Holds no instance state: every member is static, so callers use buildTree without creating an
 * instance.
 */
public class ExportViewAdminTreeBuilder
{

    /**
     * Entity ids compared with getID().longValue(). createCodeTree skips all three, and buildTree
     * also uses the group id to admit that entity into the Others branch even when it is
     * designer-only.
     */
    private static final long lGenericRelationTypeEnt = 633318787187182L;

    private static final long lGenericRelationGroupEnt = 633318787645520L;

    private static final long lGenericRelationGroupTypeEnt = 633318787448912L;

    public ExportViewAdminTreeBuilder()
    {
    }

    /**
     * Needs a live session from AppUIManager. The system-administrator flag decides the Model,
     * most Settings, Application Designer, Diagnostic and Special branches. Templates, Tools,
     * License for auditors, and the optional web API children are built for other roles as well.
     */
    public static void buildTree(Tree tree)
    {
        // Fetched once and scanned by every loop in this method, so all branches work from the
        // same entity list.
        AppEntityInfo appEntityInfoArray[] = AppObjectModel.getAllEntities();
        // Read once here; later checks use this local instead of asking the role again.
        boolean root = AppUIManager.getSession().getRoleInfo().isSystemAdministrator();
        TreeItem consoleConfigurationRootItem = addRootNode(tree, 281478584532993L, "ConsoleConfiguration"); //$NON-NLS-1$
        // Created for every role, but it only gets children if the class lookup at the end of this
        // method succeeds.
        TreeItem webApiConfigurationRootItem = addRootNode(tree, 281481355985084L, "WebApiApplication");	//$NON-NLS-1$
        // A null image name makes addNode take the icon from AdminConsoleTreeIcon for the label
        // id. Null data leaves the item as a pure grouping node with no payload.
        TreeItem displayCategoryRootItem = addNode(consoleConfigurationRootItem,
                                              281482637017105L /*Console Display View*/, null, null);
        addNode(displayCategoryRootItem, AppObjectModel.getEntityInfo(281482637017104L /*table GroupByView*/));
        AppEntityInfo groupViewInfo = AppObjectModel.getEntityInfo(281482637017104L /*table GroupByView*/);
        // The child entities of this entity are added as siblings under the display category, not
        // nested below the entity's own node.
        if (groupViewInfo != null) {
        	AppEntityInfo[] groupViewAppEntityInfoArray = groupViewInfo.getChildren();
        	for (int i=0; i < groupViewAppEntityInfoArray.length; i++) {
        		addNode(displayCategoryRootItem, groupViewAppEntityInfoArray[i]);
        	}
        }
        // Assigned only in the administrator branch and used only inside it.
        final TreeItem modelRootItem;
        if(root)
        {
            modelRootItem = addNode(consoleConfigurationRootItem, 281478631063553L /*Model*/, null, null);
                TreeItem entityViewItem = addNode(modelRootItem, 2671706115L /*Console Entity View*/, null, null);
                    TreeItem viewRightViewItem = addNode(entityViewItem, 2720268301L /*View*/, null, null);
                    TreeItem insertRightViewItem = addNode(entityViewItem, 2720071686L /*Create*/, null, null);
                    TreeItem deleteRightViewItem = addNode(entityViewItem, 2874540038L /*Delete*/, null, null);
                // Each entity passes if the role may view it and it is authorizable, or the user
                // is a kernel designer, or it is abstract and neither designer-used, detail-only
                // nor code. A passing entity gets three nodes, one under each right group.
                for(int j = 0; j < appEntityInfoArray.length; j++)
                {
                    AppEntityInfo appentityinfo = appEntityInfoArray[j];
                    if(AppUIManager.getSession().getRoleInfo().viewAllowed(appentityinfo) &&
                       (appentityinfo.isAuthorizable() || AppRoleInfo.isKernelDesigner()
                    		   ||(appentityinfo.isAbstract() && !appentityinfo.isUsedInDesigner() && !appentityinfo.isOnlyDetail() && !appentityinfo.isCode())))
                    {
                        // Data is a pair of ids: the right entity's id first, then the entity's
                        // own id. For example, an entity with id 42 under View carries [id of
                        // entity 2720202755L, 42]. The entity is looked up again by its own id, so
                        // the node shows what the object model returns for that id.
                        addNode(viewRightViewItem, AppObjectModel.getEntityInfo(appentityinfo.getID().longValue()), new AppOID[] {
                            AppObjectModel.getEntityInfo(2720202755L /*view*/).getID(), appentityinfo.getID()
                        });
                        addNode(insertRightViewItem, AppObjectModel.getEntityInfo(appentityinfo.getID().longValue()), new AppOID[] {
                            AppObjectModel.getEntityInfo(416361L /*insert*/).getID(), appentityinfo.getID()
                        });                        
                        addNode(deleteRightViewItem, AppObjectModel.getEntityInfo(appentityinfo.getID().longValue()), new AppOID[]
                        {
                        AppObjectModel.getEntityInfo(2873688069L /*delete*/).getID(), appentityinfo.getID()
                    });
                    }
                }
                addNode(modelRootItem, AppObjectModel.getEntityInfo(415961L /*entity settings*/));
                //Master Data section
                TreeItem masterDataTreeItem = addNode(modelRootItem, 4025024521L /*Console Master Data View*/, null, null);
                TreeItem masterDataTreeEditItem = addNode(modelRootItem, 281481308405948L /*Console Master Data Edit*/, null, null);
                // Only master entities the role can view get nodes. Each gets a view node and an
                // edit node, whose data pairs start with different right entity ids.
                for(int j = 0; j < appEntityInfoArray.length; j++)
                {
                    AppEntityInfo appentityinfo = appEntityInfoArray[j];
                    if(appentityinfo.isMaster() && AppUIManager.getSession().getRoleInfo().viewAllowed(appentityinfo))
                    {
						addNode(masterDataTreeItem, AppObjectModel.getEntityInfo(appentityinfo.getID().longValue()), 
						    new AppOID[] {
						        AppObjectModel.getEntityInfo(281481595191297L /* view */).getID(), appentityinfo.getID()
						    });
                        addNode(masterDataTreeEditItem, AppObjectModel.getEntityInfo(appentityinfo.getID().longValue()), 
                            new AppOID[] {
                                AppObjectModel.getEntityInfo(281481206431748L /*edit*/).getID(), appentityinfo.getID()                                
                            });                                              
                    }
                }
        }
        // Created for all roles because the Templates branch below hangs from it even when the
        // administrator-only children are skipped.
        final TreeItem settingsItem = addNode(consoleConfigurationRootItem, 281478832259074L /*Settings*/,null , null); 
        if(root)
            {
            TreeItem alerting = addNode(settingsItem, 281479426868606L /*Alerting*/, null, null);
                addNode(alerting, AppObjectModel.getEntityInfo(281478807028183L));
                addNode(alerting, AppObjectModel.getEntityInfo(281478807028206L));
            // The data array holds the label id itself, so the same number both labels the node
            // and identifies it in getData.
            addNode(settingsItem, 281480777629712L /*Availability Report*/, null, new AppOID[] {
                new AppOID(281480777629712L)
            });
            addNode(settingsItem, 1083310084L /*External Settings*/, null, new AppOID[] {
                new AppOID(1083310084L)
            });
            addNode(settingsItem, 281484053250781L /*application settings*/ , null, new AppOID[] {
                    new AppOID(281484053250781L)
                });
            addNode(settingsItem, 633318814646814L /*Subtypes rules*/ , null, new AppOID[] {
                    new AppOID(633318814646814L)
                });            
            // Filled by createCodeTree, which may later dispose some of the master items it adds
            // here.
            final TreeItem codeRootItem = addNode(settingsItem, 1000073L /*code data*/, null, null);
            createCodeTree(codeRootItem);
            TreeItem groupManagement = addNode(settingsItem, 281483904942814L /*group management root item*/, null, null);
            addNode(groupManagement, AppObjectModel.getEntityInfo(281483905008349L /*group settings */));
	        addNode(groupManagement, AppObjectModel.getEntityInfo(281483905008350L /*view group */));
	        addNode(groupManagement, AppObjectModel.getEntityInfo(281483905008354L /*view group  members*/));
            final TreeItem otherRootItem = addNode(settingsItem, 4490985475L /*Other*/, null, null);
                addNode(otherRootItem, AppObjectModel.getEntityInfo(281484122915549L /*Product Catalog Settings*/));
                addNode(otherRootItem, AppObjectModel.getEntityInfo(281478739984466L /*RegionMaps*/));
                addNode(otherRootItem, AppObjectModel.getEntityInfo(381184L /*Countersettings*/));
            addNode(settingsItem, AppObjectModel.getEntityInfo(281479359431141L /*Schoolbell Settings*/));
            }
        // Built for every role. Non-administrators only see master entities here.
        final TreeItem templateRootItem = addNode(settingsItem, 81705L /*Templates*/, null, null);
        for(int l = 0; l < appEntityInfoArray.length; l++)
        {
            AppEntityInfo appentityinfo = appEntityInfoArray[l];
            // All five conditions must hold and are checked left to right with short-circuiting,
            // so getEntityHome is only called for entities the role can view.
            if(AppUIManager.getSession().getRoleInfo().viewAllowed(appentityinfo) && 
               AppUIManager.getSession().getEntityHome(appentityinfo.getID()).insertAllowed() && 
               AppUIManager.getSession().getEntityHome(appentityinfo.getID()).createTemplatesAllowed() && 
               (root || appentityinfo.isMaster())
               && AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(appentityinfo))
            {
                // The data pair starts with the id of entity 81687L, followed by the entity's id.
                addNode(templateRootItem, AppObjectModel.getEntityInfo(appentityinfo.getID().longValue()), new AppOID[]   
                {
                    AppObjectModel.getEntityInfo(81687L /*create*/).getID(), appentityinfo.getID()
                });
            }
        }
        // Stays null for non-administrators, because the whole designer branch is skipped.
        TreeItem developerRootItem = null;
        if(root)
        {
            developerRootItem = addNode(consoleConfigurationRootItem, 281478832259073L /*Application Designer*/, null, null);
                TreeItem businessObjectsRootItem = addNode(developerRootItem, 102160L /*Business Objects*/, null, null);
                    // A new item with the same label id as the Settings code node; it is separate
                    // from the item createCodeTree filled.
                    final TreeItem codeRootItem = addNode(businessObjectsRootItem, 1000073L /*code data*/, null, null);
                TreeItem otherRootItem = addNode(developerRootItem, 1000052L /*others*/, null, null);
                    TreeItem othersCodeRootItem = addNode(otherRootItem, 1000073L /*code data*/, null, null);
                // An entity can land in both the Business Objects branch and the Others branch,
                // because the two checks below are independent.
                for(int l1 = 0; l1 < appEntityInfoArray.length; l1++)
                {
                    AppEntityInfo appentityinfo = appEntityInfoArray[l1];
                    String s = appentityinfo.getName();
                    boolean hasAccessToEntity = AppUIManager.getSession().getRoleInfo().viewAllowed(appentityinfo);
                    boolean usedInDesigner = appentityinfo.isUsedInDesigner();
                    // An entity counts as logical when it is used in the designer and the user is
                    // not a kernel designer. Logical entities are kept out of Business Objects.
                    boolean isLogical = usedInDesigner && !AppRoleInfo.isKernelDesigner();

                    if(hasAccessToEntity && !isLogical)
                    {
                        // Matches two entity names exactly, so abstract tables with these names
                        // still appear for non-application-designers.
                        boolean isTableOfInterest = "PriorityDurationSetting".equals(s) || "ServiceEventRelationEntry".equals(s);
                        boolean isAbstract = appentityinfo.isAbstract();
                        boolean isAppDesigner = AppRoleInfo.isApplicationDesigner();
                        if(!isAbstract ||isAppDesigner || isTableOfInterest)
                        {
                            // Code entities go under the code sub-node, all others under Business
                            // Objects directly.
                            TreeItem groupRootItem = businessObjectsRootItem;
                            if(appentityinfo.isCode())
                                groupRootItem = codeRootItem;
                            addNode(groupRootItem, 
                                    AppObjectModel.getEntityInfo(appentityinfo.getID().longValue()), new AppOID[] 
                            { 
                                AppObjectModel.getEntityInfo(208L /*design*/).getID(), appentityinfo.getID()
                            });
                        }
                    }
                    
                    // A separate flag from the name-based one above. It matches three ids and lets
                    // those entities into Others even when they are logical, though view rights
                    // are still required.
                    boolean isTableOfInterest = (appentityinfo.getID().longValue() == 633318787317840L) ||
                    							(appentityinfo.getID().longValue() == lGenericRelationGroupEnt) ||
                    							(appentityinfo.getID().longValue() == 633318734364993L);
                    if (hasAccessToEntity && (!isLogical || isTableOfInterest)) {
                        TreeItem groupRootItem = otherRootItem;
                        if (appentityinfo.isCode()){
                        	groupRootItem = othersCodeRootItem;
                        }
                        // The first data element is the same number as the Others label id,
                        // followed by the entity's id.
                        addNode(groupRootItem, 
                                appentityinfo, new AppOID[] 
                        { 
                            new AppOID(1000052L /*others*/), appentityinfo.getID()
                        });
                    }

                } /* for appEntityInfoArray */

           
        }
        TreeItem toolsRootItem = addNode(consoleConfigurationRootItem, 281479174160385L /* Tools */, null, null);      
        // Administration tools are added for every role; only the Diagnostic and Special groups
        // below require the administrator flag.
        final TreeItem administrationToolsItem = addNode(toolsRootItem, 639827970L /*AdministrationTools*/, null, null);
                addNode(administrationToolsItem, AppObjectModel.getEntityInfo(281481481158663L /* impex */));
                addNode(administrationToolsItem, AppObjectModel.getEntityInfo(202L /* Date schemes*/));
                if(root)
            {
                TreeItem diagnosticItem = addNode(toolsRootItem, 596181004L /*Diagnostic*/, null, null);
                    addNode(diagnosticItem, 3983933465L /*View Seitenstatistiken*/, null, new AppOID[] {
                        new AppOID(3983933465L)
                    });
                TreeItem special = addNode(toolsRootItem, 281479174160387L /*Special*/, null, null);
                    addNode(special, 555679767L /*Queue  Management*/, null, new AppOID[] {
                        new AppOID(555679767L)
                    });
            }
        // Built for administrators or auditors.
        if(root||AppUIManager.getSession().getRoleInfo().isAuditor())
        {
        	TreeItem licenseRootItem = addNode(consoleConfigurationRootItem, 281478832259075L /*License*/, null, null);
        		// A non-null image name makes addNode load the icon from the image provider
        		// instead of AdminConsoleTreeIcon. The data array holds only the license
        		// configuration entity's id.
        		addNode(licenseRootItem, 2950103045L /*License Configuration*/,"LicenseConfiguration", new AppOID[] {
        		    AppObjectModel.getEntityInfo(281480198029313L /*LicenseConfiguration*/).getID()
        		});
		}
        // Class.forName throws if the class is absent. The catch logs through AppDebug and leaves
        // the web API root without children, while the rest of the tree stays built.
        try
        {
            Class clazz = Class.forName("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo");
            if(clazz != null){
                TreeItem webApiAdmintrationToolsItem = addNode(webApiConfigurationRootItem, 639827970L /*AdministrationTools*/, null, null);
                	addNode(webApiAdmintrationToolsItem, AppObjectModel.getEntityInfo(281481481158664L));
                	addNode(webApiAdmintrationToolsItem, AppObjectModel.getEntityInfo(281481769713671L));
                }
        }
        catch(Throwable throwable)
        {
            // Catching Throwable also swallows any failure raised while adding the two web API
            // nodes.
            AppDebug.println(throwable);
        }

    }
    
    /**
     * Three passes: index viewable master entities, place each qualifying code entity, then remove
     * master items that received no code nodes. The cleanup calls getParentItem on those items, so
     * codeRootItem must be a TreeItem rather than the Tree.
     */
    private static void createCodeTree(TreeItem codeRootItem)
    {
        AppEntityInfo appEntityInfoArray[] = AppObjectModel.getAllEntities();
        Map entityTreeItemMap = new HashMap();
        TreeItem treeItemArray[] = null;
        for(int x = 0; x < appEntityInfoArray.length; x++)
        {
            
            AppEntityInfo appentityinfo = appEntityInfoArray[x];
            // Only master entities the role can view are indexed. Any later lookup for another id
            // returns null from the map.
            if(appentityinfo.isMaster())
            {
                if (AppUIManager.getSession().getRoleInfo().viewAllowed(appentityinfo)) {
                	TreeItem treeItem = addNode(codeRootItem, appentityinfo);
                	entityTreeItemMap.put(appentityinfo.getID(), treeItem);
            	}
            }
        }
        //create an "other" node for codes that span multiple tables, but as a subnode, exclude abstract codes
        TreeItem other = addNode(codeRootItem, 244514824L /*Other*/, null, null);
        // Unlike most nodes, the data here is a single AppOID rather than an array.
        addNode(other, 281478485114974L /*Abstract*/, null, AppObjectModel.getEntityInfo(new AppOID(281478485114971L /*root*/)).getID());
        for(int x = 0; x < appEntityInfoArray.length; x++)
        {
            AppEntityInfo appentityinfo = appEntityInfoArray[x];
            // Abstract and detail-only entities are never placed, even when shown in the code
            // screen.
            if(appentityinfo.isShowInCodeScreen() && 
               !appentityinfo.isAbstract() && !appentityinfo.isOnlyDetail())//custom originator that is not shared is not allowed to be displayed.
            {
                // Custom entities pass only when activated, or when they neither inherit from
                // entity 2918711384L nor are custom code, or when their id is one of the ten
                // listed.
                if (!appentityinfo.isCustomEntity() || appentityinfo.isCustomEntityActivate() || 
                        (!appentityinfo.isInheritedFrom(AppOIDPool.getOID(2918711384L)) && !appentityinfo.isCustomCode())
                        || appentityinfo.getID().equals(633318698189797L)
                        || appentityinfo.getID().equals(625803273L)
                        || appentityinfo.getID().equals(76990L)
                        || appentityinfo.getID().equals(923336711L)		
                        || appentityinfo.getID().equals(889389215L)			
                        || appentityinfo.getID().equals(887947265L)
                        || appentityinfo.getID().equals(281479039025312L)	
                        || appentityinfo.getID().equals(281478244794379L)
                        || appentityinfo.getID().equals(281478818103408L)			
                        || appentityinfo.getID().equals(281478593839115L))			
                       {	
                    AppEntityInfo usedBy[] = appentityinfo.getUsedBy();
                    TreeItem parentItem = null;
                    boolean  hasMultiOriginatorParent = false;
                    //look at the owner of this code and any usedBy up to 2 levels to see if they are associated with a defined id
                    long appId = appentityinfo.getID().longValue();
                    // continue skips to the next entity, so these three generic relation entities
                    // get no node at all.
                    if(appId == lGenericRelationTypeEnt || appId == lGenericRelationGroupEnt|| appId == lGenericRelationGroupTypeEnt  ) {
                    	continue;
                    }
                    else if (appId == 427236L) {
                    	// Fixed placements: these four ids skip the usedBy search and take the
                    	// item indexed for the given master id. 2662137862L goes straight to
                    	// Other.
                    	parentItem = (TreeItem)entityTreeItemMap.get(new AppOID(563019801L));
                    }
                    else if (appId == 427239L) {
                    	parentItem = (TreeItem)entityTreeItemMap.get(new AppOID(743309320L));
                    }
                    else if (appId == 281478448218157L) {
                       	parentItem = (TreeItem)entityTreeItemMap.get(new AppOID(281478453133419L));
                    }
                    else if (appId == 76759L) {
                    	parentItem = (TreeItem)entityTreeItemMap.get(new AppOID(555155488L));
                    }
                    else if (appId == 2662137862L) {
                    	parentItem = other;
                    } 
                    else if( usedBy != null && usedBy.length != 0)
                    { 
                        // An abstract user sets Other. A user with an indexed master item becomes
                        // the parent, and the flag turns true once a second match arrives after
                        // any parent is already set. For usedBy [A, B], both indexed, the result
                        // is A and then the flag sets Other. For [abstract X, A] the result is
                        // also Other. For [A, abstract X], X overwrites A with Other.
                        for(int y =0; y < usedBy.length; y++)
                        {
                            AppEntityInfo origin = usedBy[y];
                            if(origin.isAbstract())
                            {
                            	parentItem = other;
                            }
                            else if(entityTreeItemMap.get(origin.getID()) != null)
                            {
                    	
	                        	if(!hasMultiOriginatorParent && parentItem == null)
								{
									hasMultiOriginatorParent = false;
								}
								else
								{
									hasMultiOriginatorParent = true;
								}
                                parentItem = (TreeItem)entityTreeItemMap.get(origin.getID());
                            }
                            
                            
                        }
                        // More than one candidate parent means the code spans several masters, so
                        // it goes under Other.
                        if(hasMultiOriginatorParent)
                        {
                        	parentItem = other;
                        }
                        //check a level beyond if we havent found a parent
                        if(parentItem == null)
                        {
                        	hasMultiOriginatorParent = false;
                            for(int z = 0; z < usedBy.length; z++)
                            {
                                // getUsedBy can return null here and is checked, unlike the first
                                // level, which was already checked before the loop.
                                AppEntityInfo entities[] = usedBy[z].getUsedBy();
                                if(entities != null)
                                {
                                    for(int z1 = 0; z1 < entities.length; z1++)
                                    {
                                        AppEntityInfo origin = entities[z1];
                                        if(entityTreeItemMap.get(origin.getID())!= null)
                                        {  
											if(!hasMultiOriginatorParent && parentItem == null)
											{
												hasMultiOriginatorParent = false;
											}
											else
											{
												hasMultiOriginatorParent = true;
											}

                                            parentItem = (TreeItem)entityTreeItemMap.get(origin.getID());
                                        }
                                    }
                                    
                                }
                            }
					        if(hasMultiOriginatorParent){
					            parentItem = other;
					        }
                        }
                        // Falls back to Other when neither level matched an indexed master.
                        if(parentItem == null)
                        {
                            parentItem = other;
                        }   
                    }
                    else
                    {
                        parentItem = other;
                    }
                    // Data is a one-element array holding the code entity's id.
                    addNode(parentItem, appentityinfo);
                }
                 
            }
        } /* for appEntityInfoArray */

        // Only master items from the first pass are checked; the Other and Abstract items stay
        // even when empty.
        treeItemArray = (TreeItem[])entityTreeItemMap.values().toArray(new TreeItem[0]);
        //remove all tree Items that have no children
        for(int x = 0; x < treeItemArray.length; x++){
            if(treeItemArray[x].getItemCount() == 0){
                // The item is cleared through its parent by index and then disposed, so a master
                // that received no code nodes disappears from the tree.
                int index = treeItemArray[x].getParentItem().indexOf(treeItemArray[x]);
                treeItemArray[x].getParentItem().clear(index, true);
                treeItemArray[x].dispose();
            }
        }
        
    }

    /**
     * Style 0 sets no SWT style bits. The label comes from the label provider for id l, and the
     * 16-pixel image is looked up by name s.
     */
    private static TreeItem addRootNode(Tree tree, long l, String s)
    {
        TreeItem treeitem = new TreeItem(tree, 0);
        treeitem.setText(AppUIManager.getLabelProvider().getLabelText(l));
        treeitem.setImage(AppUIManager.getImageProvider().getImage(s, 16));
        return treeitem;
    }

    /**
     * Wraps the entity's id in a one-element array to use as the item's data.
     */
    private static TreeItem addNode(TreeItem treeitem, AppEntityInfo appentityinfo)
    {
        return addNode(treeitem, appentityinfo, new AppOID[] {
            appentityinfo.getID()
        });
    }

    /**
     * The text comes from the entity's getText, and the 16-pixel image is looked up from the
     * entity itself instead of by name.
     */
    private static TreeItem addNode(TreeItem treeitem, AppEntityInfo appentityinfo, Object obj)
    {
        return addNode(treeitem, appentityinfo.getText(), AppUIManager.getImageProvider().getImage(appentityinfo, 16), obj);
    }

    /**
     * When s is null, the icon comes from AdminConsoleTreeIcon keyed by the label id. Otherwise it
     * is loaded by name at 16 pixels.
     */
    private static TreeItem addNode(TreeItem treeitem, long l, String s, Object obj)
    {
        Image image = null;
        if(s == null)
            image = AdminConsoleTreeIcon.getIconForLabel(l);
        else
            image = AppUIManager.getImageProvider().getImage(s, 16);
        return addNode(treeitem, AppUIManager.getLabelProvider().getLabelText(l), image, obj);
    }

    /**
     * Appends the item as the last child of treeitem. obj is stored as given with setData, so the
     * arrays the callers build become the item's data.
     */
    private static TreeItem addNode(TreeItem treeitem, String s, Image image, Object obj)
    {
        TreeItem treeitem1 = new TreeItem(treeitem, 0);
        treeitem1.setText(s);
        treeitem1.setImage(image);
        treeitem1.setData(obj);
        return treeitem1;
    }

   


}
