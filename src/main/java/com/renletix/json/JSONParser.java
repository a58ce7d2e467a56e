package com.renletix.json;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Reads the graph panels of a graph control (the decoded IMGRAPHXML attribute). The text has
 * this shape, colours as "#RRGGBB":
 * <pre>
 * {"panels":[{"touchCount":2,"showAxis":true,"width":300,"height":200,"locX":10,"locY":10,
 *   "graphs":[{"data":"09:30,101.5 10:00,102.25","hi":103.0,"low":100.0,
 *     "lineColor":"#FF8800","glowColor":"#FFCC88","glowColorLight":"#FFEEDD"}]}]}
 * </pre>
 */
public class JSONParser {

	/**
	 * Null when the text is null, is not JSON of the shape above (getString would turn a null or
	 * a number into text, so "data" must be a JSON string), or holds a colour that does not parse
	 * (parseColor throws IndexOutOfBoundsException for "").
	 */
	public static Vector<PanelData> parseGraphsJSON(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONArray panels = new JSONObject(json).getJSONArray("panels");
			Vector<PanelData> result = new Vector<PanelData>(panels.length());

			for (int i = 0; i < panels.length(); i++) {
				JSONObject panel = panels.getJSONObject(i);
				PanelData pd = new PanelData();
				pd._touchCount = panel.getInt("touchCount");
				pd._showAxis = panel.getBoolean("showAxis");
				pd._width = (float) panel.getDouble("width");
				pd._height = (float) panel.getDouble("height");
				pd._locX = (float) panel.getDouble("locX");
				pd._locY = (float) panel.getDouble("locY");

				JSONArray graphs = panel.getJSONArray("graphs");
				for (int j = 0; j < graphs.length(); j++) {
					JSONObject graph = graphs.getJSONObject(j);
					GraphData gd = new GraphData();
					gd._txtData = (String) graph.get("data");
					gd._hi = graph.getDouble("hi");
					gd._low = graph.getDouble("low");
					gd._lineColor = Color.parseColor(graph.getString("lineColor"));
					gd._glowColor = Color.parseColor(graph.getString("glowColor"));
					gd._glowColorLight = Color.parseColor(graph.getString("glowColorLight"));
					pd._graphsVector.add(gd);
				}
				result.add(pd);
			}
			return result;
		} catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
			e.printStackTrace();
			return null;
		}
	}
}
