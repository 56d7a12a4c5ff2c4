package com.hp.ifc.rep.exportConfig;

/**
 * The extraction visitor of a filter export view: it extracts the items the
 * filter selects, with the associated items the user wants.
 */
public class AppExtractionVisitorFilter extends AppAbstractExtractionVisitor {
    private final AppExportViewInfoFilter view;

    public AppExtractionVisitorFilter(AppExportViewInfoFilter view) {
        this.view = view;
    }
}
