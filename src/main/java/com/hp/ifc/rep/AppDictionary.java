package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.util.Hashtable;

/**
 * Localised texts of one language (LCID): labels and the captions of
 * entities and attributes by their id, and messages by message id. The
 * texts come from the repository (AppSrvRepository.loadLabels/loadMessages
 * on the server), fetched on first use or handed over with setTexts. An id
 * without text reads as "[id]".
 */
public final class AppDictionary
{
	private static final Hashtable instances = new Hashtable();

	private static final String SERVER = "com.hp.ifc.bus.AppSrvRepository"; //$NON-NLS-1$

	private static int defaultLocale = 1033;

	private final int locale;

	private Hashtable labels = new Hashtable();

	private Hashtable messages = new Hashtable();

	private boolean loaded;

	static
	{
		// the captions of the entities and attributes are those of the object
		// model (102), which changes with the custom fields
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(73949L)) // the label texts are captions of the model
					AppCacheManager.setAsUnFresh(102L);
				if (!cacheId.equals(102L))
					return;
				Object[] dictionaries = instances.values().toArray();
				for (int i = 0; i < dictionaries.length; i++)
					((AppDictionary) dictionaries[i]).unload();
			}
		});
	}

	private AppDictionary(int locale)
	{
		this.locale = locale;
	}

	/**
	 * @return the dictionary of the default language.
	 */
	public static AppDictionary getInstance()
	{
		return getInstance(defaultLocale);
	}

	/**
	 * @return the dictionary of the language; an empty one until its texts are set.
	 */
	public static AppDictionary getInstance(int locale)
	{
		synchronized (instances)
		{
			Integer key = Integer.valueOf(locale);
			AppDictionary dictionary = (AppDictionary) instances.get(key);
			if (dictionary == null)
			{
				dictionary = new AppDictionary(locale);
				instances.put(key, dictionary);
			}
			return dictionary;
		}
	}

	/**
	 * @return the LCID of the default language.
	 */
	public static int getDefaultLocale()
	{
		return defaultLocale;
	}

	/**
	 * Sets the LCID of the default language.
	 */
	public static void setDefaultLocale(int locale)
	{
		defaultLocale = locale;
	}

	public int getLocale()
	{
		return locale;
	}

	/**
	 * Replaces the texts of this language.
	 *
	 * @param labels   AppOID (label, entity or attribute id) to String
	 * @param messages AppOID (message id) to String
	 */
	public synchronized void setTexts(Hashtable labels, Hashtable messages)
	{
		this.labels = (Hashtable) labels.clone();
		this.messages = (Hashtable) messages.clone();
		loaded = true;
	}

	/**
	 * Fetches the texts from the repository, guarded by the version of the
	 * entity model whose captions they are. While that fails, ids read as
	 * "[id]" and the next lookup tries again.
	 */
	private void load()
	{
		loaded = true;
		try
		{
			setTexts((Hashtable) AppRepository.refresh(102L, "labels.rep", SERVER, "loadLabels", null), //$NON-NLS-1$ //$NON-NLS-2$
					(Hashtable) AppRepository.refresh(102L, "messages.rep", SERVER, "loadMessages", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (RuntimeException e)
		{
			loaded = false;
		}
	}

	/**
	 * The texts are fetched again on the next lookup.
	 */
	private synchronized void unload()
	{
		loaded = false;
	}

	public String getLabelText(long labelId)
	{
		return lookup(labels, labelId);
	}

	public String getLabelText(AppOID labelId)
	{
		return lookup(labels, labelId.longValue());
	}

	/**
	 * @return the label text with %1, %2 ... replaced by the parameters.
	 */
	public String getLabelText(long labelId, String[] params)
	{
		return replaceParams(getLabelText(labelId), params);
	}

	/**
	 * @return the caption of the entity.
	 */
	public String getEntityText(AppOID entityId)
	{
		return lookup(labels, entityId.longValue());
	}

	/**
	 * @return the caption of the attribute.
	 */
	public String getAttributeText(AppOID attributeId)
	{
		return lookup(labels, attributeId.longValue());
	}

	/**
	 * @param path       an attribute chain
	 * @param withEntity whether the caption of the entity of the first attribute leads
	 * @return the captions of the attributes of the chain, joined by dots.
	 */
	public String getAttributeText(AppOID[] path, boolean withEntity)
	{
		StringBuffer text = new StringBuffer();
		if (withEntity && path.length > 0)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(path[0]);
			if (info != null && info.getEntityInfo() != null)
				text.append(info.getEntityInfo().getText());
		}
		for (int i = 0; i < path.length; i++)
			text.append(text.length() == 0 ? "" : ".").append(getAttributeText(path[i])); //$NON-NLS-1$ //$NON-NLS-2$
		return text.toString();
	}

	/**
	 * @return the caption of each field of the selection (see AppAttributeSelection.getAttribsSet).
	 */
	public String[] translateAttributeSelection(AppAttributeSelection selection)
	{
		AppOID[][] paths = selection.getAttribsSet();
		String[] captions = new String[paths.length];
		for (int i = 0; i < paths.length; i++)
			captions[i] = getAttributeText(paths[i], false);
		return captions;
	}

	/**
	 * @return the text of any id: a label, entity or attribute.
	 */
	public String getText(AppOID id)
	{
		return lookup(labels, id.longValue());
	}

	public String getMessageText(long messageId)
	{
		return lookup(messages, messageId);
	}

	/**
	 * @return the message text with %1, %2 ... replaced by the parameters.
	 */
	public String getMessageText(long messageId, String[] params)
	{
		return replaceParams(getMessageText(messageId), params);
	}

	private static String replaceParams(String text, String[] params)
	{
		for (int i = params.length; i > 0; i--)
			text = AppUtilities.replace(text, "%" + i, params[i - 1] == null ? "" : params[i - 1], false); //$NON-NLS-1$ //$NON-NLS-2$
		return text;
	}

	private synchronized String lookup(Hashtable texts, long id)
	{
		if (!loaded)
		{
			boolean message = texts == messages;
			load();
			texts = message ? messages : labels;
		}
		String text = (String) texts.get(AppOIDPool.getOID(id));
		return text != null ? text : "[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
