/*
 * Holds the state of one UI component parsed from an XML node: its id, its child components and
 * attribute-backed properties such as visibility, alignment and transforms. Child components are
 * kept apart from other child elements in a lazily created collection that this object observes,
 * so any change to it is reported as a "Components" attribute change. Short attribute codes from
 * the node are mapped to readable property names when change notifications are raised. commit and
 * deleteContent pass down to the child components before or after the base class does its own
 * work.
 */
package com.renletix.state;

import com.renletix.common.CollectionChangedEvent;
import com.renletix.common.Util;
import com.renletix.common.xml.objectmodel.Node;

import java.util.Enumeration;
import java.util.Vector;

public class ComponentState extends ElementState {

	/**
	 * Horizontal bits 1, 2 and 4 and vertical bits 8, 16 and 32 do not overlap, so one int can
	 * hold one of each; the masks are 7 and 56.
	 */
	public static final int TEXT_ALIGN_LEFT = 1;
	public static final int TEXT_ALIGN_CENTER = 2;
	public static final int TEXT_ALIGN_RIGHT = 4;
	public static final int TEXT_ALIGN_HORIZONTAL_MASK = TEXT_ALIGN_LEFT | TEXT_ALIGN_CENTER| TEXT_ALIGN_RIGHT;
	
	public static final int TEXT_ALIGN_TOP = 8;
	public static final int TEXT_ALIGN_MIDDLE = 16;
	public static final int TEXT_ALIGN_BOTTOM = 32;
	public static final int TEXT_ALIGN_VERTICAL_MASK = TEXT_ALIGN_TOP | TEXT_ALIGN_MIDDLE | TEXT_ALIGN_BOTTOM; 

	public static final int FLOW_DIRECTION_LEFT2RIGHT = 1;
	public static final int FLOW_DIRECTION_TOP2BOTTOM = 2;
	public static final int FLOW_DIRECTION_RIGHT2LEFT = 3;
	public static final int FLOW_DIRECTION_BOTTOM2TOP = 4;
	
	/**
	 * A shared empty array; a zero-length array has no contents that callers could change.
	 */
	private static ComponentState[] _emptyComponentCollection = new ComponentState[0];
	private String _componentId = "";
	/**
	 * Created on first use by getComponentsInternal; null means no child component has been added.
	 */
	private ComponentStateCollection _components;
	
	private int _events = 0;
	private boolean _isMember = false;

	public ComponentState(Session session, ElementState owner, int nDepth) {
		super(session, owner, nDepth);
	}
	
	public void InitalizeMenuItem(Node xmlNode)
	{
		super.initalize(xmlNode);
		// Takes the id straight from the "CD" attribute instead of deriving it from the parent
		// component as initalize does.
		_componentId = xmlNode.getAttribute("CD");
	}

	@Override
	public void initalize(Node xmlNode) {
		super.initalize(xmlNode);
		
		_componentId = Session.getComponentId(xmlNode, getParentComponent());
		// An id containing an underscore marks this component as a member.
		if(_componentId.indexOf("_") >= 0 ){
			_isMember = true;
		}

		String strEvents = xmlNode.getAttribute("E");
		if(!Util.isNullOrEmpty(strEvents)){
			if (!Util.isNullOrEmpty(strEvents)){
				try {
						// A value that is not an integer leaves the event mask at 0.
						_events = Integer.parseInt(strEvents);
				} catch (Exception e) {
					_events = 0;
				}
			}
			else{
				_events = 0;
			}
		}
	}

	private ComponentStateCollection getComponentsInternal()
	{
		if (_components == null)
		{
			// components do use observers to load application-events.
			_components = new ComponentStateCollection(this);
			_components.addObserver(this);
		}
		
		return _components;
	}
	
	public void handleCollectionChanged(CollectionChangedEvent the_event)
	{
		handleAttributeChanged("Components", UPDATE_MODE_UPDATE);
	}
	
	protected void handleAttributeChanged(String attribute)
	{
		super.handleAttributeChanged(attribute);

			// this is to raise change events for standard attributes.
			if (attribute.equals("C"))
			{
				notifyPropertyChanged("Checked");
			}
			
			if (attribute.equals("VLB"))
			{
				notifyPropertyChanged("Value");
			}
			
			if (attribute.equals("W"))
			{
				notifyPropertyChanged("Width");
			}
			else
			if (attribute.equals("H"))
			{
				notifyPropertyChanged("Height");
			}
			else
			if (attribute.equals("L"))
			{
				notifyPropertyChanged("Left");
			}
			else
			if (attribute.equals("T"))
			{
				notifyPropertyChanged("Top");
			}
			else
			if (attribute.equals("En"))
			{
				notifyPropertyChanged("Enabled");
			}
			else
			if (attribute.equals("V")) 
			{
				notifyPropertyChanged("Visible");
			}
			else
			if (attribute.equals("RN"))
			{
				notifyPropertyChanged("Rotation");
			}
			else
			if (attribute.equals("OP"))
			{
				notifyPropertyChanged("Opacity");
			}
			else
			if (attribute.equals("SCX"))
			{
				notifyPropertyChanged("ScaleX");
			}
			else
			if (attribute.equals("SCY"))
			{
				notifyPropertyChanged("ScaleY");
			}
			else
			if (attribute.equals("SKX"))
			{
				notifyPropertyChanged("SkewX");
			}
			else
			if (attribute.equals("SKY"))
			{
				notifyPropertyChanged("SkewY");
			}
			else
			if (attribute.equalsIgnoreCase("Controls"))
			{
				notifyPropertyChanged(attribute);
			}
			else
			if (attribute.equalsIgnoreCase("BI"))
			{
				notifyPropertyChanged("Image");
			}
			else
			if (attribute.equalsIgnoreCase("IM"))
			{
				notifyPropertyChanged("Image");
			}
	}

	// appends a child to this element; component children go to the components collection
	protected void appendChildInternal(ElementState child)
	{
		if (child instanceof ComponentState)
		{
			ComponentState controlChild = (ComponentState)child; 
			// if the element already exists, remove it
			if(getComponentsInternal().contains(controlChild))
			{	
				getComponentsInternal().removeElement(controlChild);
			}
	
			getComponentsInternal().addElement(controlChild);
		}
		else
		{
			super.appendChildInternal(child);
		}
	}
	
	public void removeChild(ElementState child)
	{
		if (child instanceof ComponentState)
		{
			ComponentState controlChild = (ComponentState)child; 
			// The null check avoids creating an empty collection just to remove from it.
			if (_components != null)
			{
				getComponentsInternal().removeElement(controlChild);
			}
		}
		else
		{
			super.removeChild(child);
		}
	}
	
	public Vector getComponents()
	{
		// Returns the live collection, so changes made through it notify this component as an
		// observer.
		return getComponentsInternal();
	}
	
	public boolean isMember(){
		return _isMember;
	}

	public String getId() {
		return _componentId;
	}
		
	public boolean isCriticalEvent(int event) {
		// Reads "E" as a number and tests it as a bit mask: for E = 6 and event 2, 6 & 2 = 2,
		// which is greater than 0, so true.
		return ((int)getAttribute("E", 0d) & event) > 0;
	}
	
	public boolean isCriticalEvent(int event, boolean bCheckParent) {
		if(!isCriticalEvent(event)){
			// With bCheckParent set, the test climbs parent components until one has the bit or
			// none is left.
			return bCheckParent && getParentComponent() != null ? getParentComponent().isCriticalEvent(event, true) : false; 
		}
		else
			return true;
	}
	
	public void deleteContent()
	{
		super.deleteContent();
		// Child components are deleted only after the base content, and only if the collection was
		// ever created.
		if(_components != null){
			Enumeration en = _components.elements();
			while (en.hasMoreElements())
				((ComponentState)en.nextElement()).delete();
		}
	}

	/**
	 * Returns the "En" attribute as a Boolean. The attribute is used to set enable/disable state of a control.
	 * 
	 * @return	A Boolean value.
	 */
	public boolean isEnabled()
	{
		return getAttribute("En", true);
	}
	
	/**
	 * Sets the "En" attribute.
	 */
	public void setEnabled(boolean bEnabled)
	{
		// The attribute is written only when the value changes, so setting the current value
		// raises no change.
		if (isEnabled() != bEnabled)
		{
			setAttribute("En", (bEnabled ? "1" : "0"));
		}
	}
	
	/**
	 * Returns the "V" attribute as a Boolean. The attribute is used to show/hide a control.
	 * 
	 * @return	A Boolean value.
	 */
	public boolean isVisible()
	{
		return getAttribute("V", true);
	}
	
	/**
	 * Sets the "V" attribute.
	 */
	public void setVisible(boolean bVisible)
	{
		if (isVisible() != bVisible)
		{
			setAttribute("V", (bVisible ? "1" : "0"));
			notifyPropertyChanged("V");
		}
	}

	public boolean isFocusable() {
		// Focusable needs both "F" equal to "1" and a tab index of 0 or more.
		return ("1").equals(getAttribute("F")) 
			&& getTabIndex() >= 0;
	}	
	
	public boolean isPassword() {
		return "1".equals(getAttribute("PWD"))
			|| "1".equals(getAttribute("PW"));
	}
	
	public String getCustomStyle() {
		return getAttribute("ES");
	}

	public double getOpacity() {
		return getAttribute("OP", 1d);
	}

	public double getRotation() {
		return getAttribute("RN", 0d);
	}
	
	public double getScaleX() {
		return getAttribute("SCX", 1d);
	}
	
	public double getScaleY() {
		return getAttribute("SCY", 1d);
	}
	
	public double getSkewX() {
		return getAttribute("SKX", 0d);
	}
	
	public double getSkewY() {
		return getAttribute("SKY", 0d);
	}
	
	public int getTextAlignment() {
		return getAlignment("TA");
	}

	public int getContentAlignment() {
		return getAlignment("CA");
	}

	protected int getAlignment(String key) {
		String align = getAttribute(key).toLowerCase();
		// With no value the result is right plus middle, 4 | 16 = 20.
		int alignment = TEXT_ALIGN_RIGHT | TEXT_ALIGN_MIDDLE;
		
		if (!Util.isNullOrEmpty(align)) {

			// Each word found by substring adds its bit; "top left" gives 8 | 1 = 9, and
			// contradictory words such as "left right" set both bits.
			alignment = 0;
			
			if (align.indexOf("left") >= 0)
				alignment |= TEXT_ALIGN_LEFT;
			
			if (align.indexOf("right") >= 0)
				alignment |= TEXT_ALIGN_RIGHT;
			
			if (align.indexOf("center") >= 0)
				alignment |= TEXT_ALIGN_CENTER;
			
			if (align.indexOf("top") >= 0)
				alignment |= TEXT_ALIGN_TOP;
			
			if (align.indexOf("middle") >= 0)
				alignment |= TEXT_ALIGN_MIDDLE;
			
			if (align.indexOf("bottom") >= 0)
				alignment |= TEXT_ALIGN_BOTTOM;

		}

		return alignment;
	}
	
	/**
	 * Only child components named "C" are returned, in collection order.
	 */
	public Vector getColumns() {
		
		Vector columns = new Vector();
		
		Enumeration cols = getComponents().elements();
		while (cols.hasMoreElements()) {
			ElementState c = (ElementState) cols.nextElement();
			if ("C".equalsIgnoreCase(c.getName())) {
				columns.addElement(c);
			}
		}
		
		return columns;
	}
	
	public Vector getRows() {
		
		Vector rows = new Vector();
		
		Enumeration rws = getComponents().elements();
		while (rws.hasMoreElements()) {
			ElementState r = (ElementState) rws.nextElement();
			if ("R".equalsIgnoreCase(r.getName())) {
				rows.addElement(r);
			}
		}
		
		return rows;
	}
	
	/**
	 * Reads the general element children, not the component collection, keeping those named "TLC".
	 */
	public Vector getTableLayoutColumns() {
		
		Vector columns = new Vector();
		
		Enumeration cols = getElements().elements();
		while (cols.hasMoreElements()) {
			ElementState c = (ElementState) cols.nextElement();
			if ("TLC".equalsIgnoreCase(c.getName())) {
				columns.addElement(c);
			}
		}
		
		return columns;
	}
	
	public Vector getTableLayoutRows() {
		
		Vector rows = new Vector();
		
		Enumeration rws = getElements().elements();
		while (rws.hasMoreElements()) {
			ElementState r = (ElementState) rws.nextElement();
			if ("TLR".equalsIgnoreCase(r.getName())) {
				rows.addElement(r);
			}
		}
		
		return rows;
	}
	
	public int getFlowDirection() {
		// -1 is returned when "FD" is absent, which matches none of the FLOW_DIRECTION constants.
		return (int) getAttribute("FD", -1d);
	}
	
	public String getMappingKey() {
		// For a component named "Button" with style "red" the key is "Button_red".
		return getName() + "_" + getCustomStyle();
	}
	
	public void commit() {
		// Child components are committed first so their notifications go out before this
		// component's own; a removed component skips them.
		if (!isRemoved() && _components != null) {
			// recursively send all notifications to components
			_components.commit();
		}
		super.commit();
	}
	
	public String getTextBoxTextAlignment()
	{
		return getAttribute("TA");
	}
	
	public int getImageButtonTextVerticalAlign()
	{
		int result = TEXT_ALIGN_MIDDLE;
		String align = getAttribute("TA").toLowerCase();
		if (!Util.isNullOrEmpty(align)) {
			// Only the first match counts, in the order top, middle, bottom; with no match or an
			// empty value the result stays middle.
			if (align.indexOf("top") >= 0)
			{
				result = TEXT_ALIGN_TOP;
			}
			else if (align.indexOf("middle") >= 0)
			{
				result = TEXT_ALIGN_MIDDLE;
			}
			else if (align.indexOf("bottom") >= 0)
			{
				result = TEXT_ALIGN_BOTTOM;
			}
		}
		
		return result;
	}
	
	public int getImageButtonTextHorizontalAlign()
	{
		int result = TEXT_ALIGN_CENTER;
		String align = getAttribute("TA").toLowerCase();
		if (!Util.isNullOrEmpty(align)) {
			// Only the first match counts, in the order left, center, right; with no match or an
			// empty value the result stays center.
			if (align.indexOf("left") >= 0)
			{
				result = TEXT_ALIGN_LEFT;
			}
			else if (align.indexOf("center") >= 0)
			{
				result = TEXT_ALIGN_CENTER;
			}
			else if (align.indexOf("right") >= 0)
			{
				result = TEXT_ALIGN_RIGHT;
			}
		}
		
		return result;
	}

	public String getControlDescription() {
		return getAttribute("IMCONTROLNAME", "");
	}
}
