/*
 * Shows a list of model objects as cards in a Nebula Gallery, one card per element, each with a
 * caption band and one labelled line per visible column. Columns are registered with addColumns.
 * setModel copies the list into elements, and refresh disposes the old gallery items and builds
 * one GalleryItem per element, storing a CardRowItem snapshot of each column's label and image as
 * its data. The inner renderer paints each card from that snapshot, using the format provider for
 * fonts and colours and getColumnWidth to align values. Sorting reorders elements in place before
 * a rebuild, and selection calls map gallery items back to elements by identity. A format provider
 * is needed before visible columns are added or cards are measured.
 */
package com.hp.ifc.ui.widgets.card;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IFormatProvider;
import com.hp.ifc.ui.widgets.IGridControl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.gallery.AbstractGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CardViewer extends Composite implements IGridControl,
		ISelectionProvider {
	private final Gallery gallery;
	private final GalleryItem root;
	private final NoGroupRenderer groupRenderer;
	/**
	 * Rendering list: checkable columns are wrapped in BooleanColumnAdapter, so index j here
	 * matches userColumns index j and the text and image slot j of each CardRowItem.
	 */
	protected List<ICardColumn> columns = new ArrayList<ICardColumn>();
	/**
	 * Columns exactly as the caller passed them, unwrapped; getColumnAt and getColumnCount read
	 * this list.
	 */
	protected List<ICardColumn> userColumns = new ArrayList<ICardColumn>();
	
	/**
	 * Indexes into columns, kept parallel to orders; setSortColumns requires both arrays to have
	 * the same length.
	 */
	protected int[] sortColumns = new int[0];

	protected IColumn.Order[] orders = new IColumn.Order[0];

	private IFormatProvider formatProvider;

	private static final int H_GAP = 6;

	private static final int V_GAP = 4;

	/**
	 * Keeps the SWT adapter created for each ISelectionChangedListener so that
	 * removeSelectionChangedListener can find the adapter again.
	 */
	private Map<ISelectionChangedListener, SelectionListener> listenerMap = new HashMap<ISelectionChangedListener, SelectionListener>();

	private int spacing = 3;

	/**
	 * Null until setModel and again after clearModel; buildModel iterates it, so refresh needs a
	 * model to be set first.
	 */
	private Object[] elements;

	/**
	 * -1 means not measured yet; getColumnWidth measures lazily, and addColumns and clearColumns
	 * reset the value to -1.
	 */
	protected int columnWidth = -1;

	private List<GalleryItem> items = new ArrayList<GalleryItem>();

	private String captionPrefix = "";

	private boolean showEmpty;

	/**
	 * Passed straight to GC.setFont, where null selects the default font.
	 */
	private Font headerFont;

	public CardViewer(Composite parent) {
		this(parent, true);
	}
	/**
	 * The multi flag picks SWT.MULTI or SWT.SINGLE. The item height of 200 is only a starting
	 * value, replaced by computeHeight whenever columns are added. Every card is created under the
	 * single root item, and the NoGroupRenderer draws no group header for it.
	 */
	public CardViewer(Composite parent, boolean multi) {
		super(parent, SWT.BORDER);
		setLayout(new FillLayout());
		gallery = new Gallery(this, (multi ? SWT.MULTI : SWT.SINGLE) | SWT.H_SCROLL);
		this.groupRenderer = new NoGroupRenderer();
		groupRenderer.setItemHeight(200);
		groupRenderer.setMinMargin(spacing);
		groupRenderer.setDrawVertically(true);
		groupRenderer.setAutoMargin(false);
		gallery.setGroupRenderer(groupRenderer);
		gallery.setItemRenderer(new CardItemRenderer());
		this.root = new GalleryItem(gallery, SWT.NONE);
	}
	
	/**
	 * Sets the card item width
	 */
	public void setCardItemWidth(int width) {
		groupRenderer.setItemWidth(width);
	}
	
	/**
	 * Sets the card spacing. The default is 3
	 * @param spacing The spacing in pixels between cards. 
	 */
	public void setCardSpacing(int spacing) {
		this.spacing = spacing;
		groupRenderer.setMinMargin(spacing);
		
	}

	/**
	 * @return Gets the number of rows in this viewer
	 */
	public int getRowCount() {
		return items.size();
	}

	/**
	 * Sets the multi selection. Default is true.
	 * @param multi
	 */
	public void setMultiSelect(boolean multi) {
		// Writes the Gallery's private multi field through reflection. Any failure, such as a
		// missing field or a security restriction, is swallowed, so the mode then stays as chosen
		// in the constructor.
		try {
			Field field = Gallery.class.getDeclaredField("multi");
			field.setAccessible(true);
		    field.setBoolean(gallery, multi);
		} catch (Throwable t) {
			
		}
	}

	/**
	 * Every column must implement ICardColumn or the cast throws ClassCastException. Each visible
	 * column adds a line to a card, so the card height is recomputed after adding.
	 */
	public void addColumns(IColumn ... columns) {
		for (IColumn column : columns) {
			userColumns.add((ICardColumn) column);
			if (column.isCheckable()) {
				this.columns.add(new BooleanColumnAdapter(
						(ICardColumn) column));
			} else {
				this.columns.add((ICardColumn) column);
			}
		}
		// New header texts may be wider than the old ones, so the label width is measured again on
		// next use.
		columnWidth = -1;
		groupRenderer.setItemHeight(computeHeight());
	}

	public ICardColumn[] getUserColumns() {
		return userColumns.toArray(new ICardColumn[userColumns.size()]);
	}

	public void clearColumns() {
		columns.clear();
		userColumns.clear();
		columnWidth = -1;
	}

	public void clearModel() {
		this.elements = null;
		clear();
	}

	private void clear() {
		for(GalleryItem item: items) {
			if (!item.isDisposed()) {
				item.dispose();
			}
		}
		items.clear();
	}

	public IFormatProvider getFormatProvider() {
		return formatProvider;
	}

	public void setFormatProvider(IFormatProvider formatProvider) {
		this.formatProvider = formatProvider;
	}

	/**
	 * Returns the unwrapped column as added, not its BooleanColumnAdapter.
	 */
	public IColumn getColumnAt(int index) {
		return userColumns.get(index);
	}

	/**
	 * Checks against columns, whose size always equals that of userColumns because both lists grow
	 * and clear together.
	 */
	private void checkColumn(int... indexes) {
		for (int i : indexes) {
			if (i < 0 || i >= columns.size()) {
				throw new IllegalArgumentException("Column index out of bound: " + i);
			}
		}
	}

	/**
	 * Takes the widest "header:" label over all columns, visible or not, measured in the
	 * provider's default font, and adds 12 px. For example, widths 40 and 55 give 67. With no
	 * columns the -1 stays and the result is 11.
	 */
	public int getColumnWidth() {
		checkWidget();
		if (columnWidth == -1) {
			GC gc = new GC(getDisplay());
			for (int i = 0; i < columns.size(); i++) {
				ICardColumn column = columns.get(i);
				gc.setFont(formatProvider.getFont(null));
				Rectangle r = getBounds(gc, column.getColumnHeaderImage(),
						column.getColumnHeaderText() + ":");
				if (columnWidth < r.width) {
					columnWidth = r.width;
				}
			}
			gc.dispose();
			columnWidth += 12;
		}
		return columnWidth;
	}

	/**
	 * A manual width holds until the next addColumns or clearColumns resets it to -1.
	 */
	public void setColumnWidth(int columnWidth) {
		checkWidget();
		this.columnWidth = columnWidth;
	}

	/**
	 * Sets whether empty fields are shown.
	 * @param showEmpty
	 */
	public void setShowEmptyFields(boolean showEmpty) {
		this.showEmpty = showEmpty;		
	}
	
	/**
	 * @param captionPrefix The prefix for card caption
	 */
	public void setCardCaptionPrefix(String captionPrefix) {
		this.captionPrefix  = captionPrefix;		
	}

	/**
	 * Set the font used in card header
	 * @param headerFont
	 */
	public void setCardHeaderFont(Font headerFont) {
		this.headerFont = headerFont;		
	}	
	
	/**
	 * Copying into an array lets sort reorder the cards without touching the caller's list.
	 * clearModel disposes the old cards first.
	 */
	public void setModel(List<?> list) {
		clearModel();
		elements = list.toArray(new Object[list.size()]);
		refresh();
	}
	
	/**
	 * Snapshots every column's label and image per element; a null label becomes "" and a null
	 * image leaves the slot unset. The caption comes from the first column, so a non-empty model
	 * needs at least one column or columns.get(0) throws.
	 */
	private void buildModel() {
		for (int i = 0; i < elements.length; i++) {
			CardRowItem row = new CardRowItem(elements[i]);
			for (int j = 0; j < columns.size(); j++) {
				ICardColumn column = columns.get(j);
				if (column.getImage(elements[i]) != null) {
					row.setImage(j, column.getImage(elements[i]));
				}
				row.setText(j, (column.getLabel(elements[i]) != null? column
						.getLabel(elements[i]) : ""));
			}
			row.setText(captionPrefix + columns.get(0).getCardCaptionLabel(elements[i]));
			row.setImage(columns.get(0).getCardCaptionImage(elements[i]));
			// Items are appended under root in elements order, so card order, items order and
			// traverse order all match.
			GalleryItem item = new GalleryItem(root, SWT.NONE);
			item.setImage(row.getImage());
			item.setText(row.getText());
			item.setData(row);			
			items.add(item);
		}	
	}

	/**
	 * Both arrays are stored by reference. The elements are sorted first, then refresh rebuilds
	 * the cards in the new order.
	 */
	public void setSortColumns(int[] cols, IColumn.Order[] orders) {
		if (cols.length != orders.length) {
			throw new IllegalArgumentException("Size mismatch");
		}
		checkColumn(cols);
		this.sortColumns = cols;
		this.orders = orders;
		sort();
		refresh();
	}

	/**
	 * Compares key by key: each column's result is multiplied by its order's value, so a negative
	 * value reverses that key, and a zero falls through to the next key. Arrays.sort on objects is
	 * stable, so elements that tie on all keys keep their current order.
	 */
	private void sort() {
		Comparator<Object> comparator = new Comparator<Object>() {
			public int compare(Object e1, Object e2) {
				for (int i = 0; i < sortColumns.length; i++) {
					int result = orders[i].getValue()
							* columns.get(sortColumns[i]).compare(e1, e2);
					if (result != 0) {
						return result;
					}
				}
				return 0;
			}
		};
		Arrays.sort(elements, comparator);
	}

	/**
	 * Only forgets the keys; the elements stay in their current sorted order until the next
	 * setModel.
	 */
	public void clearSortColumns() {
		if (sortColumns.length == 0) {
			return;
		}
		sortColumns = new int[0];
		orders = new IColumn.Order[0];
	}

	public void updateItem(Object item) {
		for (GalleryItem i : items) {
			if (((CardRowItem)i.getData()).getElement() == item) {
			}
		}
	}

	public List<Object> traverse() {
		List<Object> result = new ArrayList<Object>();
		for (GalleryItem item : items) {
			result.add(((CardRowItem)item.getData()).getElement());
		}
		return result;
	}

	/**
	 * Old items are disposed before buildModel creates new ones, and the gallery is then told the
	 * new item count.
	 */
	public void refresh() {
		clear();
		buildModel();
		gallery.refresh(items.size());
	}

	/**
	 * Adds selection listener
	 *
	 * @see {@link Gallery#addSelectionListener(SelectionListener)}
	 */
	public void addSelectionListener(SelectionListener listener) {
		gallery.addSelectionListener(listener);
	}

	/**
	 * Removes selection listener
	 * @see {@link Gallery#removeSelectionListener(SelectionListener)}
	 */
	public void removeSelectionListener(SelectionListener listener) {
		gallery.removeSelectionListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addSelectionChangedListener(
			final ISelectionChangedListener listener) {
		// The selection is read when each event fires, so listeners always get the current
		// elements rather than the raw gallery items.
		SelectionListener sl = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				listener.selectionChanged(new SelectionChangedEvent(
						CardViewer.this, getSelection()));
			}
		};
		listenerMap.put(listener, sl);
		addSelectionListener(sl);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		// A listener that was never added maps to null and is ignored.
		SelectionListener sl = listenerMap.get(listener);
		if (sl != null) {
			removeSelectionListener(sl);
		}
	}

	/**
	 * Matches elements by identity (==), not equals; passed objects not shown in the viewer are
	 * ignored. The gallery selection is replaced by the matched items.
	 */
	public void setSelected(Object ... selected) {
		List<GalleryItem> items2Select = new ArrayList<GalleryItem>();
		for (GalleryItem item : items) {
			CardRowItem model = (CardRowItem) item.getData();
			for (Object i : selected) {
				if (model.getElement() == i) {
					items2Select.add(item);
					break;
				}
			}
		}
		gallery.setSelection(items2Select.toArray(new GalleryItem[items2Select
				.size()]));
	}	

	/**
	 * Returns null for a row outside 0..items.size()-1 or for an item whose data is not a
	 * CardRowItem.
	 */
	public Object getElementAtRow(int row) {
		return (row >= 0 && row < items.size() && root.getItem(row).getData() instanceof CardRowItem ? ((CardRowItem) root.getItem(row).getData())
				.getElement()
						: null);
	}

	/**
	 * Each selected item is turned into its index with gallery.indexOf; a null selection gives an
	 * empty array.
	 */
	public int[] getSelectedIndex() {
		GalleryItem[] selection = gallery.getSelection();
		if (selection != null) {
			int[] result = new int[selection.length];
			for (int i = 0; i < selection.length; i++) {
				result[i] = gallery.indexOf(selection[i]);
			}
			return result;
		}
		return new int[0];
	}

	public int getColumnCount() {
		return userColumns.size();
	}

	public void selectAll() {
		gallery.selectAll();
	}

	public Control getControl() {
		return gallery;
	}

	/**
	 * Disposed items and items without CardRowItem data are left out, so the result can be shorter
	 * than the gallery selection.
	 */
	public Object[] getSelected() {
		GalleryItem[] selection = gallery.getSelection();
		if (selection == null) {
			return new Object[0];
		}
		List<Object> result = new ArrayList<Object>();
		for (GalleryItem i : selection) {
			if (!i.isDisposed() && i.getData() instanceof CardRowItem) {
				result.add(((CardRowItem)i.getData()).getElement());
			}
		}
		return result.toArray(new Object[result.size()]);
	}

	/**
	 * Builds one string per selected card from the visible user columns' current labels, not the
	 * snapshot, with the separator after each label. For example, labels "A" and "B" with ";" give
	 * "A;B;".
	 */
	public String[] getSelectedAsString(String separator) {
		GalleryItem[] selection = gallery.getSelection();
		if (selection == null) {
			return new String[0];
		}
		List<String> result = new ArrayList<String>();
		for (GalleryItem i : selection) {
			if (!i.isDisposed()) {
				Object value = ((CardRowItem)i.getData()).getElement();			
				StringBuilder builder = new StringBuilder();
				for (int j = 0; j < getColumnCount(); j++) {
					IColumn column = getColumnAt(j);
					if (column.isVisible()) {
						builder.append(column.getLabel(value)).append(separator);
					}
				}
				result.add(builder.toString());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Returns the size of one line plus offsets: x is the image's vertical offset and y the
	 * text's, and the shorter of the two is centred. Without an image it gives x 0, y 1 and text
	 * height + 2. Example: text 15 high and image 20 give x 1, y (20-15)/2 = 2, height 22.
	 */
	private Rectangle getBounds(GC gc, Image image, String text) {
		Point te = gc.textExtent(text);
		if (image == null) {
			return new Rectangle(0, 1, te.x, te.y + 2);
		} else {
			int x;
			int y;
			int height;
			int width = te.x + image.getImageData().width + H_GAP;
			if (te.y < image.getImageData().height) {
				x = 1;
				y = (image.getImageData().height - te.y) / 2;
				height = image.getImageData().height;
			} else {
				x = (te.y - image.getImageData().height) / 2;
				y = 1;
				height = te.y;
			}
			return new Rectangle(x, y, width, height +2);
		}
	}

	/**
	 * width is an absolute right edge, not a width: the clip spans x to width. Centring with
	 * x=100, width=300 and text 50 wide gives x = 100 + 75 = 175. Text wider than the space is
	 * clipped, and the previous clip is restored afterwards.
	 */
	private static void drawText(GC gc, String text, int x, int y, int width,	int align) {
		Rectangle rect = gc.getClipping();
		Point p = gc.stringExtent(text);
		gc.setClipping(x, y, width - x, p.y);
		if (align == SWT.CENTER) {
			x += (width - x - p.x) / 2;
		} else if (align == SWT.RIGHT) {
			x = width - p.x;
		}
		gc.drawString(text, x, y);
		gc.setClipping(rect);
	}

	/**
	 * Sums V_GAP, the caption height measured in the header font, and for each visible column its
	 * header-label height plus V_GAP. Example: caption 17 and two 17 px columns give 4+17+21+21 =
	 * 63. Values are not measured.
	 */
	private int computeHeight() {
		int  h = V_GAP;
		GC gc = new GC(getDisplay());
		gc.setFont(headerFont);
		h += getBounds(gc, null, "").height;
		for (int i = 0; i < columns.size(); i++) {
			ICardColumn column = columns.get(i);
			if (column.isVisible()) {			
				gc.setFont(formatProvider.getFont(null));	
				Rectangle r1 = getBounds(gc, column.getColumnHeaderImage(),
						column.getColumnHeaderText());
				h += r1.height + V_GAP;
			}
		}
		gc.dispose();
		return h;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISelection getSelection() {
		return new StructuredSelection(getSelected());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSelection(ISelection selection) {
	}

	/**
	 * Paints a card from its CardRowItem, using the inherited selected flag to choose the border
	 * and header colours.
	 */
	private class CardItemRenderer extends AbstractGalleryItemRenderer {

		private Color titleBackgroundColor;
		private Color titleForegroundColor;
		private Color backgroundColor;
		private Color foregroundColor;
		/**
		 * False by default, so separator lines between rows are drawn only after
		 * setLinesVisible(true).
		 */
		private boolean linesVisible;

		public CardItemRenderer() {
			titleBackgroundColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
			backgroundColor = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			foregroundColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			titleForegroundColor  = getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}

		/**
		 * The colours come from Display.getSystemColor and are not owned here, so nothing is
		 * disposed.
		 */
		public void dispose() {
		}

		public boolean getLinesVisible() {
			return linesVisible;
		}

		public void setLinesVisible(boolean linesVisible) {
			this.linesVisible = linesVisible;
		}

		public void draw(GC gc, GalleryItem item, int index, int x, int y,
				int width, int height) {
			int y0 = y;
			Image img = item.getImage();
			// Item
			CardRowItem rowItem = (CardRowItem) item.getData();
			Object ue = rowItem.getElement();

			// Rectangle
			gc.setForeground(selected ? getDisplay()
					.getSystemColor(SWT.COLOR_LIST_SELECTION) : titleBackgroundColor);
			gc.setBackground(backgroundColor);
			// Fills the card body and draws its outline before the header band is painted over the
			// top.
			gc.fillRectangle(x + 1, y + 1, width - 2, height - 2);
			gc.drawRectangle(x, y, width - 1, height - 1);

			// Draw Header
			gc.setFont(headerFont);
			// The header band's height comes from the caption text and image measured in the
			// header font.
			Rectangle nb = getBounds(gc, img, item.getText());
			gc.setBackground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : titleBackgroundColor);
			gc.fillRectangle(x, y, width - 1, nb.height);
			gc.setForeground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT): titleForegroundColor);
			if (img != null) {
				// Following getBounds, nb.x offsets the image and nb.y offsets the text
				// vertically.
				gc.drawImage(img, x + H_GAP, y + nb.x);
				gc.drawText(item.getText(), x + H_GAP + H_GAP
						+ img.getImageData().width, y + nb.y);
			} else {
				gc.drawText(item.getText(), x + H_GAP, y + nb.y);
			}

			y += nb.height;

			gc.setBackground(backgroundColor);
			for (int i = 0; i < columns.size(); i++) {
				gc.setForeground(foregroundColor);
				ICardColumn column = columns.get(i);		
				if (column.isVisible()) {
					gc.setFont(formatProvider.getFont(null));
					Rectangle nb1 = getBounds(gc, column.getColumnHeaderImage(),
							column.getColumnHeaderText());
					Rectangle nb2 = getBounds(gc, rowItem.getImage(i), rowItem
							.getText(i));

					// Centres the shorter of label and value: a positive offset means the value is
					// taller, so the label moves down; otherwise the value does.
					int yOffset = (nb2.height - nb1.height) / 2;

					if (yOffset > 0) {
						nb1.x += yOffset;
						nb1.y += yOffset;
					} else {
						nb2.x += -yOffset;
						nb2.y += -yOffset;
					}

					// Clips the row to the card, leaving H_GAP free on the right.
					gc.setClipping(x, y, width - H_GAP, height);
					if (column.getColumnHeaderImage() != null) {			
						gc.drawImage(column.getColumnHeaderImage(), x + H_GAP,
								y + nb1.x);
						gc.drawText(column.getColumnHeaderText()+ ":", x
								+ H_GAP + H_GAP
								+ column.getColumnHeaderImage().getImageData().width, y
								+ nb1.y);
					} else {
						gc.drawText(column.getColumnHeaderText() + ":",
								x + H_GAP, y + nb1.y);
					}

					// The value colour comes from the provider per element, falling back to the
					// default foreground when null.
					Color color = formatProvider.getForeground(ue);
					if (color != null) {
						gc.setForeground(color);
					} else {
						gc.setForeground(foregroundColor);
					}
					gc.setFont(formatProvider.getFont(ue));
					if (rowItem.getImage(i) != null) {
						// Values start at getColumnWidth() + H_GAP from the card's left edge, so
						// they line up across all rows; the first call may measure the width.
						gc.drawImage(rowItem.getImage(i), x + getColumnWidth()
								+ H_GAP, y + nb2.x);
						drawText(gc, rowItem.getText(i), x + getColumnWidth()
								+ H_GAP + H_GAP
								+ rowItem.getImage(i).getImageData().width,
								y + nb2.y, x + width - 1, column.getAlignment().getValue());
					} else {
						drawText(gc, rowItem.getText(i), x + getColumnWidth()
								+ H_GAP, y + nb2.y, x + width - 1, column
								.getAlignment().getValue());
					}
					// Moves down by the taller of label and value plus V_GAP; the optional
					// separator sits on the last pixel above the next row.
					y += (nb1.height > nb2.height ? nb1.height : nb2.height)
							+ V_GAP;
					gc.setForeground(titleBackgroundColor);
					gc.setClipping((Rectangle) null);
					if (linesVisible) {
						gc.drawLine(x + 1, y - 1, x + width - 2, y - 1);
					}
				}
			}
			// The border is drawn again last because the header band fill covers its top edge.
			gc.setForeground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : titleBackgroundColor);
			gc.drawRectangle(x, y0, width - 1, height - 1);
			rowItem.setItemWidth(width);
			// Records the height actually painted, from the top of the card to the bottom of the
			// last row.
			rowItem.setItemHeight(y - y0);
		}
	}
}
