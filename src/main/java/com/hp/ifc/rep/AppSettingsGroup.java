package com.hp.ifc.rep;

import com.hp.ifc.util.AppBase64;
import com.hp.ifc.util.AppHashTable;

import java.util.Enumeration;
import java.util.Vector;

public class AppSettingsGroup
{
		/**
		 * Marker for a property that exists but has no value. getProperty returns null for it, the
		 * same as for a missing name. getPropertiesIncludingEmpty returns it so callers can tell
		 * the two apart.
		 */
		private static String EMPTY_VALUE = "<default>";
	
		private String path = "";
		protected AppHashTable properties = new AppHashTable();
		protected AppHashTable subGroups = new AppHashTable();
		protected AppSettingsGroup parent = null;
		protected AppSettingsGroupRoot root = null;
		
		private String comments = null;

		protected AppSettingsGroup()
		{
		}

		/**
		 * Child groups need both a root and a parent. The no-argument constructor leaves both
		 * null, so methods that call root.setChanged fail on such an instance until root is set.
		 */
		protected AppSettingsGroup(AppSettingsGroupRoot root, AppSettingsGroup parent)
		{
			if (root != null && parent != null)
			{
				this.root = root;
				this.parent = parent;
			}
			else 
				throw new RuntimeException("Can not create a settings group without a parent or root.");
		}

		/**
		* Save the settings tree to a new filename.
		*
		*  @param fileName The filename to save the settings tree to.
		*/
		public boolean saveAs(String fileName)
		{
			return this.root.saveAs(fileName);
		}

		/**
		* Save the settings tree.
		*/
		public boolean save()
		{
			return this.root.save();
		}

		public void close() { }
	
		public AppSettingsGroup getParent()
		{
			return this.parent;
		}

		protected AppSettingsGroupRoot getRoot()
		{
			return this.root;
		}

		/**
		* Deletes a section within this section. If the section does not exist this method does nothing.
		*
 		*  @param sectionName The name of the section to delete.
		*/
		public void deleteSubGroup(String sectionName)
		{
			// Names are stored upper-case, so every lookup upper-cases first to stay
			// case-insensitive. The name is used as a single key: a backslash path is not followed
			// here, and the whole subtree under that key is dropped.
			sectionName = (sectionName == null ? null : sectionName.toUpperCase());
			
			if(subGroups.containsKey(sectionName))
			{
				subGroups.remove(sectionName);
				this.root.setChanged(true);
			}
		}

		/**
		* Creates a node in the hierarchy. If the section 
		*	already exists, the hierarchy will not be changed. If a series of settings, "directories" need to be created, each 
		*	can be created with its own call to this function, or a series can be specified with backslash (\) characters as 
		*	delimmiters. The string \ is not allowed in the section names themselves.
		*
 		*  @param sectionName The name of the group node. 
	 	* @return the AppSettingsGroup that was created, or null if the name is null.
		*/
		public AppSettingsGroup createSubGroup(String sectionName)
		{
			return (sectionName == null ? null : getOrCreateSubGroup(sectionName.toUpperCase(),true));
		}
		/**
		 * Returns true if the specified section exists.
		 *
 		 *  @param name The name of the group node. 
		 * @return the true if the specified section exists.
		 */
		public boolean containsSubGroup(String name)
		{
			// Checks direct children only. A backslash in the name is matched literally as part of
			// the key, not followed as a path.
			return (name == null ? false : subGroups.containsKey(name.toUpperCase()));
		}
		/**
		 * Returns true if the specified property exists.
		 *
		 *  @param name The name of the property. 
		 * @return the true if the specified property exists.
		 */
		public boolean containsProperty(String name)
		{
			return (name == null ? false : properties.containsKey(name.toUpperCase()));
		}

		/**
		* Obtains the AppSettingsGroup with the specified name, creating it if it does not exist.
		*
		*  @param name The name of the group node.
		* @return the AppSettingsGroup, or null if the name is null.
		*/
		public AppSettingsGroup getSubGroup(String name)
		{
			return (name == null ? null : getOrCreateSubGroup(name.toUpperCase(),true));
		}
		/**
		* Set the AppSettingsGroup with the specified name.
		*
		*  @param name The name of the group node. The name cannot be null.
		*  @param group The AppSettingsGroup that this group needs to reference.
		*/
		public void setSubGroup(String name, AppSettingsGroup group)
		{
			String sectionName = (name == null ? null : name.toUpperCase());
			this.deleteSubGroup(sectionName);
			group.root = this.root;
			group.parent = this;
			group.path = path + "\\" + sectionName;
			subGroups.put(sectionName,group);
			this.root.setChanged(true);
		}


		/**
		* Obtains the group specified by the backslash-separated path starting at this object.
		*
		*  @param groupPath The path of the group node. The path cannot be null.
		*  @param create Whether missing groups along the path are created.
		*/
		private AppSettingsGroup getOrCreateSubGroup(String groupPath, boolean create)
		{
			String dummy = "";
			String sectionName = (groupPath == null ? null : groupPath.toUpperCase());
			AppSettingsGroup group = this;
			AppSettingsGroup subgroup = null;

			while(!sectionName.equals(""))
			{
				// split the section name into name and subname
				if(sectionName.indexOf("\\") > -1)
				{
					dummy = sectionName.substring(sectionName.indexOf("\\")+1);
					sectionName = sectionName.substring(0,sectionName.indexOf("\\"));
				}
				else
					dummy = "";

				subgroup = (AppSettingsGroup) group.subGroups.get(sectionName);
				if(subgroup == null)
				{
					if(create)
					{
						subgroup = new AppSettingsGroup(this.root,group);
						// The path keeps a leading backslash relative to the top of the tree. A
						// child A of a group with path "" gets "\A", and its child B gets "\A\B".
						// getGroupName relies on the text after the last backslash.
						subgroup.path = group.path + "\\" + sectionName;
						group.subGroups.put(sectionName,subgroup);
						this.root.setChanged(true);
					}
					else
					{
						subgroup = null;
						break;
					}
				}
				// proceed deeper into the tree
				sectionName = dummy;
				group = subgroup;
			}
			if(create)
			{
				this.root.setChanged(true);
			}
			return subgroup;
		}
		public AppSettingsGroup getSubGroup(String name, boolean create) 
		{
			return (name == null ? null : getOrCreateSubGroup(name.toUpperCase(),create));
		}

		/**
		 * @return the number of subgroups under the group node.
		 */
		public int getSubGroupCount()
		{
			return subGroups.size();
		}


		/**
		 * @return the array of AppSettingsGroup names.
		 */
		public String[] getSubGroupNames()
		{
			String[] sectionNames = new String[subGroups.size()];
			// The index is incremented before each store, so the first key goes into slot 0. The
			// array is sized from size() before enumerating. The returned names are the
			// upper-cased keys.
			int i=-1;
			for(Enumeration e=subGroups.keys(); e.hasMoreElements(); )
			{
				i++;
				sectionNames[i] = e.nextElement().toString();
			}
			return sectionNames;
		}

		/**
		 * @return the name of the AppSettingsGroup (item name).
		 */
		public String getGroupName()
		{
			// The topmost group has path "", which is returned as is. Other groups return their
			// last segment, for example "B" for "\A\B".
			if(this.path == null)
				return "";
			
			int i = this.path.lastIndexOf("\\");
			if(i == -1)
				return this.path;
			else 
				return this.path.substring(i+1);
		}

		/**
		 * @return the array of property names in the group node.
		 */
		public String[] getPropertyNames()
		{
			String[] propertyNames = new String[properties.size()];
			int i=-1;
			for(Enumeration e=properties.keys(); e.hasMoreElements(); )
			{
				i++;
				propertyNames[i] = e.nextElement().toString();
			}
			return propertyNames;
		}

		/**
		 * Sets the comments for the group.
		 *
		 * @param comments The text to put in the comments section of this settings group.
		 */
		public void setComments(String comments)
		{
			this.comments = comments;
		}

		/**
		 * @return the comments of the group
		 */
		public String getComments()
		{
			return this.comments;
		}
		
		/**
		 * Sets the comments for a value in a group. Can only add comments, not delete them.
		 *
		 * @param name The name of the property to add the comments to.
		 * @param comments The comments to add to the property.
		 * @throws RuntimeException if a comment is added to a non-existing property
		 */
		public void setComments(String name, String comments)
		{
			// A null comment is ignored, so an existing comment cannot be cleared through this
			// method. A non-null comment requires that the property already exists.
			name = (name == null ? null : name.toUpperCase());
			
			if(comments != null)
			{
				Value value = (Value) properties.get(name); 

				if(value == null) 
					throw new RuntimeException("Unable to add comments to a non-existing property (" + name + ")."); 

				value.setComment(comments);
			}
		}

		/**
		 * Retrieves the comment in the settings group for the property specified by name.
		 *
		 * @return the comment
		 */
		public String getComments(String name)
		{
			name = (name == null ? null : name.toUpperCase());
			Value value = (Value) properties.get(name); 
			if(value==null)
				return null;
	
			return value.getComment();
		}

		/**
		* Adds a property and saves it in the map.
		*
		* @param name The name of the property to add.
		* @param value The string values to set for the property.
		*/
		private void setProperties(String name, String[] value) 
		{ 	
			if (name != null) 
			{ 
				this.properties.put(name.toUpperCase(), new Value(value)); 
				this.root.setChanged(true); 
			} 
		}
		
		/**
		* Returns the property specified by the name from the map. The value returned is the one specified directly in this 
		*  node. If there is no such property specified, an empty array is returned.
		* @return the array of strings containing keys set to the property with given name.
		*/
		public String[] getProperties(String name) 
		{ 
			// Returns an empty array both for a missing name and for a property holding only the
			// marker.
			name = (name == null ? null : name.toUpperCase());
			
			if (properties.containsKey(name)) 
				return ((Value) this.properties.get(name)).getValues();
			else
				return new String[0];
		}

		protected String[] getPropertiesIncludingEmpty(String name)
		{
			name = (name == null ? null : name.toUpperCase());
			
			String[] propertyArray = getProperties(name); 
			// Distinguishes a present-but-empty property, reported as the marker, from a missing
			// one, reported as an empty array.
			if (propertyArray.length == 0  &&  properties.containsKey(name)) 
			{ 
				return new String[] {AppSettingsGroup.EMPTY_VALUE}; 
			} 
			else 
			{
				return propertyArray; 
			}
		}

		/**
		* Adds a property to the settings group by setting the name and value for the 
	 	* property. This case preserves the setting of other Values in addition to the one with the given name.
		* don't add "property=<empty>" to the set.
		* @param name The name of the property to add. The name cannot be null.
		* @param value The string value to set for the property.
		*/
		public void addProperty(String name, String value) 
		{ 
			// Appends to the existing values instead of replacing them. Blank values are dropped
			// whenever the property already holds a real value.
			name = (name == null ? null : name.toUpperCase());
			
			Value aValue = (Value) properties.get(name); 
			if (aValue == null) 
			{ 
				properties.put(name, new Value(value)); 
			} 
			else 
			{ 
				aValue.addValue(value); 
			} 
			this.root.setChanged(true); 
		}

		/**
		* Sets a property in the settings group by setting the name and value for the 
		*  property. This case overrides the setting of other Values in addition to the one with the given name.
		* don't add "property=<empty>" to the set.
		* @param name The name of the property to set. The name cannot be null.
		* @param value The integer value to set for the property.
		*/
		public void setProperty(String name, Integer value) 
		{ 
			name = (name == null ? null : name.toUpperCase());
			
			setProperty(name, value.toString()); 
		}

		/**
		* Sets a property in the settings group by setting the name and value for the 
		* property. This case overrides the setting of other Values in addition to the one with the given name.
		* don't add "property=<empty>" to the set.
		* @param name The name of the property to set. The name cannot be null.
		* @param value The byte array to set for the property. The byte array is Base64-encoded.
		*/
		public void setProperty(String name, byte[] value) 
		{ 
			name = (name == null ? null : name.toUpperCase());
			
			// An empty array is stored as "", which Value turns into the marker. Reading it back
			// through getPropertyAsByteArray therefore gives null, not an empty array. value must
			// not be null.
			if (value.length == 0) 
				setProperty(name, ""); 
			else
				setProperty(name, AppBase64.encode(value)); 
		}

		/**
		* Sets a property in the settings group by setting the name and value for the 
		*  property. This case overrides the setting of other Values in addition to the one with the given name.
		* @param name The name of the property to set. The name cannot be null.
		* @param value The boolean value to set for the property.
		*/
		public void setProperty(String name, Boolean value) 
		{ 
			name = (name == null ? null : name.toUpperCase());
			
			if (value.booleanValue())
				setProperty(name, "true"); 
			else
				setProperty(name, "false"); 
		}

		/**
		* Sets a property in the settings group by setting the name and value for the 
		*  property. This case overrides the setting of other Values in addition to the one with the given name.
		* @param name The name of the property to set. The name cannot be null.
		* @param value The string value to set for the property.
		*/
		public void setProperty(String name, String value) 
		{ 
			name = (name == null ? null : name.toUpperCase());
			
			Value aValue = (Value) properties.get(name); 
			if (aValue == null) 
				properties.put(name, new Value(value)); 
			else 
				aValue.setValue(value); 
 	
			this.root.setChanged(true); 
		}

		/**
		* Returns the property specified by the name from the map. The value returned is the one specified directly in this 
		*	node. If there is no such property specified, the value returned is null.
		*
 		*  @param name The name of the property to return.
	 	* @return the property from the map. Null if no property is found with a matching name.
		*/
		public String getProperty(String name) 
		{ 
			String retValue = null; 

			name = (name == null ? null : name.toUpperCase());			
 
			if (properties.containsKey(name)) 
			{ 
				// Properties added through addProperty may hold several values; only the first one
				// in insertion order is returned here.
				retValue = ((Value) properties.get(name)).getFirstValue();
			} 
 
			return retValue; 
 		}
		/**
	 	* Returns the value stored in the property if it exists. If the property 
	 	* does not exist, the default value is returned.
	 	* @param name The name of the property to return. The name cannot be null.
	 	* @param defaultValue The default value to return.
	 	* @return the value of the property.
	 	*/
		public String getProperty(String name, String defaultValue)
		{
			String value = getProperty( (name == null ? null : name.toUpperCase()) );
			return (value != null ? value : defaultValue);
		}
		/**
		 * Returns the value stored in the property if it exists. If the property 
		 * does not exist or is not an integer, -1 is returned.
		 * return The integer value of the property.
		 */
		public int getPropertyAsInt(String mName)
		{
			Integer propertyValue = getPropertyAsInteger( (mName == null ? null : mName.toUpperCase()) );
			return (propertyValue == null ? -1 : propertyValue.intValue());
		}
		/**
	 	* Returns the value stored in the property if it exists. If the property 
	 	* does not exist or is not an integer, the default value is returned.
	 	* @param defaultValue The default value to return.
	 	* @return The integer value of the property.
	 	*/
		public int getPropertyAsInt(String mName, int defaultValue)
		{
			Integer propertyValue = getPropertyAsInteger( (mName == null ? null : mName.toUpperCase()) ); 
			return (propertyValue == null ? defaultValue : propertyValue.intValue());
		}
		/**
	 	* Returns the value stored in the property if it exists. If the property 
	 	* does not exist or is not an integer, null is returned.
 		 * @param name The name of the property to return. The name cannot be null.
	 	* @return The integer value of the property.
	 	*/
		public Integer getPropertyAsInteger(String name)
		{
			name = (name == null ? null : name.toUpperCase());
			
			Integer retValue = null;
			String property = getProperty(name); 
			if (property != null) 
			{ 
				try 
				{ 
					// check if the property is an integer value
					retValue = new Integer(Integer.parseInt(property)); 
				} 
				catch (Exception ex) 
				{ 
					retValue = null; 
				} 

			} 

			return retValue;
		}
		/**
	 	* Returns the value stored in the property if it exists. If the property 
	 	* does not exist or is not an integer, the default value is returned.
	 	* @param name The name of the property to return.
		* @param defaultValue The default value to return.
		* @return The integer value of the property.
	 	*/
		public Integer getPropertyAsInteger(String name, Integer defaultValue)
		{
			Integer propertyValue = getPropertyAsInteger( (name == null ? null : name.toUpperCase()) ); 
			return (propertyValue == null ? defaultValue : propertyValue);
		}
		/**
		  * Returns the byte array value stored in the property if it exists. The property string is first Base64-decoded.
		  * Returns null if the property does not exist.
		  * @param name The name of the property to return. The name cannot be null.
		  * @return The byte array value of the property; null if the property does not exist.
		  */
		public byte[] getPropertyAsByteArray(String name)
		{
			name = (name == null ? null : name.toUpperCase());

			byte[] retValue = null; 
			String property = getProperty(name); 
			if (property != null) { 
				try 
				{ 
					// check if the property is a Base64-encoded value
					retValue = AppBase64.decode(property); 
 				} 
				catch (Exception ex) 
				{ 
					retValue = null; 
				} 
			} 
 			return retValue; 
 		}
		/**
		  * Returns the byte array value stored in the setting if it exists. The property string is first Base64-decoded.
		  * returns the default value if the property does not exist or the property is not a valid Base64 string.
		  * @param name The name of the property to return. The name cannot be null.
		  * @param defaultValue The default value to return.
		  * @return The byte array value of the property, or the default if the property doesn't exist.
		  */
		public byte[] getPropertyAsByteArray(String name, byte[] defaultValue)
		{
			byte[] propertyValue = getPropertyAsByteArray( (name == null ? null : name.toUpperCase()) ); 
			return (propertyValue == null ? defaultValue : propertyValue);
		}
		/**	
		 * Returns the Boolean value stored in the property if it exists. If the property does not exist, null is returned. 
		 * @param name The name of the property to return. The name cannot be null.
		 * @return The Boolean value of the property. Null if the property does not exist.
		 */
		public Boolean getPropertyAsBoolean(String name)
		{
			name = (name == null ? null : name.toUpperCase());
	
			Boolean retValue = null; 
			String propertyValue = getProperty(name); 
			if (propertyValue != null) 
			{ 
				// any integer greater than 0 is true 
				propertyValue = propertyValue.toUpperCase(); 
				if ( propertyValue.equals("TRUE") ) 
					retValue = new Boolean(true); 
				else if (propertyValue.equals("FALSE") )
					retValue = new Boolean(false); 
				else 
				{ 
					try 
					{ 
						if ( Integer.parseInt(propertyValue) > 0 ) 
							retValue = new Boolean(true); 
						else 
							retValue = new Boolean(false); 
					} 
					catch (Exception ex) 
					{ 
						retValue = null; 
					} 
				} 
			} 
 
			return retValue; 
		}
		public Boolean getPropertyAsBoolean(String name, boolean defaultValue)
		{
			return getPropertyAsBoolean(name, new Boolean(defaultValue));
		}
		/**
	 	* Returns the Boolean value stored in the property if it exists. If the property 
	 	* does not exist, the default value is returned.
	 	* @param name The name of the property to return. The name cannot be null.
	 	* @param defaultValue The default value to return.
	 	* @return the Boolean value of the property or defaultValue.
	 	*/
		public Boolean getPropertyAsBoolean(String name, Boolean defaultValue)
		{
			name = (name == null ? null : name.toUpperCase());
			Boolean propertyValue = getPropertyAsBoolean(name); 
			return (propertyValue == null ? defaultValue : propertyValue);
		}
		
		/**
	 	* Deletes a property by setting its value to the empty marker "<default>". If the property does not exist 
	 	* this function has no effect.
	 	* @param name The name of the property to delete. The name cannot be null
	 	*/
		public void deleteProperty(String name) 
		{ 
			name = (name == null ? null : name.toUpperCase());
			
			// The key is kept and set to the marker, not removed. Afterwards containsProperty
			// still returns true, while getProperty and getProperties behave as if the property
			// had no value.
			if (properties.containsKey(name)) 
			{ 
				setProperty(name, AppSettingsGroup.EMPTY_VALUE); 
						
				this.root.setChanged(true);
			} 
		}
		public String toString()
		{
			// Identifies the group by the settings file of its root, so every group in the same
			// tree prints the same text.
			return this.root.settingsFile;
		}

		public void print() 
		{ 
			AppSettingsGroup.print(this, path + "\\"); 
		}
		
		public void printRoot()
		{ 
			AppSettingsGroup.print(this.root); 
		}

		public static void print(AppSettingsGroup node) 
		{
			AppSettingsGroup.print(node, "");
		}

		/**
		 * Lists this group's properties, then recurses into each subgroup. The "| " prefix grows
		 * with depth to draw the tree.
		 */
		public static void print(AppSettingsGroup node, String prefix)
		{
			for (Enumeration e = node.properties.keys(); e.hasMoreElements(); ) 
			{
				String key = (String) e.nextElement();
				System.out.println(prefix + key + "\t" + node.properties.get(key).toString());
			}
			
			for (Enumeration e=node.subGroups.keys(); e.hasMoreElements(); ) 
			{
				String subGroupName = (String) e.nextElement(); 
				System.out.println(prefix + "+-" + subGroupName);
				
				AppSettingsGroup.print((AppSettingsGroup) node.subGroups.get(subGroupName), prefix + "| ");
			}
		} 

		/**
		 * Holds one or more string values and an optional comment for a property. The EMPTY_VALUE
		 * marker is only ever stored as the sole element: addValue adds it only to an empty list
		 * and removes it once a real value arrives, so isEmpty only needs to check index 0.
		 */
		private class Value	
		{ 
			private Vector values = new Vector(1); 
			private String comment = null; 

			public Value(String value) 
			{ 
				addValue(value); 
			} 

			public Value(String[] values) 
			{ 
				setValues(values); 
			} 

			public void addValue(String value) 
			{ 
				// Null, blank and marker inputs never sit beside real values. On an empty list
				// they store the marker; otherwise they are ignored. Duplicate real values are
				// also skipped, so adding "a", "a", "" leaves just ["a"].
				if (value == null  ||  value.trim().equals("")  ||  EMPTY_VALUE.equals(value) ) 
				{ 
					if (this.values.size() == 0) 
						this.values.addElement(AppSettingsGroup.EMPTY_VALUE); 
				} 
				else 
				{ 
					if ( !values.contains(value) ) 
					{ 
						values.addElement(value); 
						if (values.contains(EMPTY_VALUE)) 
							values.removeElement(EMPTY_VALUE); 
 					} 
				} 
			} 

			public void setValue(String value) 
			{ 
				values.removeAllElements(); 
				addValue(value); 
			} 

			public void setValues(String[] newValues) 
			{ 
				// If the first entry is the marker, the whole array counts as empty, so
				// ["<default>", "x"] stores only the marker and "x" is lost.
				if (newValues.length==0  ||  EMPTY_VALUE.equals(newValues[0])) 
				{ 
					setValue(EMPTY_VALUE); 
				} 
				else 
				{ 
					this.values = new Vector(newValues.length); 
					for(int i=0; i<newValues.length; i++) 
						addValue(newValues[i]); 
				} 
			} 

			/**
			 * Returns a fresh array, so changes by the caller do not reach the stored values. An
			 * empty property returns a zero-length array rather than the marker.
			 */
			public String[] getValues() 
			{ 
				if (isEmpty()) 
					return new String[0]; 
				else 
				{ 
					String[] valueList = new String[values.size()]; 
					for(int i=0; i < values.size(); i++) 
						valueList[i] = (String) values.elementAt(i); 
 					return valueList; 
				} 
			} 

			public boolean isEmpty() 
			{ 
				return (this.values.size() == 0  ||  EMPTY_VALUE.equals(this.values.elementAt(0))); 
			} 

			public String getFirstValue() 
			{ 
				return (isEmpty() ? null : (String) this.values.elementAt(0)); 
 			} 

			public int count() 
			{ 
				return (isEmpty() ? 0 : this.values.size()); 
			} 

			public void setComment(String comment) 
			{ 
				this.comment = comment; 
			} 

			public String getComment() 
			{ 
				return this.comment; 
			} 
		}
		
}
