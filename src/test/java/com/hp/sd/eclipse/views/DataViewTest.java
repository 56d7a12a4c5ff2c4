package com.hp.sd.eclipse.views;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.wf.AppSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import com.hp.sd.eclipse.actions.AppSelectionControl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

/* The state of the data view the workbench keeps at exit: the view open then comes back at start, a view built by default for an item kind with no view of its own as a view of the data */
class DataViewTest {

	// smart link applications have no view in the data; 5933 is the data's view of the work orders
	static final long SMART_LINK_APPLICATION = 415961L, WORKORDERS = 5933L;

	@Test
	void theViewOpenAtExitComesBackAtStart() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppSession session = AppDataFormTest.logOnConsole(shell);
			AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
			IAppViewInfo byDefault = AppUIManager.getDataViewManager().getActiveView(AppObjectModel.getEntityInfo(SMART_LINK_APPLICATION));
			IAppViewInfo ofTheData = AppUIManager.getDataViewManager().getView(new AppOID(WORKORDERS));
			Constructor<?> viewState = Class.forName(DataView.class.getName() + "$ViewState").getDeclaredConstructor(IMemento.class); //$NON-NLS-1$
			viewState.setAccessible(true);
			Method setView = viewState.getDeclaringClass().getDeclaredMethod("setView", IAppViewInfo.class, FilteredView.class); //$NON-NLS-1$
			Method save = viewState.getDeclaringClass().getDeclaredMethod("save", IMemento.class); //$NON-NLS-1$
			Field viewInfo = viewState.getDeclaringClass().getDeclaredField("viewInfo"); //$NON-NLS-1$
			for (IAppViewInfo open : new IAppViewInfo[] {byDefault, ofTheData}) {
				Object atExit = viewState.newInstance((IMemento) null);
				setView.invoke(atExit, open, null);
				XMLMemento memento = XMLMemento.createWriteRoot("data"); //$NON-NLS-1$
				save.invoke(atExit, memento);
				AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session)); // the console starts again
				IAppViewInfo restored = (IAppViewInfo) viewInfo.get(viewState.newInstance(memento));
				assertEquals(open.getID(), restored.getID(), open.toString());
				assertSame(open.getEntityInfo(), restored.getEntityInfo());
			}
		} finally {
			shell.dispose();
		}
	}

	/* the data view closed and shown again in its window: a view chosen in the window's view combo goes to the data view shown, the closed one is gone */
	@Test
	void aViewChosenInTheComboAfterTheDataViewIsShownAgainGoesToTheShownOne() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppUIManager.setDataViewManager(new AppDataViewManagerImpl(AppDataFormTest.logOnConsole(shell)));
			// the window's site, page, services and bars: the same one of each kind, doing nothing
			Map<Class<?>, Object> window = new HashMap<>();
			InvocationHandler workbench = new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> kind = method.getReturnType();
					if (method.getName().equals("equals")) //$NON-NLS-1$
						return proxy == args[0];
					if (method.getName().equals("hashCode")) //$NON-NLS-1$
						return System.identityHashCode(proxy);
					if (kind == Shell.class)
						return shell;
					if (kind == IStatusLineManager.class)
						return window.computeIfAbsent(kind, k -> new StatusLineManager());
					if (kind == IToolBarManager.class)
						return window.computeIfAbsent(kind, k -> new ToolBarManager());
					if (kind.isInterface() && kind.getName().startsWith("org.eclipse.ui.")) //$NON-NLS-1$
						return window.computeIfAbsent(kind, k -> Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { k }, this));
					return kind == boolean.class ? Boolean.FALSE : null;
				}
			};
			IViewSite site = (IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewSite.class }, workbench);
			Composite closedPane = new Composite(shell, SWT.NONE);
			DataView closed = new DataView();
			closed.init(site, null);
			closed.createPartControl(closedPane);
			closed.dispose();
			closedPane.dispose();
			DataView shown = new DataView();
			shown.init(site, null);
			shown.createPartControl(new Composite(shell, SWT.NONE));

			IAppViewInfo workOrders = AppUIManager.getDataViewManager().getView(new AppOID(WORKORDERS));
			AppSelectionControl combo = AppSelectionControl.getInstance((IWorkbenchWindow) window.get(IWorkbenchWindow.class));
			combo.setContents(new String[] { workOrders.toString() }, new Object[] { workOrders }, true, -1, true);
			combo.setSelectedIndex(0);
			assertTrue(shown.getPartName().endsWith(" - " + workOrders), shown.getPartName()); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}
}
