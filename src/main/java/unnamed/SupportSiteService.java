/*
 * Each URL method checks its arguments and then calls respondUrl. respondUrl answers the handler
 * at once, on the calling thread, with status 200, no headers and a JSON body; no request is sent.
 * Arguments that ArgValidator rejects get INVALID_ARGUMENT, and no URL is built. The token and
 * locale methods instead send requests through SakashoRequest, and CookedResponseDelegate hands
 * the server's answer to the handler. Shared state read here is the activity's meta-data, the
 * connecting game id and the current session id.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The support site is the set of web pages the game opens in its web view. The URL members send
 * nothing: they answer {"url": "..."} built from the server base URL setting, a page path under
 * "/support_site" and the game id and session the page needs. Token and locale are server calls.
 */
public final class SupportSiteService
{
  public static void getToken(ResponseCallback handler)
  {
    // Only a URL is set, so the request keeps SakashoRequest's default method and has no body.
    new SakashoRequest().setUrl("/v1/support_site/token").send(new CookedResponseDelegate(handler));
  }


  public static void getInformationURL(ResponseCallback handler)
  {
    respondUrl("/information", null, handler);
  }


  public static void getInquiryURL(ResponseCallback handler)
  {
    respondUrl("/inquiry", null, handler);
  }


  public static void getOpinionURL(ResponseCallback handler)
  {
    respondUrl("/opinion", null, handler);
  }


  public static void getCampaignURL(ResponseCallback handler)
  {
    respondUrl("/campaign", null, handler);
  }


  public static void getInviteCodeURL(ResponseCallback handler)
  {
    respondUrl("/invite_code", null, handler);
  }


  public static void getMyInviteCodeURL(ResponseCallback handler)
  {
    respondUrl("/my_invite_code", null, handler);
  }


  public static void getCommonTemplateURL(String name, ResponseCallback handler)
  {
    try
    {
      // A name that ArgValidator rejects is answered with INVALID_ARGUMENT, and nothing further
      // happens.
      ArgValidator.requireNonEmpty(name);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    respondUrl("/common_template/" + UrlBase64Codec.urlEncode(name), null, handler);
  }


  /**
   * A null or empty id list is answered with INVALID_ARGUMENT; {1, 2} gives "&currency_ids=1,2".
   */
  public static void getRemainingForCurrencyIdsURL(int[] ids, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(ids);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // joinInts is given ",", so all ids go into one parameter value in array order.
    respondUrl("/remaining", "&currency_ids=" + ByteStrings.joinInts(ids, ","), handler);
  }


  public static void getConstrainedPlayerDataURL(ResponseCallback handler)
  {
    respondUrl("/constrained_player_data", null, handler);
  }


  public static void getConstrainedPlayerDataEditURL(String label, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(label);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // Unlike the template names, the label goes in the query rather than the path, URL-encoded.
    respondUrl("/constrained_player_data/edit", "&label=" + UrlBase64Codec.urlEncode(label), handler);
  }


  public static void getCustomizedInformationURL(ResponseCallback handler)
  {
    respondUrl("/customized_information", null, handler);
  }


  public static void getOriginalTemplateURL(String name, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(name);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    respondUrl("/original_template/" + UrlBase64Codec.urlEncode(name), null, handler);
  }


  /**
   * The offender's name and the extra text are left out of the query when null.
   */
  public static void getViolationReportURL(int offenderPlayerId, String offenderPlayerName, String violationContentExtra, ResponseCallback handler)
  {
    StringBuilder q = new StringBuilder();
    // The offender id is always sent, even 0. For example, id 7, a null name and extra "x" give
    // "&offender_player_id=7&violation_content_extra=" followed by the encoded "x".
    q.append("&offender_player_id=").append(offenderPlayerId);
    if (offenderPlayerName != null) {
      q.append("&offender_player_name=").append(UrlBase64Codec.urlEncode(offenderPlayerName));
    }
    if (violationContentExtra != null) {
      q.append("&violation_content_extra=").append(UrlBase64Codec.urlEncode(violationContentExtra));
    }
    respondUrl("/violation_report", q.toString(), handler);
  }


  public static void getGuildBbsThreadURL(ResponseCallback handler)
  {
    respondUrl("/guild_bbs_thread", null, handler);
  }


  /**
   * Both values are required; they are stored by the server under the same path that
   * getLocaleAndTimeZone reads.
   */
  public static void setLocaleAndTimeZone(String locale, String timeZone, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(locale);
      ArgValidator.requireNonEmpty(timeZone);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    // Both values go into one JSON body sent with PUT. A JSONException while building it is
    // answered as a plain error carrying its message.
    JSONObject data = new JSONObject();
    try {
      data.put("locale", locale);
      data.put("time_zone", timeZone);
    } catch (JSONException e) {
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    
    new SakashoRequest().setUrl("/v1/support_site/locale_and_time_zone").setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(data.toString())).send(new CookedResponseDelegate(handler));
  }


  public static void getLocaleAndTimeZone(ResponseCallback handler)
  {
    new SakashoRequest().setUrl("/v1/support_site/locale_and_time_zone").send(new CookedResponseDelegate(handler));
  }


  public static void getQuestionnaireListURL(ResponseCallback handler)
  {
    respondUrl("/questionnaires", null, handler);
  }


  public static void getQuestionnaireDetailURL(String uniqueKey, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(uniqueKey);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // The unique key is URL-encoded into the path, giving "/support_site/questionnaires/<key>"
    // after the base URL.
    respondUrl("/questionnaires/" + UrlBase64Codec.urlEncode(uniqueKey), null, handler);
  }


  /**
   * Answers {"url": base + "/support_site" + page + "?game_id=..." [+ "&session_id=..."] + extra}
   * on the success path. The session id is added once there is a session. Without a base URL
   * setting (SDK not initialised) the generic error is answered.
   */
  private static void respondUrl(String page, String extraQuery, ResponseCallback handler)
  {
    // A missing activity, missing meta-data or a missing key all leave baseUrl null. Each case
    // ends in the same error answer instead of throwing.
    Activity activity = SakashoSystem.getActivity();
    Bundle metaData = activity != null ? activity.getApplicationInfo().metaData : null;
    String baseUrl = metaData != null ? metaData.getString(SakashoSystem.SERVER_BASE_URL_KEY) : null;
    if (baseUrl == null) {
      ErrorResponder.respondError(handler, "System error: no server base URL");
      return;
    }
    
    // The base URL is used exactly as stored. For base B, page "/inquiry", game G and session S,
    // the result is B/support_site/inquiry?game_id=G&session_id=S.
    StringBuilder url = new StringBuilder(baseUrl);
    url.append("/support_site").append(page);
    // game_id is always the first query parameter. That is why every extra query passed in starts
    // with "&"; extra queries are appended as given, with no further encoding.
    url.append("?game_id=").append(UrlBase64Codec.urlEncode(SakashoSystem.getConnectingGameId()));
    // When no session id is held, the URL carries the game id alone.
    String sessionId = SakashoRequest.getSessionId();
    if (sessionId != null) {
      url.append("&session_id=").append(UrlBase64Codec.urlEncode(sessionId));
    }
    if (extraQuery != null) {
      url.append(extraQuery);
    }
    
    JSONObject result = new JSONObject();
    try {
      result.put("url", url.toString());
    } catch (JSONException e) {
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    // The handler is called directly, before respondUrl returns, with a fresh empty header array.
    handler.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.toUtf8Bytes(result.toString()));
  }
}
