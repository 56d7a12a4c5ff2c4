package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/* 
 * Container for various data. 
 * Contains columns (values) according to ColumnDataType[]
 * 
 */
public class GridRecordSet
{
	/**
	 * One slot per column. A slot stays null until setField fills it.
	 */
	protected GridField[] fields;
	protected int colCount;	
	protected AppOID oid;
	protected Color backColor;
	protected Color foreColor;
	protected Font font;

	/**
	 * The column count is fixed here and equals the array length.
	 */
	GridRecordSet(int colCount)
	{	
	  this.colCount = colCount;
	  this.fields = new GridField[this.colCount]; 
	}
	
	/**
	 * Get unique object id.
	 * 
	 * @return the unique AppOID for the row
	 */
	public AppOID getOid()
	{
		return oid;
	}
	
	/**
	 * Set unique object id.
	 * 
	 * @param oid The unique AppOID for the row
	 */
	public void setOid(AppOID oid)
	{
		this.oid = oid;
	}
	
	/**
	 * The user should not access this call.
	 * 
	 * @return Returns the fields.
	 */
	public GridField[] getFields()
	{
		return this.fields;
	}

	/**
	 * Stores the value with no image.
	 */
	public void setField(Object table, int index)
	{
	  this.setField(null, table, index);
	}

	public void setField(Image image, Object value, int column)
	{
  	// Only the upper bound is checked, so a negative index throws ArrayIndexOutOfBoundsException
  	// from the array.
  	if (column >= this.colCount)
	    throw new RuntimeException("invalid column index :" + column); 

  	this.fields[column] = new GridField(image, value);	  
	}

	public Object getValue(int column)
	{	  
  	if (column >= this.colCount)
	    throw new RuntimeException("invalid column index :" + column); 
  	
  	// An unset column returns null.
  	return fields[column] != null ? fields[column].data : null;
	}

	public boolean equals(Object obj)
	{
	  // Records are equal only when the other oid is non-null and equal. Field values play no
	  // part.
	  GridRecordSet ref = (GridRecordSet) obj;
	  
	  if (ref != null && 
	    ref.oid != null && 
	    ref.oid.equals(this.oid)) 
	    return true;
		  
	  return false;
	}
	
	public int hashCode()
	{
		// Keyed on oid like equals, so the oid must be set before the record is used as a hash
		// key.
		return oid.hashCode();
	}
	
	public Color getBackColor()
	{
		return backColor;
	}
	
	public void setBackColor(Color backColor)
	{
		this.backColor = backColor;
	}
	
	public Color getForeColor()
	{
		return foreColor;
	}
	
	public void setForeColor(Color foreColor)
	{
		this.foreColor = foreColor;
	}
	
	public Font getFont()
	{
		return font;
	}
	
	public void setFont(Font font)
	{
		this.font = font;
	}
	
	
	/**
	 * The class represents a value and a label of a enum value. 
	 *
	 */
 public static class CodeValue
 {
   final AppOID id;
   final String codeText;
   final Image icon;
   Integer ordering = null;

	 CodeValue(AppOID id, String ct, Image icon)
	 {
	   this.id = id;
	   this.codeText = ct;
	   this.icon = icon;
	 }
 }

 public static class ColumnDataType
 {
	 protected AppEntityInfo ei;
	 protected AppFieldInfo fi;
	 protected AppAttributeSelection selection;

	 ColumnDataType(AppEntityInfo ei, AppFieldInfo fi, AppAttributeSelection selection)
	 {
	   this.ei = ei;
	   this.fi = fi;
	   this.selection = selection;
	 }

	/**
	 * Returns the ei.
	 * @return Returns the ei.
	 */
	public AppEntityInfo getEntityInfo()
	{
		return ei;
	}
	
	/**
	 * Returns the fi.
	 * @return Returns the fi.
	 */
	public AppFieldInfo getFieldInfo()
	{
		return fi;
	}
	
	/**
	 * Returns the selection.
	 * @return Returns the selection.
	 */
	public AppAttributeSelection getAttributeSelection()
	{
		return selection;
	}
 }

  /**
   * A non-static inner class, so each field is tied to the record set that created it.
   */
  public class GridField
  {
    Image image;
    Object data;
    String label;
    
    GridField(Image image, Object data)
    {      
      this.image = image;
      this.data = data;
    }

   /**
	 * Returns the image.
	 * 
	 * @return Returns the image.
	 */
	public Image getImage()
	  {
	    return this.image;
	  }
	  
	  public Object getData()
	  {
	    return this.data;
	  }
	  
    public String getLabel()
    {
      return this.label;
    }
  }
}
