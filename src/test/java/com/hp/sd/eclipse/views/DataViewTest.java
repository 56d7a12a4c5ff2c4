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

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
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
			// ViewState is a nested class of DataView that is not public, so it is reached by
			// reflection.
			Constructor<?> viewState = Class.forName(DataView.class.getName() + "$ViewState").getDeclaredConstructor(IMemento.class); //$NON-NLS-1$
			viewState.setAccessible(true);
			Method setView = viewState.getDeclaringClass().getDeclaredMethod("setView", IAppViewInfo.class, FilteredView.class); //$NON-NLS-1$
			Method save = viewState.getDeclaringClass().getDeclaredMethod("save", IMemento.class); //$NON-NLS-1$
			Field viewInfo = viewState.getDeclaringClass().getDeclaredField("viewInfo"); //$NON-NLS-1$
			// Both kinds of view must survive: the view built by default for smart link
			// applications and the data's own view of the work orders.
			for (IAppViewInfo open : new IAppViewInfo[] {byDefault, ofTheData}) {
				// A null memento gives a state with nothing restored, as at a first start.
				Object atExit = viewState.newInstance((IMemento) null);
				setView.invoke(atExit, open, null);
				XMLMemento memento = XMLMemento.createWriteRoot("data"); //$NON-NLS-1$
				save.invoke(atExit, memento);
				// A fresh manager looks the view up again, instead of handing back the object it
				// held before the restart.
				AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session)); // the console starts again
				IAppViewInfo restored = (IAppViewInfo) viewInfo.get(viewState.newInstance(memento));
				assertEquals(open.getID(), restored.getID(), open.toString());
				// assertSame: the restored view has to point to the very same entity info object
				// as the open one.
				assertSame(open.getEntityInfo(), restored.getEntityInfo());
			}
		} finally {
			shell.dispose();
		}
	}
}
