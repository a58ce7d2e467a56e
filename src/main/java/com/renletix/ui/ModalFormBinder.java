/*
 * Builds and shows an AlertDialog from a modal form's child controls. An image-only panel becomes
 * the icon, a label becomes the message, and up to three children of a table layout's grid become
 * the buttons. show posts the construction to the handler after a short delay and keeps the dialog
 * and the button binders in fields. Every button listener, and dismiss, then goes through
 * handleButton, which raises the button's Click event, detaches the modal form from its parent
 * form and clears BindingManager.modalForm. The positive button can also switch to another
 * application when the message label carried switch data.
 */
package com.renletix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletix.common.Base64;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.hbusiness.R;
import com.renletix.log.Logger;
import com.renletix.state.ControlState;
import com.renletix.state.ElementState;
import com.renletix.state.Session;
import com.renletix.ui.custom.bump.BumpPanelBinder;

import java.util.Enumeration;
import java.util.Vector;

public class ModalFormBinder extends ControlBinder
{
    /**
     * Binders of the buttons placed in the dialog, in the order they were added. handleButton uses
     * its size to decide whether to restart the shake listener, and dismiss presses the first one.
     */
    private Vector<ControlBinder> buttons = new Vector<ControlBinder>();
    /**
     * Context passed to show, stored before the delayed build so the runnable and the positive
     * button's application switch can use it.
     */
    private Context _context;
    private AlertDialog.Builder alertBuilder;
    /**
     * Set only once the delayed runnable has created the dialog, so it is still null if dismiss
     * runs within that delay.
     */
    private AlertDialog dialog;

    public ModalFormBinder(Handler handler, Context context, ControlState metadata)
    {
        super(handler, new AbsoluteLayout(context), metadata);
    }

    public void show(final Context context)
    {
        // One-element arrays let the anonymous runnable and click listeners below write and read
        // these values, since captured locals must be effectively final. They stay false and empty
        // unless a label carries switch data.
        final boolean[] isSwitchMessage = new boolean[]{false};
        final String[] packageName = new String[]{""};
        final String[] notInstalledMessage = new String[]{""};
        final String[] switchAppParams = new String[]{""};

        if (Logger.isDebug)
        {
            System.out.println("ModalFormBinder.show()->");
        }

        try
        {
            _context = context;
            // The dialog is built 150 ms later on the handler's thread, so the dialog and buttons
            // fields are only filled after that delay.
            _handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    alertBuilder = new AlertDialog.Builder(_context);
                    // An empty form text falls back to the app_name string resource as the title.
                    alertBuilder.setTitle(getMetadata().getText().length() > 0 ? getMetadata().getText() : getControl().getContext().getText(R.string.app_name));
                    alertBuilder.setCancelable(true);

                    boolean buttonAdded = false;

                    Enumeration en = getMetadata().getControls().elements();
                    while (en.hasMoreElements())
                    {
                        ControlState metadata = (ControlState) en.nextElement();
                        // Each child's binder is created afresh from its metadata. Only three
                        // kinds of binder are used below, and any other child is ignored.
                        final ControlBinder binder = BindingManager.createControl(getControl().getContext(), metadata);

                        // A panel whose container holds exactly one child, and that child is an
                        // ImageView, lends its drawable as the dialog icon. With several such
                        // panels the last one wins.
                        if ((binder instanceof PanelBinder) && (1 == ((PanelBinder) binder).getContainer().getChildCount()) && ((PanelBinder) binder).getContainer().getChildAt(0) instanceof ImageView)
                        {
                            alertBuilder.setIcon(((ImageView) ((PanelBinder) binder).getContainer().getChildAt(0)).getDrawable());
                        }
                        else if (binder instanceof LabelBinder)
                        {
                            String text = ((TextView) binder.getControl()).getText().toString();
                            // Switch text is read as underscore-separated tokens. The second token
                            // is Base64 text that decodes to the package name, the not-installed
                            // message and the parameters, again joined by underscores. The third
                            // token is the label's real text. Any failure is swallowed.
                            // isSwitchMessage is set only after all three switch parts are read,
                            // but text may already have been replaced by the third token.
                            if (text.startsWith("Switch") || text.startsWith("switch"))
                            {
                                String[] tokens = text.split("_");
                                try
                                {
                                    text = tokens[2];
                                    String[] switchStringTokens = new String(Base64.decode(tokens[1]), "UTF-8").split("_");
                                    packageName[0] = switchStringTokens[0];
                                    notInstalledMessage[0] = switchStringTokens[1];
                                    switchAppParams[0] = switchStringTokens[2];
                                    isSwitchMessage[0] = true;
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            try
                            {
                                // Every label text, switch or not, is tried as Base64 UTF-8. If
                                // decoding throws, the stack trace is printed and the undecoded
                                // text is used as it is.
                                text = new String(Base64.decode(text), "UTF-8");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The message is rendered as HTML, so tags in the decoded text show as
                            // formatting.
                            alertBuilder.setMessage(Html.fromHtml(text));

                        }
                        else if (binder instanceof TableLayoutPanelBinder)
                        {
                            // Buttons come from the first child of the table panel's grid
                            // container. That child's own children carry their ControlBinder in
                            // the view tag.
                            ViewGroup grid = (ViewGroup) ((TableLayoutPanelBinder.TableLayoutPanelControl) ((TableLayoutPanelBinder) binder).getContainer()).getGridContainer().getChildAt(0);


                            for (int i = 0; i < grid.getChildCount(); i++)
                            {
                                final ControlBinder btn = (ControlBinder) (grid.getChildAt(i).getTag());
                                // A skipped child still uses up its index, so a missing child at
                                // position 0 leaves no positive button rather than promoting the
                                // next one.
                                if (btn == null || btn.getMetadata() == null)
                                {
                                    continue;
                                }

                                // The child's position, not its text, picks the slot. Position 0
                                // is the positive button labeled with the ok string, 1 the
                                // negative labeled cancel, and 2 the neutral labeled with the
                                // control's own text. Positions from 3 on are ignored.
                                switch (i)
                                {
                                    case 0:
                                        buttons.add(btn);
                                        alertBuilder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int whichButton)
                                                    {
                                                        handleButton(btn.getMetadata());

                                                        // The application switch runs after handleButton, so
                                                        // the Click event is created and the modal form
                                                        // removed before the other application is started.
                                                        if (isSwitchMessage[0])
                                                        {
                                                            ButtonListener.switchApplication(_context, null,
                                                                    packageName[0],
                                                                    notInstalledMessage[0],
                                                                    switchAppParams[0]);
                                                        }

                                                    }
                                                }
                                        );
                                        buttonAdded = true;
                                        break;
                                    case 1:
                                        buttons.add(btn);
                                        alertBuilder.setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int whichButton)
                                                    {
                                                        handleButton(btn.getMetadata());
                                                    }
                                                }
                                        );
                                        buttonAdded = true;
                                        break;
                                    case 2:
                                        buttons.add(btn);
                                        alertBuilder.setNeutralButton(btn.getMetadata().getText(),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int whichButton)
                                                    {
                                                        handleButton(btn.getMetadata());
                                                    }
                                                }
                                        );
                                        buttonAdded = true;
                                        break;
                                }

                            }

                        }
                    }

                    // The default OK button has no listener, so pressing it closes the dialog
                    // without calling handleButton and no Click event is created.
                    if (!buttonAdded)
                    {
                        //set default "OK" button
                        alertBuilder.setPositiveButton(R.string.ok, null);
                    }

                    try
                    {
                        if (ActivityBase._this != null)
                        {
                            // The shake listener is paused while the dialog is open; handleButton
                            // may restart it.
                            ActivityBase._this.stopShakeListener();
                        }
                        dialog = alertBuilder.create();
                        dialog.show();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }, 150);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * When the dialog had exactly one button, the progress flag is cleared, and the shake listener
     * is restarted if the current form's binder has shake events enabled. Then the Click event is
     * created and, for a critical click, raised at once, before the modal form is removed from its
     * parent form and unregistered.
     */
    private void handleButton(ControlState metadata)
    {
        if (buttons != null && buttons.size() == 1)
        {
            Session.isShowProgress = false;
            // Each step from the activity to the form state's tag is null-checked before the tag
            // is cast to FormBinder.
            if (ActivityBase._this != null && Session.getInstance() != null && Session.getInstance().getFormState() != null && Session.getInstance().getFormState().getTag() != null && ((FormBinder)Session.getInstance().getFormState().getTag()).isShakeEventEnabled())
            {
                ActivityBase._this.startShakeListener();
            }
        }

        BindingManager.createEvent(metadata, "Click", true);
        // Only critical clicks are raised here; other clicks stay as created by createEvent.
        if (metadata.isCriticalEvent(ElementState.EVENT_CLICK))
        {
            BindingManager.raiseEvents();
        }

        ((FormBinder) (getMetadata().getParent().getTag())).removeModalForm(_metadata);

        // Unregistering happens after the Click event has been created and the form removed from
        // its parent's FormBinder, and is followed by clearing BindingManager.modalForm.
        BindingManager.unregisterComponent(_metadata);

        if (BumpPanelBinder.instance != null)
        {
            // Bump detection resumes once the modal form is gone, if a bump panel exists.
            BumpPanelBinder.instance.startBump();
        }
        BindingManager.modalForm = null;
    }

    /**
     * Closes the shown dialog and runs handleButton once, for the first registered button, as a
     * press of that button would.
     */
    public void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
        if (buttons.size() > 0)
        {
            handleButton(buttons.elementAt(0).getMetadata());
        }
    }
}
