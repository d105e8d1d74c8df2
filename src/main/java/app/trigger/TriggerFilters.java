/*
 * Builds a filter tree from a payload's data.property_filters, which is an array of arrays. Each
 * inner array becomes an OR group of property filters, and all the groups are joined by AND.
 * matches delegates to that tree, and toDataJson writes it back under the same
 * data.property_filters path.
 */
package app.trigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TriggerFilters implements JsonConvertible {

  private static final String logTag = com.appboy.support.AppboyLogger.getAppboyLogTag(TriggerFilters.class);

  AndFilterGroup filters;

  @Override
  public Object forJsonPut() {
    return this.toDataJson();
  }

  public TriggerFilters(JSONObject filterpayload) throws JSONException {
    // Throws JSONException if data or property_filters is missing or has the wrong type.
    JSONArray propertyFilters = filterpayload.getJSONObject("data").getJSONArray("property_filters");
    List<EventFilter> orFilterGroups = new ArrayList();

    for (int i = 0; i < propertyFilters.length(); ++i) {
      JSONArray orGroupArray = propertyFilters.getJSONArray(i);
      List<EventFilter> propertyFiltersInOrGroup = new ArrayList();

      for (int j = 0; j < orGroupArray.length(); ++j) {
        JSONObject eventFilter = orGroupArray.getJSONObject(j);
        propertyFiltersInOrGroup.add(new PropertyFilter(eventFilter));
      }

      orFilterGroups.add(new OrFilterGroup(propertyFiltersInOrGroup));
    }

    // An empty outer array gives an empty AND group that never matches, and any empty inner OR
    // group also makes the whole tree fail.
    this.filters = new AndFilterGroup(orFilterGroups);
  }

  @Override
  public boolean matches(Event event) {
    return this.filters.matches(event);
  }

  public JSONObject toDataJson() {
    JSONObject json = new JSONObject();

    try {
      JSONObject data = new JSONObject();
      data.put("property_filters", this.filters.toJsonArray());
      json.put("data", data);
    } catch (JSONException e) {
    }

    return json;
  }

}
