/*
 * Turns ControlState metadata into ControlBinder views, choosing the binder class from the state's
 * short name and then from its flags, and hands every binder the static Handler last given to
 * setHandler, which is null until that call. The Environment value "activity" is used as an
 * Activity to register each new binder's view for a context menu, and as an ActivityBase to clear
 * its logout flag before events are raised. A modal form binder and a message table are held
 * statically and reset by clearMessages. The other methods forward to the Session singleton for
 * events, lookups and unregistering, and clearUiControls strips binders and observers from the
 * session's component states.
 */
package com.renletix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.renletix.common.Environment;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.log.Logger;
import com.renletix.state.ComponentState;
import com.renletix.state.ControlState;
import com.renletix.state.ElementState;
import com.renletix.state.Event;
import com.renletix.state.FormState;
import com.renletix.state.Session;
import com.renletix.ui.custom.DatePickerBinder;
import com.renletix.ui.custom.HTMLTextAreaBinder;
import com.renletix.ui.custom.HTMLTextAreaBinderNew;
import com.renletix.ui.custom.NewsTickerPanel;
import com.renletix.ui.custom.TwoStateButtonBinder;
import com.renletix.ui.custom.bump.BumpPanelBinder;
import com.renletix.ui.custom.galleryscrollpanel.GalleryScrollPanelBinder;
import com.renletix.ui.custom.graph.GraphPanelBinder;
import com.renletix.ui.custom.graph.StringGraphBinder;
import com.renletix.ui.custom.newexpandable.NewExpandableListBinder;
import com.renletix.ui.custom.pie.PieBinder;
import com.renletix.ui.custom.sidepoppanel.SidePopPanelBinder;
import com.renletix.ui.custom.stringpixcarusela.StringPixCaruselaBinder;
import com.renletix.ui.custom.verticallabel.VerticalLabelBinder;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * This class is used for binding controls to their state and
 * synchronizing with the associated control events, working on the
 * Session instance.
 * 
 */
public class BindingManager {

    /**
     * Shared by every binder created here; replaced on each setHandler call, so binders built
     * before and after a call can hold different handlers.
     */
    private static Handler _handler = null;

    public static void setHandler(Handler handler)
    {
        _handler = handler;
    }

    public static Handler getHandler()
    {
        return _handler;
    }

    /**
     * Returns the metadata of a ControlBinder, the object itself when it is an ElementState, and
     * null for a null argument or any other type.
     */
    public static ElementState getElementState(Object object) {

        ElementState metadata;

        if (object instanceof ControlBinder) {
            ControlBinder control = (ControlBinder) object;

            metadata = control.getMetadata();
        } else {
            metadata = (object == null || (!(object instanceof ElementState)) ? null
                    : (ElementState) object);
        }

        return metadata;
    }

    /**
     * Set only by the "ModalWindow" branch of createControl and cleared by clearMessages and
     * resetModalForm.
     */
    public static ModalFormBinder modalForm = null;
    
    private static Hashtable<String, Integer> messagesShown = new Hashtable<String, Integer>();

    /**
     * Both the modal form and the shown-message table are static, so this reset affects every
     * caller at once.
     */
    public static void clearMessages()
    {
        modalForm = null;
        if(messagesShown!=null){
        	messagesShown.clear();
        }
    }
    
    private static void setModalForm(ModalFormBinder newModalForm)
    {
        modalForm = newModalForm;
    }

    public static void resetModalForm()
    {
        modalForm = null;
    }   

    /**
     * creates the controls in a form and links them with the
     * metadata that was received.
     * 
     * @param metadata
     *            the state of controls to create.
     * 
     * @return Returns the ControlBinder instance or null if the metadata is incorrect
     */
    public static ControlBinder createControl(Context context, ControlState metadata, String focusedControl) {
        try {
            ControlBinder control = null;
            boolean visible;

            // A ControlBinder left in the tag by an earlier build is dropped before a new binder
            // is chosen; a tag of any other type stays.
            if (metadata.getTag() != null
                    && metadata.getTag() instanceof ControlBinder)
                metadata.setTag(null);

            // Name checks ignore case, so "f" matches too; the "F" branch also needs a FormState,
            // otherwise no later branch matches and null is returned.
            if ("F".equalsIgnoreCase(metadata.getName())
                    && metadata instanceof FormState) {
                // Only "MainWindow" gives a returned binder; "PopupWindow" and unknown window
                // types leave control null, and the method returns null for them.
                if ("MainWindow".equalsIgnoreCase(metadata.getType())) {
                    control = new FormBinder(_handler, context, (FormState)metadata);
                } else if ("PopupWindow".equalsIgnoreCase(metadata.getType())) {
                	// no binder is created for popup windows
                } else if ("ModalWindow".equalsIgnoreCase(metadata.getType())) {
                    // The modal binder is kept only in the static field; control stays null, so
                    // the method returns null and no context menu is registered for it.
                    modalForm = new ModalFormBinder(_handler, context, metadata);
                }
            } else if ("L".equalsIgnoreCase(metadata.getName())) {
                if (metadata.isVerticalLabel())
                    control = new VerticalLabelBinder(_handler,context,metadata);
                else
                control = new LabelBinder(_handler,context,metadata);
            } else if ("B".equalsIgnoreCase(metadata.getName())) {
            	// The two-state check comes first, so a two-state button with a background image
            	// still gets a TwoStateButtonBinder.
            	if(metadata.isTwoStateButton())
                    control = new TwoStateButtonBinder(_handler,context,metadata);
                else
                if (metadata.isBackgroundImageDefined() || metadata.isRowButton()) {
                    // A background image or a row button gives an ImageButtonBinder; any other
                    // button gets a plain ButtonBinder.
                    control = new ImageButtonBinder(_handler,context,metadata);
                } else {
                    control = new ButtonBinder(_handler,context,metadata);
                }
            } else if ("P".equalsIgnoreCase(metadata.getName())) {
                // Panel flags are tested in this order and the first true one wins, so a popup
                // panel that also carries, say, the bump flag still becomes a PanelBinder.
                if (metadata.isPopUpPanel()) {
                    control = new PanelBinder(_handler,context,metadata);
                    // Only an initial visibility of exactly 1 shows the popup; 0 or any other
                    // value hides it.
                    visible = metadata.getPopUpPanelInitialVisibility() == 1;
                    control._metadata.setVisible(visible);
                   // The fade animation is added only to a popup that starts visible and has the
                   // fade flag.
                   if(visible && metadata.isPopUpPanelFade()) {
                	   ActivityBase.addFadeAnimationToPopUp(control._control,false);
                   }
                   control._control.setClickable(true); // prevent touch passing down of popup
                } else if (metadata.isBumpPanel()) {
                    control = new BumpPanelBinder(_handler,context,metadata);
                }else if (metadata.isExpandableListPanel()) {
                    control = new NewExpandableListBinder(_handler,context,metadata);
                } 
                 else if (metadata.isPieChartPanel()) {
                    control = new PieBinder(_handler,context,metadata);
                }
               
                else if (metadata.isIndexGraphPanel()) {
                    control = new GraphPanelBinder(_handler,context,metadata);
                }  else if (metadata.isStringGraphPanel()) {
                	control =new StringGraphBinder(_handler,context,metadata);
                	if(Logger.isDebug){Log.w("Dana: StringGraphBinder --->", "StringGraphBinder is born!");}
               }
                else if (metadata.isVerticalScrolPanel()) {
                	// A scroll style of 0 gives a table panel; any other style value gives a
                	// scroll panel.
                	if(metadata.getVerticalScrolPanelStyle() == 0){
                		control = new VerticalTablePanelBinder(_handler,context,metadata);
                    }else{
                    	control = new VerticalScrollPanelBinder(_handler,context,metadata);  
                	}                	
                } 
                else if (metadata.isMultiPanel()) {
                	control = new HorizontalPagerBinder(_handler,context,metadata);
                }
                else if (metadata.isCarouselPanel()) {
                	control = new GalleryScrollPanelBinder(_handler,context,metadata);
                }
                else if (metadata.isDashBoardPanel()) {
                	// The view from getInstance can already sit in a parent layout, so it is
                	// detached first; Android refuses to add a view that already has a parent.
                	control = DashBoardPanelBinder.getInstance(_handler,context,metadata);
                	if(control.getControl().getParent()!=null){
                		((ViewGroup) control.getControl().getParent()).removeView(control.getControl());
                	}
                    
                }
                else if (metadata.isNewsTickerPanel()) {                	
                    control = new NewsTickerPanel(_handler,context,metadata);
                }
                else if (metadata.isRowPanel()) {
                    control = new RowPanelBinder(_handler,context,metadata);
                }
                else if (metadata.isExpandableListHeader()) {
                    control = new PanelBinder(_handler,context,metadata,false);
                }
                else if (metadata.isSidePopPanel()) {
                	control = new SidePopPanelBinder(_handler,context,metadata);
                }
                else {
                    // Panels with none of the flags above fall back to a plain PanelBinder.
                    control = new PanelBinder(_handler,context,metadata);
                }
            } else if ("T".equalsIgnoreCase(metadata.getName()) && metadata.isDatePicker()) { 
            	control = new DatePickerBinder(_handler,context,metadata);
            }else if ("T".equalsIgnoreCase(metadata.getName())) {
                // Multi-line text states get a TextAreaBinder, single-line ones a TextBoxBinder.
                if (metadata.isMultiLine())
                	control = new TextAreaBinder(_handler,context,metadata,true);
                else
                control = new TextBoxBinder(_handler,context,metadata);
            }
            else if ("PB".equalsIgnoreCase(metadata.getName())) {
            	control = new ProgressBarBinder(_handler,context,metadata);
           }
            else if ("FC".equalsIgnoreCase(metadata.getName()) && metadata.getSource() != null) {
            	// Unlike the name checks, this comparison is exact and case-sensitive: only
            	// "ScrollView" picks HTMLTextAreaBinder. A null field name throws and ends in the
            	// catch below.
            	if(metadata.getTextBoxFieldName().equals("ScrollView"))
            		control =new HTMLTextAreaBinder(_handler,context,metadata, true);
            	else
            		control =new HTMLTextAreaBinderNew(_handler,context,metadata, true);
           }
            else if ("CB".equalsIgnoreCase(metadata.getName())) {
                control = new ComboBoxBinder(_handler,context,metadata);
            }
            else if ("LV".equalsIgnoreCase(metadata.getName())) {
            	// A string-pix carousel takes precedence; every other "LV" state becomes a
            	// ListViewBinder.
            	if (metadata.isStringPixCarouselPanel()) {
                    control = new StringPixCaruselaBinder(_handler,context,metadata);
            		if(Logger.isDebug) {
            			Log.w("Dana: ", "The StringPixCarusela is Born!");}
            	}
            	else
            	control = new ListViewBinder(_handler,context,metadata);
            }
            else if ("TC".equalsIgnoreCase(metadata.getName())) {
                control = new TabControlBinder(_handler,context,metadata);
            }
            else if ("TP".equalsIgnoreCase(metadata.getName())) {
                control = new TabPageBinder(_handler,context,metadata);
            }
            else if ("PBX".equalsIgnoreCase(metadata.getName())) {
                control = new PictureBoxBinder(_handler,context,metadata);
            } else if ("TLP".equalsIgnoreCase(metadata.getName())) {
                control = new TableLayoutPanelBinder(_handler,context,metadata);
            } else if ("UC".equalsIgnoreCase(metadata.getName())) {
                control = new UserControlBinder(_handler,context,metadata);
            } else if ("FL".equalsIgnoreCase(metadata.getName())) {
                control = new FlowLayoutPanelBinder(_handler,context,metadata);
            } else if ("CH".equalsIgnoreCase(metadata.getName())) {
            	control = new CheckBoxBinder(_handler,context,metadata);  	
            } else if ("R".equalsIgnoreCase(metadata.getName())) {
            	control = new RadioButtonBinder(_handler,context,metadata);
            }

            // The "activity" environment value must be an Activity. If registration throws, the
            // exception is printed and null is returned, even though the binder was built.
            if (control != null) {
            	((Activity)Environment.getValue("activity")).registerForContextMenu(control.getControl());
            }
            // Unknown names, and "FC" without a source, reach here with control null and return
            // null.
            return control;
        } catch (Exception e) {
            // creation failed, no control is returned
            e.printStackTrace();
        }

        // Reached when any step above throws, for example on a null metadata argument.
        return null;
    }

    /**
     * Same as the three-argument form with no focused control name.
     */
    public static ControlBinder createControl(Context context, ControlState metadata) {
        return createControl(context, metadata, null);
    }

    /**
     * a wrapper around the event-creation method of the Session instance.
     * see the documentation of Session.createEvent
     */

    public static Event createEvent(ElementState sender, String type, boolean isUnique) {
        // Delegates entirely to the Session singleton; the sender, type and uniqueness flag are
        // passed through unchanged.
        return Session.getInstance().createEvent(sender, type, isUnique);
    }

    /**
     * a wrapper around the state-retrieval method of the Session instance.
     * see the documentation for Session.getStateById for further details.
     */

    public static ComponentState getStateById(int componentId) {
        // Lookups by numeric id, string id or tab index are all answered by the Session singleton.
        return Session.getInstance().getStateById(componentId);
    }

    public static ComponentState getStateById(String componentId) {
        return Session.getInstance().getStateById(componentId);
    }

    /**
     * Finds a state by its tab index within the given owner, through the Session singleton.
     */
    public static ComponentState getStateByTabIndex(ComponentState owner,
            int index) {
        return Session.getInstance().getStateByTabIndex(owner, index);
    }

    /**
     * just a wrapper around the raiseEvents() method of the Session instance.
     * 
     * @param delayInMiliseconds
     */
    public static void raiseEvents(long delayInMiliseconds) {
    	((ActivityBase)Environment.getValue("activity")).setDoLogout(false);
    	// Runs only after the activity's logout flag is cleared; if "activity" is not an
    	// ActivityBase the cast throws and no events are raised.
    	Session.getInstance().raiseEvents(delayInMiliseconds);
    }

    /**
     * just a wrapper around the raiseEvents() method of the Session instance.
     */
    public static void raiseEvents() {
    	((ActivityBase)Environment.getValue("activity")).setDoLogout(false);

        // Same order as the delayed form: the logout flag is cleared first, then events are raised
        // without a delay.
        Session.getInstance().raiseEvents();
    }

    public static void unregisterComponent(ComponentState componentState) {
        // Forwards to the session; ObjectStateCollection.removeElementAt makes this same call when
        // a component state leaves its collection.
        Session.getInstance().unregisterComponent(componentState);
       
    }
 

    /**
     * Detaches the UI controls from all component states of the session.
     */
    public static void clearUiControls() {
        // Gets an enumeration of all of the components in this session.
        Enumeration controls = Session.getInstance().getComponents();

        // Enumerate controls.
        while (controls.hasMoreElements()) {
            // Every session component is assumed to be a ComponentState; any other element fails
            // the cast.
            ComponentState meta = (ComponentState) controls.nextElement();

           
              // Matching uses the toString prefix with its trailing space, so "<TC ..." does not
              // match "<T " and "<PB ..." does not match "<PBX ".
              if (meta.toString().startsWith("<T ")
                       || meta.toString().startsWith("<B ")
                       || meta.toString().startsWith("<L ")
                       || meta.toString().startsWith("<LV ")
                       || meta.toString().startsWith("<PBX ")
                       || meta.toString().startsWith("<R ")) {
                // Observers are removed before the binder is unbound, so the state stops notifying
                // the binder being released.
                meta.removeAllObservers();
                
                // A non-null tag is taken to be a ControlBinder here; any other tag type fails the
                // cast.
                if(meta.getTag() != null) {
                    ((ControlBinder)meta.getTag()).unbind();
                }
            }
              // index graph panels are cleared as well
              if(meta.isIndexGraphPanel()) {
                  // Index graph panels are stripped whatever their toString prefix.
                  meta.removeAllObservers();
                  if(meta.getTag() != null) {
                      ((ControlBinder)meta.getTag()).unbind();
                  }
              }
            // Every component loses its tag, whether or not it matched above, so no state keeps
            // pointing at a binder.
            meta.setTag(null);
        }
        // The form state is read through getFormState and its tag is cleared as well, when a form
        // exists.
        if(Session.getInstance().getFormState() != null)
            Session.getInstance().getFormState().setTag(null);
    }

}
