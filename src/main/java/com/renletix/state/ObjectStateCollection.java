package com.renletix.state;

import com.renletix.common.CollectionChangedEvent;
import com.renletix.common.ObservableCollection;
import com.renletix.log.Logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a collection of ElementState objects.
 */
public class ObjectStateCollection extends ObservableCollection {

    // Flag indicating whether commit is in progress.
    private boolean _commiting = false;

    //  The owner of this instance.
    private Object _owner = null;
    /**
     * Elements inserted outside a commit wait here until commit() moves them into the collection.
     */
    private final Vector _addedQueue = new Vector();

    /**
     * Creates a new instance of the ObjectStateCollection class with specified
     * owner.
     *
     * @param owner the owner of this instance.
     */
    public ObjectStateCollection(Object owner) {

        _owner = owner;
        
    }

    /**
     * Commits this instance recursively.
     */
    void commit()
    {
        // While this flag is set, insertElementAt writes straight to the collection instead of
        // queuing.
        _commiting = true;

        // Queued states are committed before any of them become part of the collection.
        Enumeration en = _addedQueue.elements();

        while (en.hasMoreElements()) {
            ElementState objElementState = (ElementState) en.nextElement();

            if (objElementState != null) {
                objElementState.commit();
            }
        }

        //  Commit children.
        Vector children = new Vector();

        en = elements();

        while (en.hasMoreElements()) {
            children.addElement(en.nextElement());
        }

        en = children.elements();

        while (en.hasMoreElements()) {
            ElementState objElementState = (ElementState) en.nextElement();

            if (objElementState != null) {
                objElementState.commit();
            }
        }

        // The queue is drained from the front, so entries enter the collection in the order they
        // were queued.
        while (_addedQueue.size() > 0) {
            Object objState = _addedQueue.firstElement();

            addElement(objState);
            _addedQueue.removeElementAt(0);
        }

        _commiting = false;
    }

    protected void notifyCollectionChanged(CollectionChangedEvent e) {
        log("notifyCollectionChanged", e.toString());

        super.notifyCollectionChanged(e);
    }

    /**
     * Gets the type identifier of this instance.
     *
     * @return the type identifier of this instance.
     */
    private String getTypeIdentifier() {
        // The result is the class name plus the owner identifier, e.g.
        // "com.renletix.state.ObjectStateCollection_B(7)".
        return (getClass().getName() + "_" + getOwnerIdentifier());
    }

    /**
     * Gets the identifier of the owner which is part of the type identifier.
     *
     * @return the identifier of the owner.
     */
    private String getOwnerIdentifier() {
        // A null owner yields "None"; an ElementState owner yields name(id), e.g. name "B" and id
        // 7 give "B(7)".
        ElementState state = (ElementState) _owner;
        
        return (state != null ? state.getName() + "(" + state.getId() + ")" :
            (_owner != null ? _owner.getClass().getName() : "None"));
    }

    /**
     * Outside a commit the index is ignored and the element is appended to the queue.
     */
    public void insertElementAt(Object obj, int index) {
        if (_commiting) {
            super.insertElementAt(obj, index);
        }
        else {
            _addedQueue.addElement(obj);
        }
    }
    
	/**
	 * The element is read before removal so the session also unregisters a ComponentState.
	 */
	public void removeElementAt(int index){
    	//When ComponentState removed from collection - RegisteredComponents
    	//in session must be also removed
    	if(elementAt(index) instanceof ComponentState){
	        ComponentState component = (ComponentState)elementAt(index); 	        
	        Session.getInstance().unregisterComponent(component);
    	}
        super.removeElementAt(index);
    }

    /**
     * Gets a value indicating whether commit is in progress.
     * The value returned
     * by this property defined the behavior of adding items to the collection.
     * If this property is currently set to true then new items will be applied
     * immediately to the collection. Otherwise a commit operation will need to
     * be initiated in order for the items to be added to the collection.
     *
     * @return a value indicating whether commit is in progress.
     */
    protected boolean isCommiting() {
        return _commiting;
    }

    /**
     * Gets the owner of this instance.
     *
     * @return the owner of this instance.
     */
    protected Object getOwner() {
        return _owner;
    }

    /**
     * Outputs a message to the debug log.
     *
     * @param function the name of function where the message is originated.
     * @param msg the message to be output.
     */
    private void log(String function, String msg) {
        Logger.log("ObjectStateCollection." + function + "\t" + msg);
    }
}
