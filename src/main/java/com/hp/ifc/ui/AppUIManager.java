package com.hp.ifc.ui;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.DataFieldFactory;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The central services of the console: the session of the logged-on user,
 * the label, image, font and colour providers, the data view manager and the
 * settings of the user.
 */
public final class AppUIManager
{
	/** Default size of the label of a data field. */
	public static final Point DEFAULT_LABEL_SIZE = new Point(120, 21);

	/** Default size of the edit part of a data field. */
	public static final Point DEFAULT_FIELD_SIZE = new Point(200, 21);

	/**
	 * Returned by getSession(Shell, boolean, AppApplAccount) when the log-on
	 * needs a new start of the program: the user asked for a server after
	 * the program already started its own in-process server.
	 */
	public static final AppSession RESTART_SESSION = new AppSession(null, -1, false);

	private static AppSession session;

	private static ILabelProvider labelProvider;

	private static final IImageProvider imageProvider = new ImageProvider();

	private static final FontProvider fontProvider = new FontProvider();

	private static final ColorProvider colorProvider = new ColorProvider();

	private static IAppDataViewManager dataViewManager;

	private static Font requiredFieldFont;

	private static Color requiredFieldColor;

	private AppUIManager()
	{
	}

	// ------------------------------------------------------------ session

	/**
	 * @return the session of the logged-on user, null before the log-on
	 */
	public static AppSession getSession()
	{
		return session;
	}

	/**
	 * Returns the session, logging on first if there is none and create is
	 * true. A failed log-on is shown to the user.
	 *
	 * @param shell   the shell of the wait cursor and the messages
	 * @param create  true to log on if there is no session
	 * @param account the account to log on with, null for a new one
	 * @return the session, RESTART_SESSION, or null if the log-on failed
	 */
	public static AppSession getSession(Shell shell, boolean create, AppApplAccount account)
	{
		if (session != null || !create)
			return session;
		if (account == null)
			account = new AppApplAccount();
		// without an account name or password the user gives them in the log-on dialog, again after a refusal
		boolean ask = account.getApplAccountName() == null || account.getApplAccountName().length() == 0
				|| AppApplAccount.isPasswordEmpty(account.getApplPassword());
		if (ask)
		{
			if (account.getApplAccountName() == null)
				account.setApplAccountName(""); //$NON-NLS-1$
			if (account.getApplServer() == null)
				account.setApplServer(""); //$NON-NLS-1$
		}
		boolean refused = false;
		while (session == null)
		{
			if (ask && new AppLogonDialog(shell, account, refused).show() != Window.OK)
				return null;
			AppCursor.openWaitCursor(shell);
			try
			{
				session = AppWorkflowManager.begin(true, account, -1);
			}
			catch (AppException e)
			{
				AppMessageBox.showError(e);
				if (!ask)
					return null;
				refused = true;
			}
			finally
			{
				AppCursor.closeWaitCursor(shell);
			}
		}
		return session;
	}

	/**
	 * @return the entity home of the entity in the session
	 */
	public static AppEntityHome getEntityHome(long entityID)
	{
		return session.getEntityHome(entityID);
	}

	public static AppEntityHome getEntityHome(AppOID entityID)
	{
		return session.getEntityHome(entityID);
	}

	// -------------------------------------------------------------- texts

	/**
	 * Sets the provider of the texts; until then the texts come from the
	 * dictionary of the default language.
	 */
	public static void setLabelProvider(ILabelProvider provider)
	{
		labelProvider = provider;
	}

	public static ILabelProvider getLabelProvider()
	{
		if (labelProvider == null)
			labelProvider = new DictionaryLabelProvider(AppDictionary.getInstance());
		return labelProvider;
	}

	public static String getLabelText(long labelID)
	{
		return getLabelProvider().getLabelText(labelID);
	}

	/**
	 * @return the label text with %1, %2 ... replaced by the parameters
	 */
	public static String getLabelText(long labelID, String[] params)
	{
		return getLabelProvider().getLabelText(labelID, params);
	}

	/**
	 * @param withAmpersand false to remove the mnemonic marker
	 */
	public static String getCaptionText(long labelID, boolean withAmpersand)
	{
		return getLabelProvider().getCaptionText(labelID, withAmpersand);
	}

	// ---------------------------------------------------------- providers

	public static IImageProvider getImageProvider()
	{
		return imageProvider;
	}

	public static FontProvider getFontProvider()
	{
		return fontProvider;
	}

	public static ColorProvider getColorProvider()
	{
		return colorProvider;
	}

	public static void setDataViewManager(IAppDataViewManager manager)
	{
		dataViewManager = manager;
	}

	/**
	 * @return the manager of the data views, null before the log-on
	 */
	public static IAppDataViewManager getDataViewManager()
	{
		return dataViewManager;
	}

	// ---------------------------------------------------------- factories

	/**
	 * @return a button of the style captioned with the label
	 */
	public static Button createAppButton(Composite parent, long labelID, int style)
	{
		return AppButton.createButton(parent, labelID, style);
	}

	/**
	 * @return a button of the style captioned with the label and the suffix (for instance "...")
	 */
	public static Button createAppButton(Composite parent, long labelID, String suffix, int style)
	{
		return AppButton.createButton(parent, labelID, style, suffix);
	}

	/**
	 * @return a radio button captioned with the label
	 */
	public static Button createRadioButton(Composite parent, long labelID)
	{
		return AppButton.createButton(parent, labelID, SWT.RADIO);
	}

	/**
	 * Adds an item of the style (SWT.PUSH, SWT.CASCADE ...) captioned with the label to the menu.
	 */
	public static MenuItem createMenuItem(long labelID, Menu parent, int style, SelectionListener listener)
	{
		return createMenuItem(getCaptionText(labelID, true), parent, style, listener);
	}

	public static MenuItem createMenuItem(String text, Menu parent, int style, SelectionListener listener)
	{
		MenuItem item = new MenuItem(parent, style);
		item.setText(text);
		item.addSelectionListener(listener);
		return item;
	}

	/**
	 * @return the field of the attribute (of the UI class the attribute names,
	 *         else of its data type), bound by the binder if one is given;
	 *         null when the attribute has no field
	 */
	public static Control createDataField(Composite parent, long attributeID, AppDataBinder binder)
	{
		return createDataField(parent, AppObjectModel.getAttributeInfo(attributeID), binder);
	}

	public static Control createDataField(Composite parent, AppAttributeInfo attribute, AppDataBinder binder)
	{
		return DataFieldFactory.createDataField(parent, attribute, binder, null, SWT.NONE);
	}

	public static Control createDataField(Composite parent, AppAttributeInfo attribute, AppDataBinder binder, int style)
	{
		return DataFieldFactory.createDataField(parent, attribute, binder, null, style);
	}

	/**
	 * @param fieldClass the class of the field, null for the attribute's
	 */
	public static Control createDataField(Composite parent, AppAttributeInfo attribute, AppDataBinder binder, Class fieldClass)
	{
		return DataFieldFactory.createDataField(parent, attribute, binder, fieldClass, SWT.NONE);
	}

	public static Control createDataField(Composite parent, AppAttributeInfo attribute, AppDataBinder binder, Class fieldClass, int style)
	{
		return DataFieldFactory.createDataField(parent, attribute, binder, fieldClass, style);
	}

	/**
	 * @return the data form of the entity (its own form, else the role's default form);
	 *         the caller opens it on an item or a new one
	 */
	public static IAppDataWindow createDataWindow(Composite parent, AppEntityInfo entityInfo)
	{
		return AppDataFormManager.get(parent, entityInfo, null);
	}

	/**
	 * @return the data form of the entity, the one already open on the item if any
	 */
	public static IAppDataWindow createDataWindow(Composite parent, AppEntityInfo entityInfo, AppOID id)
	{
		return AppDataFormManager.get(parent, entityInfo, id);
	}

	/**
	 * @param style added to the style of a new form
	 */
	public static IAppDataWindow createDataWindow(Composite parent, AppEntityInfo entityInfo, AppOID id, int style)
	{
		return AppDataFormManager.get(parent, entityInfo, id, style);
	}

	/**
	 * @return the data form of the form info, the one already open on the item if any
	 */
	public static IAppDataWindow createDataWindow(Composite parent, AppFormInfo formInfo, AppOID id)
	{
		return AppDataFormManager.get(parent, formInfo, id);
	}

	/**
	 * @return the pane holding the pages and fields of the form, bound by the binder
	 */
	public static AppDataPane createDataPane(Composite parent, AppFormInfo formInfo, AppDataBinder binder)
	{
		return new AppDataPane(parent, formInfo, binder);
	}

	// ----------------------------------------------------------- settings

	/**
	 * @return the settings of the user (file user.dat in the user's data folder)
	 */
	public static AppResourceManager getUserResources()
	{
		return AppResourceManager.get(AppSystem.getUserFolder() + "user.dat"); //$NON-NLS-1$
	}

	/**
	 * @return the sizes and locations of the forms (file forms.dat in the
	 *         user's data folder), null while the folder is not known
	 */
	public static AppResourceManager getFormPrefs()
	{
		if (AppSystem.getUserFolder() == null)
			return null;
		return AppResourceManager.get(AppSystem.getUserFolder() + "forms.dat"); //$NON-NLS-1$
	}

	/**
	 * @return the font of the labels of required fields: the font of the
	 *         user's options (RequiredField.Font), by default the system font
	 *         in bold; the system font if the user turned the marking off
	 */
	public static Font getRequiredFieldFontSWT()
	{
		if (requiredFieldFont == null)
		{
			AppResourceManager resources = getUserResources();
			Font systemFont = Display.getCurrent().getSystemFont();
			Object font = resources.getProperty("RequiredField.Font"); //$NON-NLS-1$
			if (!resources.getProperty("RequiredField.Enabled", true)) //$NON-NLS-1$
				requiredFieldFont = systemFont;
			else if (font instanceof AppFont)
				requiredFieldFont = fontProvider.getFont((AppFont) font);
			else
			{
				FontData data = systemFont.getFontData()[0];
				requiredFieldFont = fontProvider.getFont(new FontData(data.getName(), data.getHeight(), data.getStyle() | SWT.BOLD));
			}
		}
		return requiredFieldFont;
	}

	/**
	 * Sets the font of required fields; null reads it again from the user's options.
	 */
	public static void setRequiredFieldFontSWT(Font font)
	{
		requiredFieldFont = font;
	}

	/**
	 * @return the colour of the labels of required fields: the colour of the
	 *         user's options (RequiredField.Color, red in the lowest byte), by
	 *         default black; the widget foreground if the user turned the
	 *         marking off
	 */
	public static Color getRequiredFieldColorSWT()
	{
		if (requiredFieldColor == null)
		{
			AppResourceManager resources = getUserResources();
			int value = resources.getProperty("RequiredField.Color", -1); //$NON-NLS-1$
			if (!resources.getProperty("RequiredField.Enabled", true)) //$NON-NLS-1$
				requiredFieldColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			else if (value == -1)
				requiredFieldColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
			else
				requiredFieldColor = colorProvider.getColor(value & 0xFF, value >> 8 & 0xFF, value >> 16 & 0xFF);
		}
		return requiredFieldColor;
	}

	/**
	 * Sets the colour of required fields; null reads it again from the user's options.
	 */
	public static void setRequiredFieldColorSWT(Color color)
	{
		requiredFieldColor = color;
	}

	/**
	 * @return the folder the user saves files to (option OutputFolder), by
	 *         default the user's data folder
	 */
	public static String getOutputFolder()
	{
		return (String) getUserResources().getProperty("OutputFolder", AppSystem.getUserFolder()); //$NON-NLS-1$
	}

	// ---------------------------------------------------------- providers

	/**
	 * The texts of a dictionary.
	 */
	private static final class DictionaryLabelProvider implements ILabelProvider
	{
		private final AppDictionary dictionary;

		DictionaryLabelProvider(AppDictionary dictionary)
		{
			this.dictionary = dictionary;
		}

		public String getLabelText(long labelID)
		{
			return dictionary.getLabelText(labelID);
		}

		public String getLabelText(long labelID, String[] params)
		{
			String text = dictionary.getLabelText(labelID);
			for (int i = params.length; i > 0; i--)
				text = AppUtilities.replace(text, "%" + i, params[i - 1] == null ? "" : params[i - 1], false); //$NON-NLS-1$ //$NON-NLS-2$
			return text;
		}

		public String getCaptionText(long labelID, boolean withAmpersand)
		{
			String text = dictionary.getLabelText(labelID);
			return withAmpersand ? text : AppUtilities.toCaptionWithoutAmpersand(text);
		}

		public String getMessageText(long messageID)
		{
			return dictionary.getMessageText(messageID);
		}

		public String getMessageText(long messageID, String[] params)
		{
			return dictionary.getMessageText(messageID, params);
		}
	}

	/**
	 * The images of the images folder: name + size (16 or 32) or name, as
	 * .png or .gif. An image that is not there is a blank placeholder.
	 */
	private static final class ImageProvider implements IImageProvider
	{
		private static final String[] EXTENSIONS = {".png", ".gif"}; //$NON-NLS-1$ //$NON-NLS-2$

		private final Hashtable images = new Hashtable();

		public Image getImage(String name)
		{
			return getImage(name, 0);
		}

		public Image getImage(String name, int size)
		{
			Image image = find(name, size);
			return image != null ? image : placeholder(size);
		}

		public Image getImage(String name, int size, String defaultName)
		{
			Image image = find(name, size);
			return image != null ? image : getImage(defaultName, size);
		}

		public Image getImage(AppEntityInfo entityInfo, int size)
		{
			return getImage(entityInfo == null ? null : entityInfo.getIconName(), size);
		}

		public Image getIcon(String name)
		{
			return getImage(name, 16);
		}

		public Image getImageByExtension(String extension, int size)
		{
			String key = "*" + extension + size; //$NON-NLS-1$
			Image image = (Image) images.get(key);
			if (image == null)
			{
				Program program = Program.findProgram(extension);
				ImageData data = program == null ? null : program.getImageData();
				if (data == null)
					return placeholder(size);
				if (data.width != size)
					data = data.scaledTo(size, size);
				image = new Image(Display.getCurrent(), data);
				images.put(key, image);
			}
			return image;
		}

		public ImageDescriptor getImageDescriptor(String name)
		{
			return ImageDescriptor.createFromImage(getImage(name));
		}

		public ImageDescriptor getImageDescriptor(String name, int size)
		{
			return ImageDescriptor.createFromImage(getImage(name, size));
		}

		public ImageDescriptor getImageDescriptor(AppEntityInfo entityInfo, int size)
		{
			return ImageDescriptor.createFromImage(getImage(entityInfo, size));
		}

		/**
		 * @return the image of the file of the name, null if there is none
		 */
		private Image find(String name, int size)
		{
			if (name == null || AppSystem.getImagesFolder() == null)
				return null;
			String key = name + "#" + size; //$NON-NLS-1$
			Image image = (Image) images.get(key);
			if (image != null)
				return image;
			String[] names = size > 0 ? new String[] {name + size, name} : new String[] {name};
			for (int i = 0; i < names.length; i++)
			{
				for (int j = 0; j < EXTENSIONS.length; j++)
				{
					File file = new File(AppSystem.getImagesFolder(), names[i] + EXTENSIONS[j]);
					if (file.isFile())
					{
						image = new Image(Display.getCurrent(), file.getPath());
						images.put(key, image);
						return image;
					}
				}
			}
			return null;
		}

		/**
		 * @return a transparent image of the size (32 pixels for size 0)
		 */
		private Image placeholder(int size)
		{
			if (size <= 0)
				size = 32;
			String key = "#" + size; //$NON-NLS-1$
			Image image = (Image) images.get(key);
			if (image == null)
			{
				ImageData data = new ImageData(size, size, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)}));
				data.transparentPixel = 0;
				image = new Image(Display.getCurrent(), data);
				images.put(key, image);
			}
			return image;
		}
	}

	/**
	 * The fonts of the console, one per font description; they stay until
	 * the program ends.
	 */
	public static final class FontProvider
	{
		private final Hashtable fonts = new Hashtable();

		private FontProvider()
		{
		}

		public Font getFont(FontData fontData)
		{
			Font font = (Font) fonts.get(fontData);
			if (font == null)
			{
				font = new Font(Display.getCurrent(), fontData);
				fonts.put(fontData, font);
			}
			return font;
		}

		/**
		 * @return the font of the name, size, weight (bold from 700) and italic style;
		 *         null (the default font) for no font
		 */
		public Font getFont(AppFont font)
		{
			if (font == null)
				return null;
			int style = (font.getWeight() >= 700 ? SWT.BOLD : SWT.NORMAL) | (font.isItalic() ? SWT.ITALIC : SWT.NORMAL);
			return getFont(new FontData(font.getName(), font.getSize(), style));
		}
	}

	/**
	 * The colours of the console.
	 */
	public static final class ColorProvider
	{
		private ColorProvider()
		{
		}

		public Color getColor(int red, int green, int blue)
		{
			return new Color(red, green, blue);
		}

		public Color getColor(AppColor color)
		{
			int rgb = color.getRGB();
			return getColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
		}
	}
}
