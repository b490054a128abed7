/*
 * Holds one counter search criterion and fills it from a JSON object with the keys
 * playerCounterMasterName and playerIds.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One criterion of PlayerCounterService.getPlayersCounters: a counter master name and the players
 * whose counters are wanted.
 */
public final class PlayerCounterCriteria
{
  public String playerCounterMasterName;
  public int[] playerIds;

  /**
   * An absent name falls back to null and an absent id list leaves playerIds null; an id that is
   * not an int throws.
   */
  public final void readFromJson(JSONObject json)
    throws JSONException
  {
    this.playerCounterMasterName = JsonHelper.getStringOr(json, "playerCounterMasterName", null);
    JSONArray ids = json.optJSONArray("playerIds");
    // When playerIds is absent or not an array, the field keeps its current value, which is null
    // only on a fresh object.
    if (ids != null) {
      this.playerIds = new int[ids.length()];
      for (int i = 0; i < this.playerIds.length; i++) {
        // getInt throws for an element it cannot read as an int. By then playerIds has already
        // been replaced by a partly filled array.
        this.playerIds[i] = ids.getInt(i);
      }
    }
  }
}
