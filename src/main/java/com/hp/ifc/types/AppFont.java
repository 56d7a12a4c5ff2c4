package com.hp.ifc.types;

import java.io.Serializable;

/**
 * A font of the user interface, stored in the user's settings: name, size in
 * points, weight (400 normal, 700 bold) and style.
 */
public class AppFont implements Serializable
{
	static final long serialVersionUID = 1L;

	private String name;
	private int size;
	private int weight = 400;
	private boolean italic;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the height in points
	 */
	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getWeight()
	{
		return weight;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	public boolean isItalic()
	{
		return italic;
	}

	public void setItalic(boolean italic)
	{
		this.italic = italic;
	}
}
