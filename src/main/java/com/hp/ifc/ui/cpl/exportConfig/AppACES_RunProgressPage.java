package com.hp.ifc.ui.cpl.exportConfig;

/**
 * The progress page of the ACES export and import wizards: a top level (view
 * groups, files) and a sub level (export views, items), each with its total,
 * the number completed and the one running, labelled as the wizard says; the
 * wizard starts the run.
 */
abstract class AppACES_RunProgressPage extends AppACES_ProgressPage
{
	private final long[] levelTexts;

	/**
	 * @param title the label id of the title of the page
	 * @param message the label id of its message
	 * @param levelTexts the label ids of the total, completed and running
	 *        fields of the top level, then of the sub level
	 */
	AppACES_RunProgressPage(AppACES_PageMediator mediator, long title, long message, long[] levelTexts)
	{
		super(mediator);
		this.levelTexts = levelTexts;
		setTitle(title, new String[0]);
		setMessage(message, new String[0]);
	}

	protected long getTopLevelHeaderText()
	{
		return levelTexts[0];
	}

	protected long getTopLevelCompletedText()
	{
		return levelTexts[1];
	}

	protected long getTopLevelInfoText()
	{
		return levelTexts[2];
	}

	protected long getSubLevelHeaderText()
	{
		return levelTexts[3];
	}

	protected long getSubLevelCompletedText()
	{
		return levelTexts[4];
	}

	protected long getSubLevelInfoText()
	{
		return levelTexts[5];
	}

	protected long getProgressLabel()
	{
		return 101726L;
	}

	protected long getStartButtonLabel()
	{
		return 101727L;
	}

	protected long getStatusInfoText()
	{
		return 101728L;
	}

	/* shows the counters, the items running and the percentage done */
	void show(final int total, final int completed, final String info, final int subTotal, final int subCompleted, final String subInfo, final int percent)
	{
		getControl().getDisplay().syncExec(new Runnable() {
			public void run()
			{
				topLevelTotal.setValue(String.valueOf(total));
				topLevelCompleted.setValue(String.valueOf(completed));
				topLevelInfo.setValue(info);
				subLevelTotal.setValue(String.valueOf(subTotal));
				subLevelCompleted.setValue(String.valueOf(subCompleted));
				subLevelInfo.setValue(subInfo);
				progressBar.setValue(percent);
			}
		});
	}
}
