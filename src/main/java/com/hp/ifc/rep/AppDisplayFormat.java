package com.hp.ifc.rep;

import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.wf.AppSession;

/**
 * One display format of a data type: its index (the format code stored
 * with attributes and accounts), its label and, for formats shown by
 * example, a sample value that the data type formats with it.
 */
public class AppDisplayFormat
{
	private final int index;
	private final Object sample;
	private final long labelId;
	private IAppDataType dataType;

	public AppDisplayFormat(int index, long labelId)
	{
		this(index, null, labelId);
	}

	public AppDisplayFormat(int index, Object sample)
	{
		this(index, sample, 0L);
	}

	public AppDisplayFormat(int index, Object sample, long labelId)
	{
		this.index = index;
		this.sample = sample;
		this.labelId = labelId;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * Sets the data type the format belongs to (when it registers the format).
	 */
	public void setDataType(IAppDataType dataType)
	{
		this.dataType = dataType;
	}

	/**
	 * @return the sample formatted with this format for the session's
	 *         account, or else the label of the format.
	 */
	public String toString(AppSession session)
	{
		if (sample != null && dataType != null)
		{
			try
			{
				String text = dataType.format(session, sample, index);
				if (text != null)
					return text;
			}
			catch (RuntimeException e)
			{
				// the label is shown instead
			}
		}
		if (labelId != 0L)
			return AppDictionary.getInstance().getLabelText(labelId);
		return (sample == null) ? String.valueOf(index) : sample.toString();
	}

	public String toString()
	{
		return toString(null);
	}
}
