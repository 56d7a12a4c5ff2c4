package com.hp.ifc.ui.cpl;

// Synthetic marker class without members.

class AppRegionalSettingsPropertySheetClosure {



}
