/*
 * Describes MWButton to JavaBeans tools: six listed properties, the display name "push button" and
 * a 16x16 colour icon. The textAlignment property is given the kTextAlignTags choices.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWButtonBeanInfo extends SimpleBeanInfo {
  private static final Class kBeanClass = MWButton.class;
  private static final String kBeanIconPath = "resources/MWButton.gif";
  private static final String kBeanDisplayName = "push button";
	/**
	 * The tags are listed Left, Center, Right, while their int values are 1, 0, 2.
	 */
	private static final EnumPair kTextAlignTags[] =
		{new EnumPair("Left", 1),
		 new EnumPair("Center", 0),
		 new EnumPair("Right", 2)};
	
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			return new PropertyDescriptor[] {
				BeanUtils.property(kBeanClass, "bounds"),
				BeanUtils.property(kBeanClass, "font"),
				BeanUtils.property(kBeanClass, "label"),
				BeanUtils.property(kBeanClass, "name"),
				BeanUtils.property(kBeanClass, "enabled"),
				BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
			};
		} catch (IntrospectionException ex) {
			// If any descriptor cannot be built, none are returned, and SimpleBeanInfo's default
			// of null lets the introspector find properties itself.
			return super.getPropertyDescriptors();
		}
	}
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);
		return bd;
	}
	
	public Image getIcon(int iconType) {
		Image img = null;
		
		// Only the 16x16 colour icon exists; every other icon type returns null.
		switch (iconType) {
		case BeanInfo.ICON_COLOR_16x16:
			// loadImage looks the path up as a resource relative to this class.
			img = loadImage(kBeanIconPath);
			break;
		}
		
		return img;
	}
}
