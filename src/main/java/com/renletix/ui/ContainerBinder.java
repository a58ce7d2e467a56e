/*
 * Binds a ViewGroup to container metadata and builds a child binder for each child control state
 * through BindingManager.createControl. Each child is registered as an observer of this container,
 * added as a view and refreshed. Refresh, unbind, focus clearing, text clearing and touch
 * listeners are passed down to the children, found through each state's tag or through the
 * registry by id. A change to the "Controls" property adds the new children. A change to "Top",
 * "Left", "Width" or "Height" re-anchors the container's absolute layout.
 */
package com.renletix.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.renletix.log.Logger;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.ElementState;
import com.renletix.state.PropertyChangedEvent;

import java.util.ArrayList;
import java.util.Enumeration;

public class ContainerBinder extends ControlBinder {

	
	/**
	 * Sets the listener on the container, on every touchable view it holds, and recursively on the
	 * children of each nested ContainerBinder.
	 */
	public void setOnTouchListener(View.OnTouchListener listener){
		_control.setOnTouchListener(listener);
		ArrayList<View> containedTouchables = _control.getTouchables();
		
		for (int j = 0; j < containedTouchables.size(); j++) 
			containedTouchables.get(j).setOnTouchListener(listener);
			
		//Check inner container binders for buttons in nested panels
		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
			ControlState cs = (ControlState) en.nextElement();
			if(cs.getTag() instanceof ContainerBinder){
				((ContainerBinder)cs.getTag()).setOnTouchListener(listener);				
			}			
		}
	}

	
	public ContainerBinder(Handler handler, ViewGroup container, ControlState metadata,boolean isclickable, boolean isDownloadbackground) {
		
		super(handler, container, metadata, isclickable, isDownloadbackground);
		getControl().setFocusable(false);
		getControl().setClickable(false);
		getControl().setFocusableInTouchMode(false);
		
	}

	
	/**
	 * The int parameter only selects this overload. The binder is created non-clickable, no
	 * children are added, and focus settings are left unchanged.
	 */
	public ContainerBinder(Handler handler, ViewGroup container, ControlState metadata,int isclickable) {
		super(handler, container, metadata, false, false);
	}

	
	public ContainerBinder(Handler handler, ViewGroup container, ControlState metadata) {
		super(handler, container, metadata);

		// Since && binds tighter than ||, children are added when the metadata has no parent. They
		// are also added when the parent's vertical scroll panel style is nonzero and this panel
		// is neither a multi panel nor a carousel. Otherwise none are added here.
		if(	metadata.getParent()==null || metadata.getParent().getVerticalScrolPanelStyle()!=0	&& 
				!metadata.isMultiPanel() && !metadata.isCarouselPanel()
		){
	 		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
				ControlState cs = (ControlState) en.nextElement();
				addControl(cs);
			}
		}
		
		getControl().setFocusable(false);
		getControl().setClickable(false);
		getControl().setFocusableInTouchMode(false);
	}

	
	public ContainerBinder(Handler handler, ViewGroup container, ControlState metadata,boolean isclickable) {
		super(handler, container, metadata,isclickable);

		// This overload always builds every child control.
		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
			ControlState cs = (ControlState) en.nextElement();
			addControl(cs);
		}
		
		getControl().setFocusable(false);
		getControl().setClickable(false);
		getControl().setFocusableInTouchMode(false);
	}

	/**
	 * Returns the first child bound to a ButtonBinder or ImageButtonBinder that is flagged as a
	 * row button, or null.
	 */
	public ControlBinder getButton() {
		
		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
			ControlState cs = (ControlState) en.nextElement();
						
			if (cs.getTag() != null 
					&& (cs.getTag() instanceof ButtonBinder || cs.getTag() instanceof ImageButtonBinder )
					&& cs.isRowButton()){
				return (ControlBinder)cs.getTag();
			}
		}
		
		return null;		
	}
	
	public boolean isParentVisible(ElementState m) {
		// Walks up the parents through their markup text and stops with true at null or at an
		// element whose markup starts with "<TC ". It returns false as soon as a parent's markup
		// contains V="0".
		if (m == null || m.toString().startsWith("<TC "))   return true;
		
		
		return (m.getParent().toString().indexOf(" V=\"0\" ") > -1) ? false : isParentVisible(m.getParent());
	}
	
	
	public void unbind(){
		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
			ControlState cs = (ControlState) en.nextElement();
			if(cs.getTag()== null)
				continue;
			
			 if ( cs.getTag() instanceof ControlBinder) {				
					((ControlBinder) cs.getTag()).unbind();
			}
		}
		// Children are unbound before this container.
		super.unbind();
	}
	
	public void clearFocus(boolean isscrolled){
		if(Logger.isDebug)	System.out.println("Container.clearFocus()->"+this);
		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
			ControlState cs = (ControlState) en.nextElement();
			if(cs.getTag()== null)
				continue;
			
			 if ( cs.getTag() instanceof ControlBinder) {				
					((ControlBinder) cs.getTag()).clearFocus(isscrolled);
			}
			else if(cs.getTag()!= null && cs.getTag() instanceof ContainerBinder){
				((ContainerBinder) cs.getTag()).clearFocus(isscrolled);
			}
		}
	}
	
	
	/**
	 * Refreshes the container first, then each child whose binder is found by id in the registry.
	 */
	public void refresh() {

		super.refresh();

		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
			ControlState meta = (ControlState) en.nextElement();

			ControlBinder cb = findControl(meta.getId());
			if (cb != null){
				cb.refresh();
			}
		}
	}

	/**
	 * @param id the component id
	 * @return the binder registered for the id, or null
	 */
	protected ControlBinder findControl(String id) {
		ControlBinder cb = null;

		// A null id, an unknown id or a state without a tag all give null. The tag is cast to
		// ControlBinder.
		if (id != null) {
			ComponentState meta = BindingManager.getStateById(id);
			if (meta != null)
				cb = (ControlBinder) meta.getTag();
		}

		return cb;
	}

	public void refreshBackground() {

		super.refreshBackground();
	}

	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		if ("Controls".equals(e.getProperty())) {
			// The base handling runs first. The loop then binds only children without a registered
			// binder, so repeated notifications add no duplicates.
			super.handlePropertyChangedInternal(e);

			//Add added controls and make sure to avoid duplication
			for (Enumeration en = getMetadata().getControls().elements(); en
					.hasMoreElements();) {
				ControlState meta = (ControlState) en.nextElement();

				// Remove support
				if (meta.isVisible()) {
					if (findControl(meta.getId()) == null)
						addControl(meta);
				} else {
					// A hidden child that already has a binder is marked invisible. One with no
					// binder is still created.
					ControlBinder cb = findControl(meta.getId());
					if (cb != null)
						cb.getMetadata().setVisible(false);
					else
						addControl(meta);
				}

			}
		} else if (e.getData().toString().equals("Top")) {
			
			// Each of the four geometry properties recomputes the absolute layout from the
			// metadata instead of taking the base handling.
			anchor2AbsoluteLayout(_metadata);
			
		} else if (e.getData().toString().equals("Left")) {
			
			anchor2AbsoluteLayout(_metadata);

		} else if (e.getData().toString().equals("Width")) {
			
			anchor2AbsoluteLayout(_metadata);
			
		} else if (e.getData().toString().equals("Height")) {
			
			anchor2AbsoluteLayout(_metadata);
			
		} else {
			super.handlePropertyChangedInternal(e);
		}
	}

	/**
	 * @param metadata the control metadata
	 * @return whether the control is registered and bound
	 */
	protected boolean exist(ControlState metadata) {
		// Check for session close
		if (BindingManager.getStateById(metadata.getId()) != null
				&& metadata.getTag() != null
				&& metadata.getTag() instanceof ControlBinder) {
			// True only when the id is registered and the state's tag is a ControlBinder.
			return true;
		}

		return false;
	}

	/**
	 * @param metadata the control metadata
	 */
	protected void addControl(ControlState metadata) {
		ControlBinder c = BindingManager.createControl(getControl()
				.getContext(), metadata);
		// When createControl returns null, nothing is added.
		if (c != null) {
			c.addObserver(this);
			getContainer().addView(c.getControl());

			c.refresh();
		}
	}

	/**
	 * 
	 * @return ViewGroup
	 */
	public ViewGroup getContainer() {
		// The control is always the ViewGroup passed to the constructor.
		return (ViewGroup) getControl();
	}

	public void clearTextBox(){
			
		for (Enumeration en = getMetadata().getControls().elements(); en.hasMoreElements();) {
			ControlState meta = (ControlState) en.nextElement();

			ControlBinder cb = findControl(meta.getId());
			// Children with no registered binder are skipped.
			if (cb != null)
				cb.clearTextBox();
		}
	}
	
}
