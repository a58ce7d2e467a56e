/*
 * Tests of JSONParser.parseGraphsJSON. A valid panels document is read into PanelData and
 * GraphData fields. Malformed text, a missing key, a colour that doesn't parse or a value of the
 * wrong type each give null. The with helper builds every broken case from the same valid document
 * by changing a single key.
 */
package com.renletix.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The graph JSON of IMGRAPHXML: what it reads, and null for anything that is not its shape. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    /**
     * Colours are given as #RRGGBB, #AARRGGBB and a colour name. The tests expect FF8800 with full
     * alpha, 80112233 unchanged, and FFFFFFFF for white.
     */
    private static final String GRAPH = "{\"data\":\"09:30,1.5 10:00,2\",\"hi\":3.5,\"low\":-1,"
            + "\"lineColor\":\"#FF8800\",\"glowColor\":\"#80112233\",\"glowColorLight\":\"white\"}";
    /**
     * A panel holding two copies of GRAPH. locY has a fraction, so the values are read as doubles.
     */
    private static final String PANEL = "{\"touchCount\":2,\"showAxis\":true,\"width\":300,\"height\":200,"
            + "\"locX\":10,\"locY\":20.5,\"graphs\":[" + GRAPH + "," + GRAPH + "]}";

    /** The valid text with one value replaced: key in the panel ("p.") or in its first graph ("g."). */
    private static String with(String key, Object value) throws Exception {
        // The document is parsed anew on each call, so one case's change never carries into the
        // next.
        JSONObject root = new JSONObject("{\"panels\":[" + PANEL + "]}");
        JSONObject panel = root.getJSONArray("panels").getJSONObject(0);
        // The prefix picks the target: "p." means the panel, and any other prefix means the
        // panel's first graph.
        JSONObject target = key.startsWith("p.") ? panel : panel.getJSONArray("graphs").getJSONObject(0);
        // The key is removed first, so null leaves it missing; otherwise put sets the new value.
        // For example, with("g.hi", "high") makes hi a string.
        target.remove(key.substring(2));
        if (value != null) {
            target.put(key.substring(2), value);
        }
        return root.toString();
    }

    @Test
    public void readsEachFieldUnderItsKey() {
        Vector<PanelData> panels = JSONParser.parseGraphsJSON("{\"panels\":[" + PANEL + ",{\"touchCount\":0,"
                + "\"showAxis\":false,\"width\":1,\"height\":2,\"locX\":3,\"locY\":4,\"graphs\":[]}]}");
        assertEquals(2, panels.size());
        PanelData p = panels.get(0);
        // Size and position print as doubles, so 300 shows as 300.0, while touchCount stays an
        // int.
        assertEquals("2 true 300.0 200.0 10.0 20.5 2", p._touchCount + " " + p._showAxis + " " + p._width + " "
                + p._height + " " + p._locX + " " + p._locY + " " + p._graphsVector.size());
        GraphData g = p._graphsVector.get(0);
        assertEquals("09:30,1.5 10:00,2 3.5 -1.0", g._txtData + " " + g._hi + " " + g._low);
        assertEquals(0xFFFF8800, g._lineColor);
        assertEquals(0x80112233, g._glowColor);
        assertEquals(0xFFFFFFFF, g._glowColorLight);
        // The second panel's empty graphs array is accepted and gives zero graphs.
        assertEquals(0, panels.get(1)._graphsVector.size());
    }

    @Test
    public void malformedTextOrAMissingKeyGivesNull() throws Exception {
        // Covers null, empty text, non-JSON, a truncated document, an array at the top, an object
        // without panels, and panels given as an object.
        for (String text : new String[] {null, "", "not json", "{\"panels\":[" + PANEL, "[" + PANEL + "]", "{}",
                "{\"panels\":" + PANEL + "}"}) {
            assertNull(text, JSONParser.parseGraphsJSON(text));
        }
        for (String key : new String[] {"p.touchCount", "p.showAxis", "p.width", "p.height", "p.locX", "p.locY",
                "p.graphs", "g.data", "g.hi", "g.low", "g.lineColor", "g.glowColor", "g.glowColorLight"}) {
            assertNull(key, JSONParser.parseGraphsJSON(with(key, null)));
        }
    }

    @Test
    public void aColourThatDoesNotParseGivesNull() throws Exception {
        for (String colour : new String[] {"#GG8800", "#12345", "FF8800", "orangeish", ""}) {
            assertNull(colour, JSONParser.parseGraphsJSON(with("g.lineColor", colour)));
        }
        // The integer 16777215 for glowColorLight is rejected, so a colour has to be a string.
        assertNull(JSONParser.parseGraphsJSON(with("g.glowColorLight", 16777215)));
    }

    @Test
    public void aValueOfTheWrongTypeGivesNull() throws Exception {
        // Besides wrong strings, JSONObject.NULL and 12.5 for data show that data must be a
        // string, and an object for graphs shows it must be an array.
        Object[][] cases = {{"p.touchCount", "two"}, {"p.showAxis", "yes"}, {"p.width", JSONObject.NULL},
                {"p.graphs", new JSONObject()}, {"g.hi", "high"}, {"g.data", JSONObject.NULL}, {"g.data", 12.5}};
        for (Object[] c : cases) {
            assertNull(c[0] + "=" + c[1], JSONParser.parseGraphsJSON(with((String) c[0], c[1])));
        }
        // A string inside panels rejects the whole document, even though the first panel is valid.
        assertNull(JSONParser.parseGraphsJSON("{\"panels\":[" + PANEL + ",\"panel\"]}"));
    }
}
