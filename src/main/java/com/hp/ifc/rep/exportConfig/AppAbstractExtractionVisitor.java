package com.hp.ifc.rep.exportConfig;

/**
 * Extracts the data of one export view: each kind of export view has its
 * own visitor (see AppExportViewInfoFilter.getExtractionVisitor).
 */
public abstract class AppAbstractExtractionVisitor {
    protected AppAbstractExtractionVisitor() {
    }
}
