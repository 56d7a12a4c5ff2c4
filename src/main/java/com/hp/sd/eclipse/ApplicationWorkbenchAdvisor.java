package com.hp.sd.eclipse;

import com.hp.sd.eclipse.perspectives.VerticalPerspective;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The console's workbench: it opens the vertical perspective, keeps the
 * window layout between runs, and hands the start options (profile, data
 * form to open, directives view) to the window it opens.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private String profile;

	private String[] openFormArguments = new String[0];

	private boolean showDirectives;

	/**
	 * @param profile
	 *            the profile named at the start (/PROFILE=), null for none
	 */
	public void setProfile(String profile) {
		this.profile = profile;
	}

	/**
	 * @param openFormArguments
	 *            the form name, options and criteria of the data form to open
	 *            once the window is open; empty for none
	 */
	public void setOpenFormArguments(String[] openFormArguments) {
		this.openFormArguments = openFormArguments;
	}

	/**
	 * @param showDirectives
	 *            true to show the compiler directives view (/SHOWDIRECTIVES)
	 */
	public void setShowDirectives(boolean showDirectives) {
		this.showDirectives = showDirectives;
	}

	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		configurer.setSaveAndRestore(true);
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer, profile, openFormArguments, showDirectives);
	}

	public String getInitialWindowPerspectiveId() {
		return VerticalPerspective.ID;
	}
}
