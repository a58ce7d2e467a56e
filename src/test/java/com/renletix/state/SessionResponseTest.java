/*
 * Builds trees from XML replies with TreeBuilder and hands them to Session.handleResponse, then
 * checks the state tree. The first reply creates the form with nested controls and their
 * attributes. A later reply with a PRM element for an existing id updates that control in place
 * and notifies its observers. The singleton is destroyed after each test, so the next test starts
 * empty.
 */
package com.renletix.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renletix.common.xml.objectmodel.TreeBuilder;

import java.io.StringReader;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server reply, handed to Session as the worker hands it, builds and then updates the state tree. */
@RunWith(RobolectricTestRunner.class)
public class SessionResponseTest {

    /**
     * A MainWindow form holding a TC whose page has a label and a text field. The label's TX
     * contains an escaped ampersand, which parsing decodes.
     */
    static final String FIRST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<R LR=\"1\" xmlns:WG=\"wg\" xmlns:WC=\"wgcontrols\">"
            + "<WG:F Id=\"1\" TP=\"MainWindow\" L=\"0\" T=\"0\" W=\"480\" H=\"800\" IMTBBINDID=\"-1\">"
            + "<WC:TC Id=\"2\" SE=\"3\" L=\"0\" T=\"0\" W=\"480\" H=\"800\">"
            + "<WC:TP Id=\"3\" L=\"0\" T=\"0\" W=\"480\" H=\"800\" IMRSKCODE=\"OnBack\">"
            + "<WC:L Id=\"4\" L=\"10\" T=\"10\" W=\"460\" H=\"40\" TX=\"Hello &amp; welcome\"/>"
            + "<WC:T Id=\"5\" L=\"10\" T=\"60\" W=\"460\" H=\"50\" VLB=\"\" E=\"8\" MH=\"20\"/>"
            + "</WC:TP></WC:TC></WG:F></R>";

    @After
    public void tearDown() {
        // Session is a singleton, and destroying it keeps one test's state out of the next.
        Session.destroyInstance();
    }

    private static void reply(Session session, String xml) throws Exception {
        // Each reply goes through the same steps: a tree built from the text, then handed to the
        // session.
        session.handleResponse(new TreeBuilder().createTree(new StringReader(xml), false), false);
    }

    @Test
    public void replyBuildsTheTreeAndALaterReplyUpdatesTheControl() throws Exception {
        Session session = Session.getInstance();
        reply(session, FIRST);

        FormState form = session.getFormState();
        assertEquals("1", form.getId());
        assertTrue(form.isReady());
        ControlState tc = (ControlState) form.getControls().elementAt(0);
        assertEquals("TC", tc.getName());
        ControlState page = (ControlState) tc.getControls().elementAt(0);
        assertEquals("3", page.getId());
        assertEquals("OnBack", page.getAttribute("IMRSKCODE"));

        ControlState label = (ControlState) session.getStateById("4");
        assertSame(page, label.getParent());
        assertEquals("Hello & welcome", label.getAttribute("TX"));
        assertEquals(460, label.getWidth());
        ControlState text = (ControlState) session.getStateById("5");
        assertEquals("T", text.getName());
        // The text field has to treat a value change as a critical event.
        assertTrue(text.isCriticalEvent(ElementState.EVENT_VALUE_CHANGED));
        assertEquals(2, page.getControls().size());

        final Vector<String> changes = new Vector<>();
        // Records the property name from each change, so the update can be checked as a
        // notification.
        label.addObserver(e -> changes.add(e.getProperty()));
        // The second reply names only form 1 and a PRM with Id 4, so it changes the label's TX
        // without adding controls.
        reply(session, "<R LR=\"2\"><WG:F Id=\"1\"><WG:PRM Id=\"4\" TX=\"Hi Dana\"/></WG:F></R>");

        // The same object comes back: the update changes the existing state rather than replacing
        // it, and the page still holds two controls.
        assertSame(label, session.getStateById("4"));
        assertEquals("Hi Dana", label.getAttribute("TX"));
        assertTrue(changes.contains("Text"));
        assertEquals(2, page.getControls().size());
    }
}
