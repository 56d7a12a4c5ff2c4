/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.hp.ifc.ui;

class AppChartViewClosure
{

}
