/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.hp.ifc.ui.cpl;

class AppAttachmentPropertySheetClosure {
}
