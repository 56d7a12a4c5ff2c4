package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.AbstractColumnSettings;
import com.hp.ifc.ui.widgets.list.AbstractFormatProvider;
import com.hp.ifc.ui.widgets.list.IColumn;
import com.hp.ifc.ui.widgets.list.ListViewer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of {@link ListItem}s shown by a {@link ListViewer} created in the
 * parent: the first column shows the text and the icon of an item, the next
 * columns its sub items.
 */
public class AppListView {
	private static final int DEFAULT_STYLE = SWT.BORDER | SWT.MULTI
			| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;

	private final ListViewer viewer;

	public AppListView(Composite parent) {
		this(parent, DEFAULT_STYLE);
	}

	public AppListView(Composite parent, int style) {
		viewer = new ListViewer(parent, style);
	}

	/**
	 * @return the viewer showing the list
	 */
	public ListViewer getDelegate() {
		return viewer;
	}

	/**
	 * Appends a column without a header.
	 */
	public void addColumn() {
		addColumn(""); //$NON-NLS-1$
	}

	public void addColumn(String header) {
		addColumn(new ListColumn(header));
	}

	/**
	 * @param labelId
	 *            label id of the header
	 */
	public void addColumn(long labelId) {
		addColumn(AppUIManager.getLabelText(labelId));
	}

	public void addColumn(long labelId, int width, int alignment) {
		addColumn(AppUIManager.getLabelText(labelId), width, alignment);
	}

	/**
	 * @param header
	 *            the header text
	 * @param width
	 *            the width in pixels
	 * @param alignment
	 *            SWT.LEFT, SWT.CENTER or SWT.RIGHT
	 */
	public void addColumn(String header, int width, int alignment) {
		addColumn(new ListColumn(header, width, alignment));
	}

	public void addColumn(ListColumn column) {
		viewer.addColumn(column);
	}

	/**
	 * @return the selected items
	 */
	public ListItem[] getSelectedItems() {
		List<?> selection = ((IStructuredSelection) viewer.getSelection())
				.toList();
		return selection.toArray(new ListItem[selection.size()]);
	}

	public void addMouseListener(MouseListener listener) {
		viewer.getTable().addMouseListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		viewer.getTable().addKeyListener(listener);
	}

	/**
	 * An item of the list: a text with a small and a large icon, sub items
	 * for the next columns and data.
	 */
	public static class ListItem {
		private String text;

		private final Image smallImage;

		private final Image largeImage;

		private Object[] subItems = new Object[0];

		private Object data;

		public ListItem(String text, Image image) {
			this(text, image, null);
		}

		public ListItem(String text, Image smallImage, Image largeImage) {
			this.text = text;
			this.smallImage = smallImage;
			this.largeImage = largeImage;
		}

		/**
		 * @param name
		 *            the name of the item, shown when it has no text
		 * @param text
		 *            the text
		 * @param smallImage
		 *            the 16 pixel icon
		 * @param largeImage
		 *            the 32 pixel icon
		 */
		public ListItem(String name, String text, Image smallImage,
				Image largeImage) {
			this(text != null ? text : name, smallImage, largeImage);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/**
		 * @param size
		 *            16 or 32
		 * @return the icon of that size, the other one when it has none
		 */
		Image getImage(int size) {
			if (size > 16 && largeImage != null) {
				return largeImage;
			}
			return smallImage != null ? smallImage : largeImage;
		}

		public Object getSubItem(int index) {
			return index < subItems.length ? subItems[index] : null;
		}

		public void setSubItem(int index, Object value) {
			if (index >= subItems.length) {
				Object[] grown = new Object[index + 1];
				System.arraycopy(subItems, 0, grown, 0, subItems.length);
				subItems = grown;
			}
			subItems[index] = value;
		}

		public void setSubItems(Object[] values) {
			subItems = values != null ? values : new Object[0];
		}

		public int getSubItemCount() {
			return subItems.length;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public String toString() {
			return text;
		}
	}

	/**
	 * A column of the list: column 0 shows the text and icon of the items,
	 * column n their sub item n - 1.
	 */
	public static class ListColumn extends AbstractColumnSettings implements IColumn {
		private final String header;

		private final int alignment;

		private AbstractFormatProvider formatProvider;

		public ListColumn(String header) {
			this(header, 0, SWT.LEFT);
		}

		/**
		 * @param header
		 *            the header text
		 * @param width
		 *            the width in pixels, 0 for the default
		 * @param alignment
		 *            SWT.LEFT, SWT.CENTER or SWT.RIGHT
		 */
		public ListColumn(String header, int width, int alignment) {
			this.header = header;
			setWidth(width);
			this.alignment = alignment;
		}

		public String getColumnHeaderText() {
			return header;
		}

		public int getAlignment() {
			return alignment;
		}

		public AbstractFormatProvider getFormatProvider() {
			return formatProvider;
		}

		public void setFormatProvider(AbstractFormatProvider formatProvider) {
			this.formatProvider = formatProvider;
		}

		public Object getValue(Object element, int columnIndex) {
			if (!(element instanceof ListItem)) {
				return element;
			}
			ListItem item = (ListItem) element;
			return columnIndex == 0 ? item.getText() : item
					.getSubItem(columnIndex - 1);
		}

		public Image getImage(Object element, int columnIndex, int size) {
			if (columnIndex == 0 && element instanceof ListItem) {
				return ((ListItem) element).getImage(size);
			}
			return null;
		}
	}
}
