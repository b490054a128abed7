/*
 * Loads, saves, searches and deletes player saved data. Each call checks its input locally, builds
 * a URL and sends one SakashoRequest, answering through CookedResponseDelegate. Failed checks
 * answer INVALID_ARGUMENT or INVALID_SAVED_DATA without a request. loadPlayerData with withToken
 * comes before savePlayerData, whose token argument takes the token it returned. parseSavedData
 * and the toJsonArray helpers are also used by PaymentService and PlayerCounterService.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player saved data. The data names (namespaces) are URL-encoded and joined with commas into one
 * path segment, the same way Friends.setPlayerFriendLimit addresses "/v1/player/<names>".
 */
public final class PlayerDataService
{
  private PlayerDataService()
  {
  }

  /**
   * (GET) Loads the player's own data under the given names. With withToken the server also
   * answers a CDRF token, which savePlayerData hands back.
   */
  public static void loadPlayerData(String[] names, boolean withToken, ResponseCallback callback)
  {
    try
    {
      // The names must pass the non-empty check because they form the only path segment.
      ArgValidator.requireNonEmptyStrings(names);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    url.append("/v1/player/").append(UrlBase64Codec.joinUrlEncoded(names, ","));
    if (withToken) {
      // Without withToken the query is left off entirely, giving just "/v1/player/<names>".
      url.append("?with_token=true");
    }

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (PUT when replace, otherwise PATCH) Saves playerData, which must parse as a JSON object, under
   * the given names. The token from loadPlayerData goes into the CDRF header.
   */
  public static void savePlayerData(String[] names, String playerData, boolean replace, int[] inventoryIds, String token, ResponseCallback callback)
  {
    try
    {
      // Names are checked before the data is parsed, so bad names answer INVALID_ARGUMENT even
      // when playerData is also invalid.
      ArgValidator.requireNonEmptyStrings(names);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // A JSON array, plain text, null or an empty string all end in INVALID_SAVED_DATA here.
    JSONObject savedData = parseSavedData(playerData);
    if (savedData == null) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_SAVED_DATA, null);
      return;
    }

    JSONObject body = new JSONObject();
    try
    {
      body.put("player_saved_data", savedData);
      // Inventories received together with the save; left out when the caller gives none.
      body.put("inventory_ids", toJsonArray(inventoryIds));
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    StringBuilder url = new StringBuilder();
    url.append("/v1/player/").append(UrlBase64Codec.joinUrlEncoded(names, ","));

    new SakashoRequest()
      .setUrl(url.toString())
      .setHttpMethod(replace ? HttpMethod.PUT : HttpMethod.PATCH)
      .setCdrfToken(token)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) Searches players by saved-data values. Paging, order and the two flags are always sent
   * and come first; a null filter or a null name list is left out of the query, not sent as empty.
   */
  public static void searchForPlayer(String key, String equalTo, Integer numberFrom, Integer numberTo, String stringStartsWith,
      boolean onlyFriends, boolean excludeAccountBan, String[] names, int order, int page, int ipp, ResponseCallback callback)
  {
    StringBuilder url = new StringBuilder();
    url.append("/v1/players/search");
    // The fixed parameters always come first. Page 1, ipp 10, order 0, onlyFriends false and
    // excludeAccountBan true give
    // "?page=1&ipp=10&order=0&only_friends=false&exclude_account_ban=true".
    url.append("?page=").append(page);
    url.append("&ipp=").append(ipp);
    url.append("&order=").append(order);
    url.append("&only_friends=").append(onlyFriends);
    url.append("&exclude_account_ban=").append(excludeAccountBan);
    if (key != null) {
      url.append("&key=").append(UrlBase64Codec.urlEncode(key));
    }
    if (equalTo != null) {
      url.append("&equal_to=").append(UrlBase64Codec.urlEncode(equalTo));
    }
    // Numbers are appended as plain digits, and either bound may be given alone. numberFrom 5 and
    // numberTo 10 add "&number_from=5&number_to=10".
    if (numberFrom != null) {
      url.append("&number_from=").append(numberFrom);
    }
    if (numberTo != null) {
      url.append("&number_to=").append(numberTo);
    }
    if (stringStartsWith != null) {
      url.append("&string_starts_with=").append(UrlBase64Codec.urlEncode(stringStartsWith));
    }
    // An empty names array is not null, so it still adds the names key.
    if (names != null) {
      url.append("&names=").append(UrlBase64Codec.joinUrlEncoded(names, ","));
    }

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) Other players' data: "/v1/players/<ids>/<names>".
   */
  public static void getPlayerData(int[] ids, String[] names, ResponseCallback callback)
  {
    try
    {
      // Ids are checked before names; both lists are required because both are path segments.
      ArgValidator.requireNonEmptyInts(ids);
      ArgValidator.requireNonEmptyStrings(names);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // Example: ids {3, 9} give "/v1/players/3,9/<encoded names>", unlike the own-data path
    // "/v1/player/<names>".
    url.append("/v1/players/").append(ByteStrings.joinInts(ids, ","));
    url.append("/").append(UrlBase64Codec.joinUrlEncoded(names, ","));

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (DELETE) Deletes the player's own data under the given names; a DELETE carries no body, so
   * the names are in the path.
   */
  public static void deletePlayerData(String[] names, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyStrings(names);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // Same URL as loadPlayerData and savePlayerData; only the method selects deletion.
    url.append("/v1/player/").append(UrlBase64Codec.joinUrlEncoded(names, ","));

    new SakashoRequest().setUrl(url.toString()).setHttpMethod(HttpMethod.DELETE).send(new CookedResponseDelegate(callback));
  }

  /**
   * Null, empty or text that is not a JSON object gives null.
   */
  static JSONObject parseSavedData(String playerData)
  {
    // Empty text is turned away before parsing, so purchaseAndSave and savePlayerData treat it the
    // same as null.
    if (playerData == null || playerData.length() == 0) {
      return null;
    }
    try {
      // Only an object parses: "[1]" or "42" throws JSONException and ends as null.
      return new JSONObject(playerData);
    } catch (JSONException e) {
      return null;
    }
  }

  /** A null list gives null, so put leaves the key out. */
  static JSONArray toJsonArray(int[] values)
  {
    // Null maps to null rather than an empty array, so put drops the key instead of sending [].
    if (values == null) {
      return null;
    }
    JSONArray array = new JSONArray();
    for (int i = 0; i < values.length; i++) {
      array.put(values[i]);
    }
    return array;
  }

  static JSONArray toJsonArray(String[] values)
  {
    // Unlike the int form, this has no null check; callers test names for null before calling.
    JSONArray array = new JSONArray();
    for (int i = 0; i < values.length; i++) {
      array.put(values[i]);
    }
    return array;
  }
}
