package com.hp.ifc.ui.fld;

/**
 * Marks a field that fills the whole width of its row on a data form
 * (lists, trees, grids), instead of keeping the default field size.
 */
public interface IExpandable {
}
