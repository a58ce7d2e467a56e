package com.renletix.state;

import com.renletix.common.CollectionChangedEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * State for a control, a component the UI renders. Child controls are kept in their own
 * collection, apart from other components, so that deleteContent leaves them in place. Geometry
 * comes from the L, T, W, H, R and B attributes scaled by the form's ratios.
 */
public class ControlState extends ComponentState {

	private ComponentStateCollection _controls;
	private float _widthRatio = 1f;
	private float _heightRatio = 1f;

	public ControlState(Session session, ElementState owner, int nDepth, float widthRatio, float heightRatio) {
		super(session, owner, nDepth);
		_widthRatio = widthRatio;
		_heightRatio = heightRatio;
	}

	/**
	 * Created lazily. A change in it is reported as a "Controls" attribute change, which binders
	 * receive as the "Controls" property once the response commits.
	 */
	private ComponentStateCollection getControlsInternal()
	{
		if (_controls == null)
		{
			_controls = new ComponentStateCollection(this);
			_controls.addObserver(this);
		}
		return _controls;
	}

	public Vector getControls()
	{
		return getControlsInternal();
	}

	/**
	 * The entries of a menu control are its child controls.
	 */
	public Vector getItems()
	{
		return new Vector(getControlsInternal());
	}

	public void handleCollectionChanged(CollectionChangedEvent the_event)
	{
		if (the_event.getSender() == _controls)
		{
			handleAttributeChanged("Controls", UPDATE_MODE_UPDATE);
		}
		else
		{
			super.handleCollectionChanged(the_event);
		}
	}

	protected void appendChildInternal(ElementState child)
	{
		if (child instanceof ControlState)
		{
			if (getControlsInternal().contains(child))
			{
				getControlsInternal().removeElement(child);
			}
			getControlsInternal().addElement(child);
		}
		else
		{
			super.appendChildInternal(child);
		}
	}

	public void removeChild(ElementState child)
	{
		if (child instanceof ControlState)
		{
			if (_controls != null)
			{
				_controls.removeElement(child);
			}
		}
		else
		{
			super.removeChild(child);
		}
	}

	public void commit()
	{
		// Child controls commit first, as components do, and are skipped once this is removed.
		if (!isRemoved() && _controls != null)
		{
			_controls.commit();
		}
		super.commit();
	}

	/**
	 * Ends this control: the controls and components below it leave the session's registry and
	 * its binders stop receiving notifications.
	 */
	public void terminate()
	{
		if (getFlag(FLAG_DISPOSED))
		{
			return;
		}
		setFlag(FLAG_DISPOSED, true);

		Vector children = new Vector(getComponents());
		if (_controls != null)
		{
			children.addAll(_controls);
		}
		Enumeration en = children.elements();
		while (en.hasMoreElements())
		{
			getSession().unregisterComponent((ComponentState) en.nextElement());
		}
		removeAllObservers();
	}

	/**
	 * Marks the child controls, and theirs in turn, as deleted; each leaves its parent at its next
	 * commit.
	 */
	protected void deleteControls()
	{
		if (_controls != null)
		{
			Enumeration en = _controls.elements();
			while (en.hasMoreElements())
			{
				ControlState control = (ControlState) en.nextElement();
				control.delete();
				control.deleteControls();
			}
		}
	}

	public int getLeft()
	{
		return scale("L", _widthRatio);
	}

	public int getTop()
	{
		return scale("T", _heightRatio);
	}

	public int getWidth()
	{
		return scale("W", _widthRatio);
	}

	public int getHeight()
	{
		return scale("H", _heightRatio);
	}

	public int getRight()
	{
		return scale("R", _widthRatio);
	}

	public int getBottom()
	{
		return scale("B", _heightRatio);
	}

	/**
	 * A missing or unparsable attribute gives 0.
	 */
	private int scale(String attribute, float ratio)
	{
		return Math.round((float) getAttribute(attribute, 0d) * ratio);
	}
}
