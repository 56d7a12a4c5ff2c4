package com.hp.ifc.ui;

/**
 * A data field editing a number.
 */
public interface IAppNumberField extends IAppDataField {
}
