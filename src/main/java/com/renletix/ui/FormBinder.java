/*
 * Binds a top-level form to an AbsoluteLayout and answers questions about whichever tab page is
 * currently active: its back-button command, landscape and portrait support, and its search and
 * shake flags. The active page is found by walking down the view tree from this form through the
 * tags of child views. The walk stops at the first TabControlBinder it reaches, and the tag of
 * that control's first child is taken as the page. The form also registers as a logic listener.
 */
package com.renletix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.renletix.app.IDoLogicListener;
import com.renletix.state.ControlState;
import com.renletix.state.Event;

public class FormBinder extends ContainerBinder implements  IDoLogicListener
{	
		
	Context _context = null;
	private ModalFormBinder modalForm = null;
	
	
	/**
	 * Returns the active page's right-soft-key command. It returns null when no page is active or
	 * when the lookup throws; any exception is printed and swallowed.
	 */
	public String getBackButtonCommand(){
			String ret = null;
			try{
				TabPageBinder activeTab = getActiveTab(this);
				if (activeTab != null){
					ret = activeTab.getMetadata().getRightSoftKeyCommand();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
	}
	/**
	 * Expects an active tab page, because getActiveTab returning null makes this call, and
	 * isPortraitNotSupported below, throw NullPointerException.
	 */
	public boolean isLandscapeSupport(){
		
		return getActiveTab(this).getMetadata().isLandscapeSupported();
	}
	public boolean isPortraitNotSupported(){
		return getActiveTab(this).getMetadata().isPortraitNotSupported();
	}
	/**
	 * Initializes a new instance of the {@link FormBinder} class.
	 */
	public FormBinder(Handler guiThreadHandler, Context context, ControlState metadata)
	{
		super(guiThreadHandler, new AbsoluteLayout(context), metadata);
		_context = context;
	}
	
	protected void addControl(ControlState metadata)
	{ 
		super.addControl(metadata);
	}
	
	public ModalFormBinder getInnerModalMessage(){
		return this.modalForm;
	}
	
	/**
	 * Removes the given state from this form's metadata child list only, and the view hierarchy is
	 * not touched. Vector.removeElement drops the first equal entry and does nothing if the entry
	 * is absent.
	 */
	public void removeModalForm(ControlState meta){
		this.getMetadata().getControls().removeElement(meta);
	}
	
	/**
	 * Returns true only when the active page's right-soft-key command equals the back-click event
	 * name. It returns false when no page is active or no command is set.
	 */
	public boolean isBackButtonHooked(){
		
		TabPageBinder activeTab = this.getActiveTab(this);
		if ( null != activeTab){
			String command = activeTab.getMetadata().getRightSoftKeyCommand();
			if (null != command){
				return Event.EVENT_ON_CLICK_BACK.equals(command);
				
			}else return false;
		}else 
			return false;
	}
	
	/**
	 * Returns false when no tab page is active, otherwise the page's own search flag.
	 */
	public boolean isSearchButtonEnabled(){

		TabPageBinder activeTab = this.getActiveTab(this);
		if ( null == activeTab)
			return false;
		else
			return  activeTab.getMetadata().isSearchButtonEnabled();
	}
	
	public boolean isShakeEventEnabled(){

			TabPageBinder activeTab = this.getActiveTab(this);
			if ( null == activeTab)
				return false;
			else
				return  activeTab.getMetadata().isShakeEventEnabled();
		}
	
	/**
	 * Searches depth first. A TabControlBinder with children yields its first child's tag. Any
	 * other container recurses into the first child whose tag is a ContainerBinder and returns
	 * that result even if it is null, so later siblings are never tried. A container with no such
	 * child, or a null container, gives null.
	 */
	private TabPageBinder getActiveTab(ContainerBinder container){
		
		TabPageBinder control = null;
		if (null != container){
			int count = 0;
			ViewGroup root = (ViewGroup) container.getControl();
			count = root.getChildCount();
			if ( container instanceof TabControlBinder && count > 0){
				// The tag is cast to TabPageBinder, so a first child tagged with any other type
				// throws ClassCastException.
				control = (TabPageBinder) root.getChildAt(0).getTag(); 
			}else {
				for (int i =0;i <count ; i++){
					if (root.getChildAt(i).getTag() instanceof ContainerBinder)
						return getActiveTab((ContainerBinder)root.getChildAt(i).getTag());
				}
			}
		}
		return control;
	}

	@Override
	public void doLogic(String command) {

		try{
			if 	(command.equalsIgnoreCase("StockProduct") ){
			}
		}catch (Exception e) {
			
		}
		
	}


}
