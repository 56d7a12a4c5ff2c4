/*
 * Builds the "New" command. The constructor that takes a menu manager collects one create action
 * for each entity whose master form is the role's default form and whose home allows inserts. It
 * then attaches a submenu that is refilled every time it opens: an action for the current entity
 * comes first, then the collected actions, then a choose-form action. Running any create action
 * either adds an item to the matching set control or opens a new data window, optionally after a
 * template dialog. The current entity info is looked up from the provider on each call, so
 * setEntityProvider affects later menus.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppChooseFormDialog;
import com.hp.ifc.ui.AppChooseTemplateDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class FileNewAction extends AbstractAction {

	/**
	 * Kept in insertion order, so the submenu lists entities in master-form order. Only the
	 * menu-manager constructor fills it.
	 */
	private Map<AppEntityInfo, IAction> entityActionMap = new LinkedHashMap<AppEntityInfo, IAction>();

	/**
	 * Only the menu-manager constructor sets this; with the provider-only constructor it stays
	 * null.
	 */
	private IAction chooseFormAction;

	private IAppEntityInfoProvider entityProvider;

	/**
	 * Builds no menu entries: the map stays empty and there is no choose-form action, so only
	 * execute and getDefaultAction are useful on an instance made here.
	 */
	public FileNewAction(IAppEntityInfoProvider entityProvider) {
		super(CommandBarToolsEnum.cbFileNew, 1000160L, 1000162L, "new");
		this.entityProvider = entityProvider;
		setActionDefinitionId("org.eclipse.ui.newWizard");
	}

	/**
	 * New action to display menu with entitites.
	 * @param manager menu manager
	 */
	public FileNewAction(IMenuManager manager) {
		// A null provider makes getEntityInfo return null, so the submenu shows only the collected
		// entities and the choose-form action.
		this(null, manager);
	}

	/**
	 * New action to display menu with entitites.
	 * @param entityProvider entity provider interface
	 * @param manager menu manager
	 */
	public FileNewAction(IAppEntityInfoProvider entityProvider, IMenuManager manager) {

		super(CommandBarToolsEnum.cbFileNew, 1000160L, 1000162L, "new");
		this.entityProvider = entityProvider;

		// collect all master forms and corresponding actions
		AppFormInfo[] formInfos = AppForms.getMasterForms(AppUIManager.getSession().getRoleInfo());
		// A form is used only when it is the role's default form for its entity and that entity's
		// home allows inserts. An exception on one form is logged and that form is skipped, so the
		// rest are still collected.
		for (int i = 0; i < formInfos.length; i++) {
			try {
				AppEntityInfo ei = formInfos[i].getEntityInfo();
				AppOID formID = AppUIManager.getSession().getRoleInfo().getDefaultForm(ei).getID();
				if (formInfos[i].getID().equals(formID)
						&& AppUIManager.getSession().getEntityHome(ei.getID()).insertAllowed()) {
					Action a = createAction(ei, true);
					if (a != null) {
						entityActionMap.put(ei, a);
					}
				}
			} catch (Exception e) {
				AppDebug.error("Error accessing form", e);
			}
		}

		// "choose master form" action (appears in menu)
		chooseFormAction = new Action() {
			public void run() {
				AppChooseFormDialog cfd = new AppChooseFormDialog(getShell(), getEntityInfo());
				// The new window is built only when open returns 0; a window whose openNew fails
				// is closed instead of shown.
				if (0 == cfd.open()) {
					AppFormInfo sfi = cfd.getFormInfo();
					// create the new data window
					IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), sfi, null);
					if (dw != null) {
						boolean ok = dw.openNew();
						if (ok) {
							dw.show();
						} else {
							dw.close();
						}
					}
				}
			}
		};
		chooseFormAction.setText(AppUIManager.getLabelProvider().getLabelText(1000069L) + "...");
		chooseFormAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("Form", 16));

		// attach to given menu manager
		if (manager != null) {
			attach(manager);
		}
	}

	/**
	 * Gets the entity info.
	 * @return the entity info
	 */
	public AppEntityInfo getEntityInfo() {
		// Resolution order: the set control's entity info; if that is abstract, the info for the
		// selected item's ID, or null when nothing is selected; then the provider's own entity
		// info; then the info of the provider's entity. With no provider the result is null.
		AppEntityInfo info = null;
		if (getEntityProvider() != null) {
			if (getEntityProvider().getEntitySetControl() != null) {
				info = getEntityProvider().getEntitySetControl().getEntityInfo();

				// if the entity on the set control is abstract,
				// use the selected entity
				if (info != null && info.isAbstract()) {
					AppOID oid = getEntityProvider().getEntitySetControl().getSelectedID();
					if (oid != null) {
						info = getEntityProvider().getEntitySetControl().getEntityInfo(oid);
					} else {
						info = null;
					}
				}
			}
			if (info == null) {
				if (getEntityProvider().getEntityInfo() != null) {
					info = getEntityProvider().getEntityInfo();
				} else if (getEntityProvider().getEntity() != null) {
					info = getEntityProvider().getEntity().getEntityInfo();
				}
			}
		}
		return info;
	}

	/**
	 * Gets the entity info provider.
	 * @return entity info provider
	 */
	public IAppEntityInfoProvider getEntityProvider() {
		return entityProvider;
	}

	/**
	 * Spezific entity set control
	 * @param ei the AppEntityInfo
	 * @return the entity set control
	 */
	private IAppEntitySetControl getEntitySetControl(AppEntityInfo ei) {
		// Returns the provider's set control only when it shows exactly this entity info.
		// newEntity then creates the item in place; for any other entity it opens a data window.
		if (entityProvider != null && entityProvider.getEntitySetControl() != null) {
			if (ei.equals(entityProvider.getEntitySetControl().getEntityInfo())) {
				return entityProvider.getEntitySetControl();
			}
		}
		return null;
	}

	/**
	 * Gets the entity set control of the entity info provider.
	 * @return entity set control
	 */
	public IAppEntitySetControl getEntitySetControl() {
		return entityProvider == null ? null : entityProvider.getEntitySetControl();
	}

	/**
	 * Sets the entity info provider.
	 * @param entityProvider entity info provider
	 */
	public void setEntityProvider(IAppEntityInfoProvider entityProvider) {
		this.entityProvider = entityProvider;
	}

	public IMenuManager attach(final IMenuManager mm) {
		// The placeholder keeps the submenu non-empty so it can open. Because of
		// setRemoveAllWhenShown it is cleared on each show, and the listener rebuilds the full
		// list.
		final IMenuManager newMenuGroup = new MenuManager(getText());
		newMenuGroup.add(EmptyAction.getInstance());
		newMenuGroup.setRemoveAllWhenShown(true);
		newMenuGroup.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {

				// The current entity gets its own action at the top, with the template dialog only
				// when it is a master entity. The same entity is then skipped in the map loop, so
				// it appears once, followed by a separator.
				AppEntityInfo ei = getEntityInfo();
				Action noEiAction = null;
				if (ei != null) {
					noEiAction = createAction(ei, ei.isMaster());
				}
				if (noEiAction != null) {
					newMenuGroup.add(noEiAction);
					newMenuGroup.add(new Separator());
				}

				// get available entity infos.
				for (Map.Entry<AppEntityInfo, IAction> elem : entityActionMap.entrySet()) {
					if (!elem.getKey().equals(ei)) {
						newMenuGroup.add(elem.getValue());
					}
				}

				newMenuGroup.add(new Separator());
				newMenuGroup.add(chooseFormAction);
			}
		});
		mm.add(newMenuGroup);
		return newMenuGroup;
	}

	public IAction getDefaultAction() {
		AppEntityInfo ei = getEntityInfo();
		Action a = null;
		if (ei != null) {
			// Each call creates a new action with the template dialog turned off; it returns null
			// when no entity info resolves.
			a = createAction(ei, false);
		}
		return a;
	}

	public IAction getAction(AppEntityInfo ei) {
		return entityActionMap.get(ei);
	}

	protected void newEntity(final AppEntityInfo ei, final boolean autoChooseTemplate) {
		IAppEntitySetControl esc = getEntitySetControl(ei);
		// check if entity info defines a template feature and if there are actual
		// templates existing
		boolean showTemplateDialog = autoChooseTemplate
				&& ei.getTemplateAttributeID() != null
				&& AppTemplates.getTemplates(ei.getID(), AppUIManager.getSession().getRoleInfo()).length != 0
				&& AppUIManager.getSession().getRoleInfo()
						.viewAllowed(ei, AppObjectModel.getAttributeInfo(25L));

		// choose template first
		if (showTemplateDialog) {
			// Reached only when templates were requested, the entity has a template attribute, the
			// role has at least one template for it, and the role may view the attribute with ID
			// 25.
			AppChooseTemplateDialog cfd = new AppChooseTemplateDialog(getShell(), ei, true);
			if (0 == cfd.open()) {
				IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), cfd.getEntityInfo());
				boolean ok = true;
				// The chosen template is used only when the chosen entity has a template attribute
				// and an item was selected; otherwise a blank item is opened. esc may be null
				// here.
				if (cfd.getEntityInfo().getTemplateAttributeID() != null && cfd.getSelectedID() != null) {
					ok = dw.openNew(esc, cfd.getSelectedID());
				} else {
					ok = dw.openNew(esc);
				}
				if (ok) {
					dw.show();
				} else {
					dw.close();
				}
			}
		}
		// skip template choosing
		else {
			// When a set control shows this entity, the item is created inside it and no data
			// window opens.
			if (esc != null) {
				esc.newItem();
			} else {
				IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), ei);
				if (dw != null) {
					boolean ok = dw.openNew(esc);
					if (ok) {
						dw.show();
					} else {
						dw.close();
					}
				}
			}
		}
	}

	/**
	 * Does nothing when no entity info can be resolved.
	 */
	protected void execute() {
		IAction da = getDefaultAction();
		if (da != null) {
			da.run();
		}
	}

	/**
	 * @param ei entity info
	 */
	private Action createAction(final AppEntityInfo ei, final boolean withTemplateDialog) {
		Action act = null;

		IAppEntitySetControl esc = getEntitySetControl(ei);

		// check if entity has a defined explorer
		final IEntityInfoView eiev = esc instanceof IEntityInfoView ? (IEntityInfoView)esc : null;
		// The entity with ID 102 gets no action unless its set control is an entity view or a
		// designer flag is set. The null result makes the constructor skip it and the submenu
		// leave out the top entry.
		if (ei.getID().longValue() == 102L && eiev == null) {
			if (!AppCompilerDirectives.KERNELDESIGNER && !AppCompilerDirectives.APPDESIGNER) {
				return null;
			}
		}

		act = new Action() {
			public void run() {
				newEntity(ei, withTemplateDialog);
			}
		};

		// Enabled only for a non-abstract entity whose home allows inserts; when the set control
		// is an entity view, that view must also allow inserts.
		if (eiev == null) {
			act.setText(ei.getText());
			act.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(ei, 16));
			act.setEnabled(!ei.isAbstract() && AppUIManager.getSession().getEntityHome(ei.getID()).insertAllowed());
		} else {
			act.setText(eiev.getText());
			act.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(eiev.getImage(), 16));
			act.setEnabled(!ei.isAbstract() && AppUIManager.getSession().getEntityHome(ei.getID()).insertAllowed()
					&& eiev.insertAllowed());
		}
		return act;
	}
}
