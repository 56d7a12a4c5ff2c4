/*
 * Lets the user pick the background colour of a chart view in a dialog. The caller must pass the
 * view through setViewInfo before showDialog, because createDialogArea reads it. The dialog fills
 * an AppColorCustomizer from the view's colour, and okPressed writes the customizer's colour back
 * into that same view object, so cancelling leaves the view unchanged.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The other settings of a chart view: its background colour.
 */
public class AppChartViewDialog extends AppDialog implements IAppViewCustomizer {

	private AppColorCustomizer ccBackColor;

	private AppChartViewInfo oViewInfo;

	public AppChartViewDialog(Shell parent) {
		super(parent);
		setText(AppUIManager.getCaptionText(1000077L, false));
		setResizable();
	}

	protected Control createDialogArea(Composite parent) {
		Composite ctrl = (Composite) super.createDialogArea(parent);
		RowLayout layout = new RowLayout();
		layout.spacing = 10;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		ctrl.setLayout(layout);

		new AppSeparator(AppUIManager.getSession(), ctrl, 16388).setLabelText("Background color"); //$NON-NLS-1$
		ccBackColor = new AppColorCustomizer(ctrl);
		// A missing colour, or one whose RGB value is 983040, leaves the customizer at its white
		// default, which OK then stores in the view.
		if (oViewInfo.getBackColor() != null && oViewInfo.getBackColor().getRGB() != 983040)
			ccBackColor.setColor(SWTUtils.toSWTColor(oViewInfo.getBackColor()));
		return ctrl;
	}

	protected void okPressed() {
		oViewInfo.setBackColor(SWTUtils.fromSWTColor(ccBackColor.getColor()));
		super.okPressed();
	}

	public IAppViewInfo getViewInfo() {
		return oViewInfo;
	}

	public void setViewInfo(IAppViewInfo viewInfo) {
		oViewInfo = (AppChartViewInfo) viewInfo;
	}

	public void setSysMode(boolean sysMode) {
	}

	public int showDialog() {
		return super.open();
	}
}
