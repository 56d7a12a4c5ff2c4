package com.hp.ifc.ui.widgets;

/**
 * What the columns of a grid (grid.AbstractColumn) and of a list
 * (AppListView.ListColumn) hold alike: the tool tip of the header, the width
 * in pixels, and whether the column is shown, sorts, resizes and shows a
 * Boolean value as a check box.
 */
public abstract class AbstractColumnSettings {

	private String description;

	private int width = 100;

	private boolean visible = true;

	private boolean sortable = true;

	private boolean resizable = true;

	private boolean checkable;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}
}
