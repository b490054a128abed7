/*
 * Translates calls that arrive as an integer request handle plus a JSON string into typed calls on
 * the platform's service classes, and routes each answer back through a PlatformDelegate built
 * from the handles. Most request methods follow one path: take a fresh id from SakashoSystem when
 * the handle is positive, parse the JSON into primitives, arrays, a map or small entry objects,
 * call one service method, and return the id so the caller can match the later callback. Any
 * exception during parsing or during the service call is logged and answered on the same delegate
 * with a fixed error message, so a failed parse still produces a response under the returned id.
 * Methods that need no input skip parsing entirely, while the login, push-token, push-settings,
 * ad-event and debug-only setter methods return 0 without drawing an id. The SakashoSystem methods
 * at the top forward straight to that class, and this class keeps no state of its own beyond a
 * constant tag.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FacebookLinkage;
import unnamed.Friends;
import unnamed.HadoopLogs;
import unnamed.LogEntry;
import unnamed.Inventories;
import unnamed.InviteCodes;
import unnamed.LogSender;
import unnamed.LogDataEntry;
import unnamed.LoginBonuses;
import unnamed.MessageQueueService;
import unnamed.PassphraseService;
import unnamed.PlayerBlacklistService;
import unnamed.PlayerCounterService;
import unnamed.PlayerCounterCriteria;
import unnamed.PlayerCounterUpdate;
import unnamed.PlayerDataService;
import unnamed.QuestionnaireService;
import unnamed.RepeatedAchievementApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.RaidbossApi;
import unnamed.BirthdayService;
import unnamed.ItemSetApi;
import unnamed.NormalLotApi;
import unnamed.PaymentService;
import unnamed.VotingService;
import unnamed.InformationService;
import unnamed.PushNotificationService;
import unnamed.AssetService;
import unnamed.GameServerLinkageService;
import unnamed.SupportSiteService;
import unnamed.UserTokenService;
import unnamed.CommonTemplateService;
import unnamed.MasterService;
import unnamed.MasterGroupService;
import unnamed.InquiryService;
import unnamed.OpinionService;
import unnamed.BbsService;
import unnamed.GuildApi;
import unnamed.JsonHelper;
import unnamed.ErrorResponder;
import unnamed.SakashoLogger;
import unnamed.AdService;
import unnamed.AchievementService;
import unnamed.CampaignService;

/**
 * Every entry point is static and nothing parsed here outlives the call that parsed it; the only
 * shared state the request methods touch is the id counter behind SakashoSystem.getNextRequestId,
 * plus whatever the called services keep.
 */
class PlatformBridge {
	private static final String TAG = PlatformBridge.class.getSimpleName();

	/**
	 * Private and empty so the class cannot be instantiated; callers use the static methods only.
	 */
	private PlatformBridge() {}

	/**
	 * Returns the object from SakashoRequest.getClientState typed as a plain Object; this method
	 * takes no handle, draws no request id and builds no delegate.
	 */
	public static Object getRequestHandle() {
		return SakashoRequest.getClientState();
	}

	/**
	 * Forwards all six arguments unchanged to SakashoSystem.initialize and returns its boolean;
	 * unlike the request methods below it draws no id and builds no delegate, so success or
	 * failure is known to the caller at once.
	 */
	public static boolean sakashoSystemInitialize(Activity activity, String gameId, String gameKey, int platform, String introductionURL, String redirectFromPayment) {
		return SakashoSystem.initialize(activity, gameId, gameKey, platform, introductionURL, redirectFromPayment);
	}

	/**
	 * Passes the Mobage app id, game id, sandbox key and secret, and the activity straight to
	 * SakashoSystem.initializeMobage; the activity comes last here but first in
	 * sakashoSystemInitialize, so the two entry points are not interchangeable by position.
	 */
	public static void sakashoSystemInitializeMobage(int mobageAppId, String gameId, String sandboxConsumerKey, String sandboxConsumerSecret, Activity activity) {
		SakashoSystem.initializeMobage(mobageAppId, gameId, sandboxConsumerKey, sandboxConsumerSecret, activity);
	}

	/**
	 * Lifecycle forward to SakashoSystem.finish; it returns nothing, so the caller cannot learn
	 * from here whether shutdown did anything.
	 */
	public static void sakashoSystemFinish() {
		SakashoSystem.finish();
	}

	/**
	 * Lifecycle forward to SakashoSystem.pause with no arguments and no result.
	 */
	public static void sakashoSystemPause() {
		SakashoSystem.pause();
	}

	/**
	 * Lifecycle forward to SakashoSystem.resume; pairing it with the pause call above is left to
	 * the caller and to SakashoSystem.
	 */
	public static void sakashoSystemResume() {
		SakashoSystem.resume();
	}

	/**
	 * Forwards the id to SakashoSystem.setActiveGameId without any check here, so an empty or null
	 * string reaches it unchanged.
	 */
	public static void sakashoSystemSetActiveGameId(String gameId) {
		SakashoSystem.setActiveGameId(gameId);
	}

	/**
	 * A synchronous read of SakashoSystem.getConnectingGameId rather than a request, so no handle
	 * or delegate is involved.
	 */
	public static String sakashoSystemGetConnectingGameId() {
		return SakashoSystem.getConnectingGameId();
	}

	/**
	 * Takes the value a request method returned earlier (its newRequestHandle) and asks
	 * SakashoSystem to cancel that call; 0, the value returned when no id was drawn, is forwarded
	 * as is.
	 */
	public static void sakashoSystemCancelAPICall(int requestHandle) {
		SakashoSystem.cancelApiCall(requestHandle);
	}

	/**
	 * Maps the flag to a logger object: true installs a freshly built SakashoLogger on each call,
	 * false hands null to SakashoSystem.setLogger.
	 */
	public static void sakashoSystemSetLogger(boolean enableLogger) {
		SakashoSystem.setLogger(enableLogger? new SakashoLogger() : null);
	}

	/**
	 * Ignores both arguments, calls SakashoLogin.logout and returns 0; no delegate is created, so
	 * nothing is routed back under requestHandle.
	 */
	public static int sakashoLoginSetMobagePlatformListener(int requestHandle, String jsonRequest) {
		SakashoLogin.logout();
		return 0;
	}

	/**
	 * Starts SakashoLogin.login with a delegate whose second handle is fixed at 0, then returns 0;
	 * login calls draw no request id, so the result can reach the caller only under its own
	 * requestHandle. jsonRequest is not read.
	 */
	public static int sakashoLoginMakeSureLogin(int requestHandle, String jsonRequest) {
		SakashoLogin.login(new PlatformDelegate(requestHandle, 0));
		return 0;
	}

	/**
	 * Same shape as sakashoLoginMakeSureLogin but calls SakashoLogin.loginSilently; the JSON
	 * argument is ignored and 0 is returned whatever happens.
	 */
	public static int sakashoLoginCreateSession(int requestHandle, String jsonRequest) {
		SakashoLogin.loginSilently(new PlatformDelegate(requestHandle, 0));
		return 0;
	}

	/**
	 * Calls SakashoLogin.loginWithoutUi with a delegate carrying requestHandle and 0; the method
	 * returns 0 before the outcome exists, which arrives later through that delegate.
	 */
	public static int sakashoLoginSetLoginHandlers(int requestHandle, String jsonRequest) {
		SakashoLogin.loginWithoutUi(new PlatformDelegate(requestHandle, 0));
		return 0;
	}

	/**
	 * Uses SakashoLogin.logoutWithCallback, the delegate-taking variant, so unlike
	 * sakashoLoginSetMobagePlatformListener this one reports back under requestHandle.
	 */
	public static int sakashoLoginTryToLogout(int requestHandle, String jsonRequest) {
		SakashoLogin.logoutWithCallback(new PlatformDelegate(requestHandle, 0));
		return 0;
	}

	/**
	 * Clears the session through SakashoLogin.clearSession; requestHandle goes into the delegate
	 * unchanged and the method returns 0 without drawing an id.
	 */
	public static int sakashoLoginInvalidateSession(int requestHandle, String jsonRequest) {
		SakashoLogin.clearSession(new PlatformDelegate(requestHandle, 0));
		return 0;
	}

	/**
	 * Reads the optional string array 'names' and asks MasterService.getMasters for those masters.
	 * With {"names":["item","enemy"]} the service gets a two-element array; with the key absent it
	 * gets null, and with [] a zero-length array, so the three cases stay distinct for the
	 * service.
	 */
	public static int sakashoMasterGetMasters(int requestHandle, String jsonRequest) {
		// A positive requestHandle means the caller wants a result, so a fresh id is taken from
		// SakashoSystem and later returned; zero or a negative handle yields 0 and consumes no id.
		// Both values go into every PlatformDelegate built below, which ties the eventual callback
		// to this call. The same rule opens each request method of this shape in the class.
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		// Parsing and the service call share one try, so a malformed string, a missing required
		// key, a wrong element type or an exception thrown by the service itself all end in the
		// same catch.
		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			// optJSONArray returns null both when the key is missing and when it holds a non-array
			// value such as a string, so either case leaves params0 null instead of failing.
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				// The Java array is sized from the JSON array before copying, so an empty JSON
				// array gives a zero-length array rather than null.
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			MasterService.getMasters(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		// Returned even after a failure: the error was already reported through the delegate under
		// this id, so the caller matches it exactly like a success.
		return newRequestHandle;
	}

	/**
	 * Fetches one master record: 'name' is read through JsonHelper.getStringOr with null as the
	 * fallback argument, while 'id' uses getInt, which throws on a missing or non-numeric value
	 * and so sends the call to the error path. Example: {"name":"weapon","id":12} calls
	 * getMasterRecord("weapon", 12, delegate).
	 */
	public static int sakashoMasterGetMasterRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);
			int param1 = json.getInt("id");

			MasterService.getMasterRecord(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Requests distribution schedules filtered by 'label', read as a boxed Integer through
	 * JsonHelper.getInteger instead of getInt; no key here is read with a throwing getter, so an
	 * empty object {} gets as far as the service with whatever that helper yields for an absent
	 * label.
	 */
	public static int sakashoMasterGetDistributionSchedulesInternal(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			Integer param0 = JsonHelper.getInteger(json, "label");

			MasterService.getDistributionSchedules(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Combines one 'name' string with an optional 'ids' int array; {"name":"quest","ids":[1,2,3]}
	 * yields getMasterRecords("quest", {1,2,3}, delegate), and a missing 'ids' passes null.
	 */
	public static int sakashoMasterGetMasterRecords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String param0 = JsonHelper.getStringOr(json, "name", null);
			int[] params1 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params1 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params1.length; ++i) {
					// getInt on an element throws when it cannot be read as a number, which aborts
					// the whole request into the catch rather than skipping that element; one bad
					// id fails the call.
					params1[i] = jsonInnerArray.getInt(i);
				}
			}

			MasterService.getMasterRecords(param0, params1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Looks up masters matching the 'query' pattern. 'onlyPermitted' is required: getBoolean
	 * throws when it is missing, and its primitive result is autoboxed into the Boolean the
	 * service takes, so the service never sees null for it.
	 */
	public static int sakashoMasterGetMastersWithGlob(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "query", null);
			Boolean param1 = json.getBoolean("onlyPermitted");

			MasterService.getMastersWithGlob(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged information list: 'page' and 'ipp' are both required ints, and no range check happens
	 * here, so {"page":0,"ipp":-1} is forwarded unchanged and any limits are InformationService's
	 * to enforce.
	 */
	public static int sakashoInformationGetInformation(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			InformationService.getInformation(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * One information record by the required int 'id'; a missing or non-numeric id ends in the
	 * shared error response instead of a service call.
	 */
	public static int sakashoInformationGetInformationRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			InformationService.getInformationRecord(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the lot box 'id' and 'round', both required ints, and forwards them in that order to
	 * PaymentService.getLotBoxMaster.
	 */
	public static int sakashoPaymentGetLotBoxMaster(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");
			int param1 = json.getInt("round");

			PaymentService.getLotBoxMaster(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Only the required 'id' is read; it selects the lot box whose player state
	 * PaymentService.getLotBoxForPlayer is asked for.
	 */
	public static int sakashoPaymentGetLotBoxForPlayer(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			PaymentService.getLotBoxForPlayer(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same input as sakashoPaymentGetLotBoxForPlayer, a body such as {"id":7}, but the id goes to
	 * PaymentService.upgradeLotBoxForPlayer instead.
	 */
	public static int sakashoPaymentUpgradeLotBoxForPlayer(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			PaymentService.upgradeLotBoxForPlayer(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Six values feed getProducts in a fixed order: currencyId, label, productType,
	 * masterGroupName, page and ipp. Four of them use getInt and must be present; only label (a
	 * boxed Integer) and masterGroupName (a string with null fallback) go through JsonHelper. So
	 * {"currencyId":1,"productType":0,"page":1,"ipp":10} parses, while dropping 'ipp' sends the
	 * call to the error path.
	 */
	public static int sakashoPaymentGetProducts(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("currencyId");
			Integer param1 = JsonHelper.getInteger(json, "label");
			int param2 = json.getInt("productType");
			String param3 = JsonHelper.getStringOr(json, "masterGroupName", null);
			int param4 = json.getInt("page");
			int param5 = json.getInt("ipp");

			PaymentService.getProducts(param0, param1, param2, param3, param4, param5, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Purchase takes productId, quantity and currencyId, all required ints; quantity is not
	 * checked for zero or sign here, so {"productId":3,"quantity":0,"currencyId":1} is passed
	 * through as given.
	 */
	public static int sakashoPaymentPurchase(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("productId");
			int param1 = json.getInt("quantity");
			int param2 = json.getInt("currencyId");

			PaymentService.purchase(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Requests remaining balances for the currency ids in 'ids'; an absent key sends null and []
	 * sends an empty array to getRemainingForCurrencyIds.
	 */
	public static int sakashoPaymentGetRemainingForCurrencyIds(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			PaymentService.getRemainingForCurrencyIds(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Needs no input, so jsonRequest is never parsed and there is no try/catch: the only work
	 * before PaymentService.runRecoveryProcess is drawing the id.
	 */
	public static int sakashoPaymentRunRecoveryProcess(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		PaymentService.runRecoveryProcess(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Purchase combined with a player-data save: the first three ints mirror
	 * sakashoPaymentPurchase, followed by the 'names' array, the 'playerData' string and the
	 * required 'replace' flag. Any missing required key aborts the whole call before
	 * purchaseAndSave is reached, so neither the purchase nor the save is requested on a parse
	 * failure.
	 */
	public static int sakashoPaymentPurchaseAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int param0 = json.getInt("productId");
			int param1 = json.getInt("quantity");
			int param2 = json.getInt("currencyId");
			String[] param3 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				param3 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param3.length; ++i) {
					param3[i] = jsonInnerArray.getString(i);
				}
			}

			String param4 = JsonHelper.getStringOr(json, "playerData", null);
			boolean param5 = json.getBoolean("replace");

			PaymentService.purchaseAndSave(param0, param1, param2, param3, param4, param5, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads 'groupKeys' with getInt, so each key must be numeric: [12,"13"] parses, while a
	 * non-numeric element such as "summer" throws and ends in the error response.
	 */
	public static int sakashoPaymentGetGroupedProductBoughtCount(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("groupKeys");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			PaymentService.getGroupedProductBoughtCount(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; the new id is returned at once while PaymentService.getPurchasingStatus answers
	 * later through the delegate.
	 */
	public static int sakashoPaymentGetPurchasingStatus(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		PaymentService.getPurchasingStatus(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Calls PaymentService.recover with only the delegate; jsonRequest is not read.
	 */
	public static int sakashoPaymentRecover(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		PaymentService.recover(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Campaign list page with required 'page' and 'ipp', forwarded unchanged to
	 * CampaignService.getCampaigns.
	 */
	public static int sakashoCampaignGetCampaigns(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			CampaignService.getCampaigns(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * One campaign by required int 'id'.
	 */
	public static int sakashoCampaignGetCampaignRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			CampaignService.getCampaignRecord(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Redeems a serial code: 'id' and 'serialCodeGroupId' are required ints, while 'serialCode'
	 * goes through getStringOr, so the code text is not one of the keys whose absence makes getInt
	 * or getBoolean throw here.
	 */
	public static int sakashoCampaignUseCampaignSerialCode(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");
			String param1 = JsonHelper.getStringOr(json, "serialCode", null);
			int param2 = json.getInt("serialCodeGroupId");

			CampaignService.useCampaignSerialCode(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Looks campaigns up by the names in 'campaignNames'; note the key differs from the plain
	 * 'names' used by the master and player-data requests.
	 */
	public static int sakashoCampaignGetCampaignRecordsFromNames(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("campaignNames");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			CampaignService.getCampaignRecordsFromNames(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Loads player data for the 'names' namespaces; 'withToken' is a required boolean, so
	 * {"names":["save"]} alone fails parsing and produces the error response instead of a load.
	 */
	public static int sakashoPlayerDataLoadPlayerData(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			// Read after the array, so a malformed 'names' element fails the request before this
			// flag is even looked at; the order only changes which failure is hit first.
			boolean param1 = json.getBoolean("withToken");

			PlayerDataService.loadPlayerData(params0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Save request built from 'names', the 'playerData' payload as a string, the required
	 * 'replace' flag, an optional 'inventoryIds' array and a 'token'. jsonInnerArray is reused for
	 * both arrays, so each optJSONArray result is copied out before the next lookup overwrites it.
	 */
	public static int sakashoPlayerDataSavePlayerData(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			String param1 = JsonHelper.getStringOr(json, "playerData", null);
			boolean param2 = json.getBoolean("replace");
			int[] param3 = null;
			// Reassigns the shared jsonInnerArray; the names have already been copied into
			// params0, so nothing is lost.
			jsonInnerArray = json.optJSONArray("inventoryIds");

			if (null != jsonInnerArray) {
				param3 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param3.length; ++i) {
					param3[i] = jsonInnerArray.getInt(i);
				}
			}

			String param4 = JsonHelper.getStringOr(json, "token", null);

			PlayerDataService.savePlayerData(params0, param1, param2, param3, param4, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Builds an eleven-argument player search: key, equalTo, numberFrom, numberTo and
	 * stringStartsWith describe the match, onlyFriends and excludeAccountBan are required flags,
	 * names selects returned namespaces, and order, page and ipp are required ints. Only the three
	 * getInt and two getBoolean reads can fail on a missing key; optJSONArray tolerates a missing
	 * 'names'.
	 */
	public static int sakashoPlayerDataSearchForPlayer(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String param0 = JsonHelper.getStringOr(json, "key", null);
			String param1 = JsonHelper.getStringOr(json, "equalTo", null);
			Integer param2 = JsonHelper.getInteger(json, "numberFrom");
			Integer param3 = JsonHelper.getInteger(json, "numberTo");
			String param4 = JsonHelper.getStringOr(json, "stringStartsWith", null);
			boolean param5 = json.getBoolean("onlyFriends");
			boolean param6 = json.getBoolean("excludeAccountBan");
			String[] param7 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				param7 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param7.length; ++i) {
					param7[i] = jsonInnerArray.getString(i);
				}
			}

			int param8 = json.getInt("order");
			int param9 = json.getInt("page");
			int param10 = json.getInt("ipp");

			PlayerDataService.searchForPlayer(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Fetches player data for the players in 'ids' restricted to the namespaces in 'names'; either
	 * array may be absent and is then passed as null, so {"ids":[5]} gives getPlayerData({5},
	 * null, delegate).
	 */
	public static int sakashoPlayerDataGetPlayerData(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			String[] params1 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params1 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params1.length; ++i) {
					params1[i] = jsonInnerArray.getString(i);
				}
			}

			PlayerDataService.getPlayerData(params0, params1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Deletes the listed namespaces; an absent 'names' key reaches
	 * PlayerDataService.deletePlayerData as null, and what null means there is decided by the
	 * service.
	 */
	public static int sakashoPlayerDataDeletePlayerData(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			PlayerDataService.deletePlayerData(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the inventory ids in 'ids' and passes them to Inventories.getInventoriesByIds; an
	 * element that is not a number fails the whole lookup.
	 */
	public static int sakashoInventoryGetInventoryRecords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			Inventories.getInventoriesByIds(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same 'ids' parsing as the record lookup above, but the array goes to
	 * Inventories.receiveInventories.
	 */
	public static int sakashoInventoryReceiveVirtualCurrencyFromInventory(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			Inventories.receiveInventories(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged inventory listing with required page, ipp, onlyUnreceived and a single 'type', plus an
	 * optional 'types' array; both the single type and the array are forwarded, leaving how they
	 * combine to Inventories.getInventories.
	 */
	public static int sakashoInventoryGetInventories(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");
			boolean param2 = json.getBoolean("onlyUnreceived");
			int param3 = json.getInt("type");
			int[] param4 = null;
			jsonInnerArray = json.optJSONArray("types");

			if (null != jsonInnerArray) {
				param4 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param4.length; ++i) {
					param4[i] = jsonInnerArray.getInt(i);
				}
			}

			Inventories.getInventories(param0, param1, param2, param3, param4, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Asset list selected by the 'name' string only; no other key is read.
	 */
	public static int sakashoAssetGetAssetList(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);

			AssetService.getAssetList(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'currentAssetList' is read as one string and not split into an array here, so the caller's
	 * list reaches AssetService.getAssetListDifference as the single value getStringOr returned.
	 */
	public static int sakashoAssetGetAssetListDifference(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);
			String param1 = JsonHelper.getStringOr(json, "currentAssetList", null);

			AssetService.getAssetListDifference(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; AssetService.getBaseUrl answers through the delegate under the returned id.
	 */
	public static int sakashoAssetGetBaseUrl(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		AssetService.getBaseUrl(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Paged login-bonus list with required 'page' and 'ipp'.
	 */
	public static int sakashoLoginBonusGetLoginBonuses(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			LoginBonuses.getLoginBonuses(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Takes no JSON; LoginBonuses.receiveLoginBonus gets only the delegate, in contrast to the
	 * IntArray variant below, which targets specific bonus ids.
	 */
	public static int sakashoLoginBonusIncrementLoginCount(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		LoginBonuses.receiveLoginBonus(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads bonus ids from 'ids' for LoginBonuses.getLoginBonusStatus; an absent key sends null.
	 */
	public static int sakashoLoginBonusGetLoginBonusStatuses(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			LoginBonuses.getLoginBonusStatus(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same 'ids' parsing as the status lookup, but the ids go to LoginBonuses.receiveLoginBonuses;
	 * {"ids":[1,4]} asks for those two bonuses in one call.
	 */
	public static int sakashoLoginBonusIncrementLoginCountIntArray(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			LoginBonuses.receiveLoginBonuses(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Four required fields, 'id', the 'allPrizes' flag, 'page' and 'ipp', are forwarded to
	 * LoginBonuses.getLoginBonusesFromStart in that order.
	 */
	public static int sakashoLoginBonusGetLoginBonusRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");
			boolean param1 = json.getBoolean("allPrizes");
			int param2 = json.getInt("page");
			int param3 = json.getInt("ipp");

			LoginBonuses.getLoginBonusesFromStart(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged friend list with required 'page' and 'ipp'.
	 */
	public static int sakashoFriendGetFriends(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			Friends.getFriends(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the player 'id' and the required 'autoAcception' flag and forwards both to
	 * Friends.acceptFriendRequest; missing the flag fails the call even when the id is present.
	 */
	public static int sakashoFriendSendFriendRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");
			boolean param1 = json.getBoolean("autoAcception");

			Friends.acceptFriendRequest(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged list of received friend requests; both paging fields are required ints.
	 */
	public static int sakashoFriendGetReceivedRequests(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			Friends.getReceivedFriendRequests(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged list of sent friend requests, parsed exactly like the received list.
	 */
	public static int sakashoFriendGetSentRequests(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			Friends.getSentFriendRequests(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the required 'id' and passes it to Friends.approveFriendRequest.
	 */
	public static int sakashoFriendAcceptFriendRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			Friends.approveFriendRequest(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'id' forwarded to Friends.rejectFriendRequest; the batch form with several ids is
	 * sakashoFriendRefuseFriendsRequest below.
	 */
	public static int sakashoFriendRefuseFriendRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			Friends.rejectFriendRequest(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'id' forwarded to Friends.blockFriendRequester.
	 */
	public static int sakashoFriendBlockFriendRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			Friends.blockFriendRequester(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'id' forwarded to Friends.unblockFriendRequester, the counterpart of the block
	 * request above.
	 */
	public static int sakashoFriendUnblockFriendRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			Friends.unblockFriendRequester(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'id' forwarded to Friends.cancelFriendRequest.
	 */
	public static int sakashoFriendDeleteFriendRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			Friends.cancelFriendRequest(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'id' forwarded to Friends.removeFriend.
	 */
	public static int sakashoFriendDeleteFriend(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			Friends.removeFriend(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'friendLimit' is a required int forwarded unvalidated, so a zero or negative limit reaches
	 * Friends.setFriendLimit unchanged.
	 */
	public static int sakashoFriendSetFriendsLimit(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("friendLimit");

			Friends.setFriendLimit(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; Friends.getFriendLimit answers through the delegate.
	 */
	public static int sakashoFriendGetFriendsLimit(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		Friends.getFriendLimit(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Paged list of blocked requests with required 'page' and 'ipp'.
	 */
	public static int sakashoFriendGetBlockedRequests(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			Friends.getBlockedFriendRequests(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Applies one 'favorite' int to every player in 'playerIds' in a single call:
	 * {"playerIds":[4,9],"favorite":1} sends {4,9} and 1 together rather than one call per player.
	 */
	public static int sakashoFriendSetFriendsFavoriteValue(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("playerIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			int param1 = json.getInt("favorite");

			Friends.setFavoriteFriends(params0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Uses the snake_case key 'player_ids', unlike 'playerIds' elsewhere; a body written with the
	 * camelCase key leaves params0 null instead of failing.
	 */
	public static int sakashoFriendRefuseFriendsRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("player_ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			Friends.rejectFriendRequests(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Sets a friend limit and saves player data in one request: names, playerData, the required
	 * 'replace' flag and the required 'limit' int are forwarded together to
	 * Friends.setPlayerFriendLimit.
	 */
	public static int sakashoFriendSetFriendsLimitAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			String param1 = JsonHelper.getStringOr(json, "playerData", null);
			boolean param2 = json.getBoolean("replace");
			int param3 = json.getInt("limit");

			Friends.setPlayerFriendLimit(params0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; InviteCodes.getInviteCode answers through the delegate.
	 */
	public static int sakashoInviteCodeGetInviteCode(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		InviteCodes.getInviteCode(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Submits the 'inviteCode' string read through getStringOr; no format or length check happens
	 * here.
	 */
	public static int sakashoInviteCodeUseInviteCode(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "inviteCode", null);

			InviteCodes.submitInviteCode(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Deletes the message-queue entries listed in 'ids'.
	 */
	public static int sakashoMessageQueueDeleteMessageQueues(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			MessageQueueService.deleteMessageQueues(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Deletes queue entries by 'ids' and saves data in the same request; the save payload is keyed
	 * 'playerSaveData' here rather than the 'playerData' key used by other save variants, followed
	 * by a 'token'.
	 */
	public static int sakashoMessageQueueDeleteMessageQueuesAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			String[] params1 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params1 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params1.length; ++i) {
					params1[i] = jsonInnerArray.getString(i);
				}
			}

			String param2 = JsonHelper.getStringOr(json, "playerSaveData", null);
			String param3 = JsonHelper.getStringOr(json, "token", null);

			MessageQueueService.deleteMessageQueuesAndSave(params0, params1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'label' is an optional boxed Integer filter while 'ipp' is required; no 'page' is read, so
	 * only a page size is sent to getMessageQueues.
	 */
	public static int sakashoMessageQueueGetMessageQueues(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			Integer param0 = JsonHelper.getInteger(json, "label");
			int param1 = json.getInt("ipp");

			MessageQueueService.getMessageQueues(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Sends a message to the players in 'playerIds'. 'expiredAt' is carried as a string, so
	 * whatever format the caller uses passes through untouched; 'serverDeleteFlag' is the only key
	 * read with a throwing getter.
	 */
	public static int sakashoMessageQueueSendMessageQueues(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("playerIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			String param1 = JsonHelper.getStringOr(json, "message", null);
			Integer param2 = JsonHelper.getInteger(json, "label");
			String param3 = JsonHelper.getStringOr(json, "expiredAt", null);
			boolean param4 = json.getBoolean("serverDeleteFlag");

			MessageQueueService.sendMessageQueues(params0, param1, param2, param3, param4, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Extends sakashoMessageQueueSendMessageQueues with 'names', 'playerSaveData' and 'token' for
	 * a combined save; eight values are passed by position, so this order must stay in step with
	 * sendMessageQueuesAndSave's parameter list.
	 */
	public static int sakashoMessageQueueSendMessageQueuesAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("playerIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			String param1 = JsonHelper.getStringOr(json, "message", null);
			Integer param2 = JsonHelper.getInteger(json, "label");
			String param3 = JsonHelper.getStringOr(json, "expiredAt", null);
			boolean param4 = json.getBoolean("serverDeleteFlag");
			String[] param5 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				param5 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param5.length; ++i) {
					param5[i] = jsonInnerArray.getString(i);
				}
			}

			String param6 = JsonHelper.getStringOr(json, "playerSaveData", null);
			String param7 = JsonHelper.getStringOr(json, "token", null);

			MessageQueueService.sendMessageQueuesAndSave(params0, param1, param2, param3, param4, param5, param6, param7, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; FacebookLinkage.unlinkFacebook answers through the delegate.
	 */
	public static int sakashoFacebookUnlinkFacebook(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		FacebookLinkage.unlinkFacebook(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; reads the current linkage through FacebookLinkage.getFacebookLinkage.
	 */
	public static int sakashoFacebookGetFacebookLinkageStatus(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		FacebookLinkage.getFacebookLinkage(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads the 'accessToken' string and the required 'isOverwritable' flag; a missing flag fails
	 * the call even when a token is present.
	 */
	public static int sakashoFacebookLinkWithFacebook(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "accessToken", null);
			boolean param1 = json.getBoolean("isOverwritable");

			FacebookLinkage.linkFacebook(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; RankingApi.getRankings answers through the delegate.
	 */
	public static int sakashoRankingGetRankings(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		RankingApi.getRankings(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * One ranking by required int 'id'.
	 */
	public static int sakashoRankingGetRankingRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			RankingApi.getRanking(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required id, type, from and to are not reordered or clamped here, so a 'from' greater than
	 * 'to' reaches RankingApi.getRankAround as given.
	 */
	public static int sakashoRankingGetRanksAroundSelf(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");
			int param1 = json.getInt("type");
			int param2 = json.getInt("from");
			int param3 = json.getInt("to");

			RankingApi.getRankAround(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required id, type, page and ipp forwarded in that order to RankingApi.getRankTop.
	 */
	public static int sakashoRankingGetTopRanks(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");
			int param1 = json.getInt("type");
			int param2 = json.getInt("page");
			int param3 = json.getInt("ipp");

			RankingApi.getRankTop(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * The score is read with getDouble, so a fractional score such as 12.5 keeps its fraction,
	 * unlike the int fields elsewhere; 'extra' is an optional string sent alongside.
	 */
	public static int sakashoRankingUpdateRankingScore(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");
			double param1 = json.getDouble("score");
			String param2 = JsonHelper.getStringOr(json, "extra", null);

			RankingApi.postScore(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'id' forwarded to RankingApi.getRewards.
	 */
	public static int sakashoRankingClaimRankingRewards(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("id");

			RankingApi.getRewards(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads string keys from 'keys' for RankingApi.getRankingMasters; a non-string element may
	 * still parse, since the value is fetched with getString.
	 */
	public static int sakashoRankingGetRankingRecordsByKeys(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("keys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			RankingApi.getRankingMasters(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged list of regular-ranking categories with required 'page' and 'ipp'.
	 */
	public static int sakashoRegularRankingGetRegularRankingCategories(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			RegularRankingApi.getCategories(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'categoryId' is a string here, not an int, alongside required sortOrderByTargetId, page and
	 * ipp.
	 */
	public static int sakashoRegularRankingGetRegularRankings(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "categoryId", null);
			int param1 = json.getInt("sortOrderByTargetId");
			int param2 = json.getInt("page");
			int param3 = json.getInt("ipp");

			RegularRankingApi.getCategoryRanking(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Two string identifiers, categoryId and targetId, plus required paging ints for
	 * RegularRankingApi.getTargetRanking.
	 */
	public static int sakashoRegularRankingGetRegularRankingTopRanks(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "categoryId", null);
			String param1 = JsonHelper.getStringOr(json, "targetId", null);
			int param2 = json.getInt("page");
			int param3 = json.getInt("ipp");

			RegularRankingApi.getTargetRanking(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'playerId' is an optional boxed Integer read through JsonHelper, while 'from' and 'to' are
	 * required ints; all five values go to getAroundPlayerRanking in order.
	 */
	public static int sakashoRegularRankingGetRegularRankingRanksAroundTarget(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "categoryId", null);
			String param1 = JsonHelper.getStringOr(json, "targetId", null);
			int param2 = json.getInt("from");
			int param3 = json.getInt("to");
			Integer param4 = JsonHelper.getInteger(json, "playerId");

			RegularRankingApi.getAroundPlayerRanking(param0, param1, param2, param3, param4, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; UserTokenService.createPlayer answers through the delegate.
	 */
	public static int sakashoUserTokenCreatePlayer(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		UserTokenService.createPlayer(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; UserTokenService.createPlayerSession answers through the delegate.
	 */
	public static int sakashoUserTokenCreatePlayerSession(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		UserTokenService.createPlayerSession(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads the 'passphrase' string and passes it to UserTokenService.createPlayerFromPassphrase.
	 */
	public static int sakashoUserTokenCreatePlayerFromPassphrase(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "passphrase", null);

			UserTokenService.createPlayerFromPassphrase(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; UserTokenService.getPlayerStatus answers through the delegate.
	 */
	public static int sakashoUserTokenGetPlayerStatus(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		UserTokenService.getPlayerStatus(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Synchronous: clears stored device login data and returns 0 without drawing an id or building
	 * a delegate, so no callback follows.
	 */
	public static int sakashoUserTokenClearDeviceLoginData(int requestHandle, String jsonRequest) {
		UserTokenService.clearDeviceLoginData();

		return 0;
	}

	/**
	 * Acts only when SakashoSystem.isDebugBuild is true; otherwise it returns 0 without reading
	 * jsonRequest. On the debug path a parse failure is reported on a delegate with second handle
	 * 0, since no id is drawn here.
	 */
	public static int sakashoUserTokenSetDeviceName(int requestHandle, String jsonRequest) {
		if (SakashoSystem.isDebugBuild()) {
			try {
				JSONObject json = new JSONObject(jsonRequest);

				String param0 = JsonHelper.getStringOr(json, "deviceName", null);
				String param1 = JsonHelper.getStringOr(json, "gameId", null);

				// setDeviceName takes no delegate, so on success nothing is sent back to the
				// caller at all.
				UserTokenService.setDeviceName(param0, param1);
			} catch (Exception e) {
				SakashoSystem.logSystemError();
				ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
			}
		}

		return 0;
	}

	/**
	 * Debug-only like sakashoUserTokenSetDeviceName: 'userToken' and 'gameId' go to
	 * UserTokenService.setUserToken, and a non-debug build skips parsing and returns 0.
	 */
	public static int sakashoUserTokenSetUserToken(int requestHandle, String jsonRequest) {
		if (SakashoSystem.isDebugBuild()) {
			try {
				JSONObject json = new JSONObject(jsonRequest);

				String param0 = JsonHelper.getStringOr(json, "userToken", null);
				String param1 = JsonHelper.getStringOr(json, "gameId", null);

				UserTokenService.setUserToken(param0, param1);
			} catch (Exception e) {
				SakashoSystem.logSystemError();
				ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
			}
		}

		return 0;
	}

	/**
	 * The id is drawn before the debug check, so in a non-debug build a positive requestHandle
	 * still consumes and returns an id even though no service call or error response is made for
	 * it.
	 */
	public static int sakashoUserTokenGetDeviceName(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		if (SakashoSystem.isDebugBuild()) {
			try {
				JSONObject json = new JSONObject(jsonRequest);

				String param0 = JsonHelper.getStringOr(json, "gameId", null);

				UserTokenService.getDeviceName(param0, new PlatformDelegate(requestHandle, newRequestHandle));
			} catch (Exception e) {
				SakashoSystem.logSystemError();
				ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
			}
		}

		return newRequestHandle;
	}

	/**
	 * Mirrors sakashoUserTokenGetDeviceName: 'gameId' selects whose token is read, and both the
	 * debug gating and the early id draw work the same way.
	 */
	public static int sakashoUserTokenGetUserToken(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		if (SakashoSystem.isDebugBuild()) {
			try {
				JSONObject json = new JSONObject(jsonRequest);

				String param0 = JsonHelper.getStringOr(json, "gameId", null);

				UserTokenService.getUserToken(param0, new PlatformDelegate(requestHandle, newRequestHandle));
			} catch (Exception e) {
				SakashoSystem.logSystemError();
				ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
			}
		}

		return newRequestHandle;
	}

	/**
	 * Reads the 'accessToken' string and passes it to
	 * UserTokenService.createPlayerFromFacebookToken.
	 */
	public static int sakashoUserTokenCreatePlayerFromFacebookToken(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "accessToken", null);

			UserTokenService.createPlayerFromFacebookToken(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; PassphraseService.getPassphrase answers through the delegate.
	 */
	public static int sakashoPassphraseGetPassphrase(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		PassphraseService.getPassphrase(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Builds one LogDataEntry per element of 'logData', copying its 'label' and 'jsonData'
	 * strings; every element must be a JSON object, since getJSONObject throws on anything else
	 * and fails the whole batch. 'useNewEndpoint' is a required flag passed to LogSender.sendLogs
	 * with the entries.
	 */
	public static int sakashoLogSendLogInternal(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			LogDataEntry[] params0 = null;
			jsonInnerArray = json.optJSONArray("logData");

			if (null != jsonInnerArray) {
				params0 = new LogDataEntry[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					// A new entry per element keeps the array slots independent; each entry holds
					// only the two strings, not the source JSONObject.
					LogDataEntry logDataEntry = new LogDataEntry();
					JSONObject jsonLogData = jsonInnerArray.getJSONObject(i);
					logDataEntry.label = JsonHelper.getStringOr(jsonLogData, "label", null);
					logDataEntry.jsonData = JsonHelper.getStringOr(jsonLogData, "jsonData", null);
					params0[i] = logDataEntry;
				}
			}

			// Read after the loop, so a malformed element fails the request before a missing flag
			// would.
			boolean param1 = json.getBoolean("useNewEndpoint");

			LogSender.sendLogs(params0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the template 'name' string for CommonTemplateService.getCommonTemplate.
	 */
	public static int sakashoCommonTemplateGetCommonTemplate(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);

			CommonTemplateService.getCommonTemplate(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; PushNotificationService.blockPushNotifications answers through the delegate.
	 */
	public static int sakashoPushNotificationBlockPushNotifications(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		PushNotificationService.blockPushNotifications(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Unlike the block request, accept never draws an id: the delegate gets 0 as its second handle
	 * and the method returns 0, so the outcome can come back only under requestHandle itself.
	 */
	public static int sakashoPushNotificationAcceptPushNotifications(int requestHandle, String jsonRequest) {
		PushNotificationService.acceptPushNotifications(new PlatformDelegate(requestHandle, 0));

		return 0;
	}

	public static int sakashoPushNotificationGetPushNotificationStatus(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		PushNotificationService.getPushNotificationStatus(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Fire-and-forget: setDeviceToken takes no delegate and 0 is returned; a delegate is built
	 * only to report a parse failure.
	 */
	public static int sakashoPushNotificationSetPushNotificationDeviceTokenInternal(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			// The token is passed on to be registered with the server.
			String param0 = JsonHelper.getStringOr(json, "deviceToken", null);

			PushNotificationService.setDeviceToken(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Targets the players in 'recipientIds' with a message and eleven delivery settings split by
	 * platform: the iOS fields (category, badge number, sound path) and the Android fields (title,
	 * collapse key, large icon name or URL, small icon name) are forwarded together, leaving which
	 * ones apply to the service. No field is read with getInt or getBoolean, so only malformed
	 * JSON or a non-numeric recipient id reaches the error path during parsing.
	 */
	public static int sakashoPushNotificationSendPushNotification(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("recipientIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			String param1 = JsonHelper.getStringOr(json, "message", null);
			Integer param2 = JsonHelper.getInteger(json, "timeToLive");
			String param3 = JsonHelper.getStringOr(json, "iOSCategory", null);
			Integer param4 = JsonHelper.getInteger(json, "iOSBadgeNumber");
			String param5 = JsonHelper.getStringOr(json, "iOSSoundPath", null);
			String param6 = JsonHelper.getStringOr(json, "androidMessageTitle", null);
			String param7 = JsonHelper.getStringOr(json, "androidCollapseKey", null);
			String param8 = JsonHelper.getStringOr(json, "androidLargeIconName", null);
			String param9 = JsonHelper.getStringOr(json, "androidLargeIconUrl", null);
			String param10 = JsonHelper.getStringOr(json, "androidSmallIconName", null);
			String param11 = JsonHelper.getStringOr(json, "extras", null);

			PushNotificationService.sendPushNotification(params0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same settings as sakashoPushNotificationSendPushNotification without the recipient list;
	 * every parameter index is one lower, so message is param0 here rather than param1.
	 */
	public static int sakashoPushNotificationSendPushNotificationToFriends(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "message", null);
			Integer param1 = JsonHelper.getInteger(json, "timeToLive");
			String param2 = JsonHelper.getStringOr(json, "iOSCategory", null);
			Integer param3 = JsonHelper.getInteger(json, "iOSBadgeNumber");
			String param4 = JsonHelper.getStringOr(json, "iOSSoundPath", null);
			String param5 = JsonHelper.getStringOr(json, "androidMessageTitle", null);
			String param6 = JsonHelper.getStringOr(json, "androidCollapseKey", null);
			String param7 = JsonHelper.getStringOr(json, "androidLargeIconName", null);
			String param8 = JsonHelper.getStringOr(json, "androidLargeIconUrl", null);
			String param9 = JsonHelper.getStringOr(json, "androidSmallIconName", null);
			String param10 = JsonHelper.getStringOr(json, "extras", null);

			PushNotificationService.sendPushNotificationToFriends(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Parsing is identical to the friends variant; only the target service method,
	 * sendPushNotificationToAllUsers, differs.
	 */
	public static int sakashoPushNotificationSendPushNotificationToAllUsers(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "message", null);
			Integer param1 = JsonHelper.getInteger(json, "timeToLive");
			String param2 = JsonHelper.getStringOr(json, "iOSCategory", null);
			Integer param3 = JsonHelper.getInteger(json, "iOSBadgeNumber");
			String param4 = JsonHelper.getStringOr(json, "iOSSoundPath", null);
			String param5 = JsonHelper.getStringOr(json, "androidMessageTitle", null);
			String param6 = JsonHelper.getStringOr(json, "androidCollapseKey", null);
			String param7 = JsonHelper.getStringOr(json, "androidLargeIconName", null);
			String param8 = JsonHelper.getStringOr(json, "androidLargeIconUrl", null);
			String param9 = JsonHelper.getStringOr(json, "androidSmallIconName", null);
			String param10 = JsonHelper.getStringOr(json, "extras", null);

			PushNotificationService.sendPushNotificationToAllUsers(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Calls registerSettings with no arguments and returns 0; both the handle and the JSON are
	 * ignored, and no delegate exists to report back.
	 */
	public static int sakashoPushNotificationRegisterPushNotificationSettings(int requestHandle, String jsonRequest) {
		PushNotificationService.registerSettings();

		return 0;
	}

	/**
	 * Paged inquiry responses with required 'page' and 'ipp'.
	 */
	public static int sakashoInquiryGetInquiryResponses(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			InquiryService.getInquiryResponses(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Inquiry responses are addressed by the key 'uid', not 'id'.
	 */
	public static int sakashoInquiryGetInquiryResponse(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("uid");

			InquiryService.getInquiryResponse(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'uid' and 'state' ints, forwarded to InquiryService.setInquiryResponseStatus in
	 * that order.
	 */
	public static int sakashoInquirySetInquiryResponseStatus(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("uid");
			int param1 = json.getInt("state");

			InquiryService.setInquiryResponseStatus(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'uid' forwarded to InquiryService.deleteInquiryResponse.
	 */
	public static int sakashoInquiryDeleteInquiryResponse(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("uid");

			InquiryService.deleteInquiryResponse(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'subject' and 'body' strings plus 'inReplyToUid', read as a boxed Integer through
	 * JsonHelper.getInteger, so no key in this request is read with a throwing getter.
	 */
	public static int sakashoInquirySendInquiry(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "subject", null);
			String param1 = JsonHelper.getStringOr(json, "body", null);
			Integer param2 = JsonHelper.getInteger(json, "inReplyToUid");

			InquiryService.sendInquiry(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the 'searchQuery' string for InquiryService.getInquiryResponsesNumber.
	 */
	public static int sakashoInquiryGetInquiryResponsesNumber(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "searchQuery", null);

			InquiryService.getInquiryResponsesNumber(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; SakashoNgWords.getNgWords answers through the delegate.
	 */
	public static int sakashoNgWordsGetNgWords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SakashoNgWords.getNgWords(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Validates several texts in one call: 'targets' is a JSON object whose keys label the texts,
	 * so {"targets":{"name":"abc","comment":"xyz"}} becomes a two-entry map handed to
	 * validateTargets.
	 */
	public static int sakashoNgWordsValidate(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			// Stays null when 'targets' is missing or not an object, and validateTargets then
			// receives null.
			Map<String, String> params0 = null;
			JSONObject jsonInnerObject = json.optJSONObject("targets");

			if (null != jsonInnerObject) {
				params0 = new HashMap<String, String>();
				// The annotation silences the unchecked warning for treating the result of keys()
				// as Iterator<String>.
				@SuppressWarnings("unchecked")
				Iterator<String> iter = jsonInnerObject.keys();

				// HashMap keeps no order, so the texts may reach the service in a different order
				// than in the JSON; keys are already unique within a JSONObject, so put never
				// overwrites an entry.
				while (iter.hasNext()) {
					String key = iter.next();
					String value = JsonHelper.getStringOr(jsonInnerObject, key, null);
					// Entries for which getStringOr returns null are left out, so the map can end
					// up with fewer entries than 'targets' has keys.
					if (value != null) {
						params0.put(key, value);
					}
				}
			}

			SakashoNgWords.validateTargets(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Passes the 'systemDicPath' and 'userDicPath' strings and an 'ngWords' string to
	 * SakashoNgWords.initializeDictionaries; the paths are forwarded as text, with no existence
	 * check here.
	 */
	public static int sakashoNgWordsInitializeMorphEngine(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "systemDicPath", null);
			String param1 = JsonHelper.getStringOr(json, "userDicPath", null);
			String param2 = JsonHelper.getStringOr(json, "ngWords", null);

			SakashoNgWords.initializeDictionaries(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the 'text' string and passes it to SakashoNgWords.validateText.
	 */
	public static int sakashoNgWordsValidateAtClientSide(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "text", null);

			SakashoNgWords.validateText(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Each 'logData' element is a JSON object handed to LogEntry.readFromJson, so the per-entry
	 * field layout is defined there rather than here; an element that is not an object, or that
	 * readFromJson rejects with an exception, aborts the upload of the whole batch.
	 */
	public static int sakashoHadoopLogSendLogToHadoop(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			LogEntry[] params0 = null;
			jsonInnerArray = json.optJSONArray("logData");

			if (null != jsonInnerArray) {
				params0 = new LogEntry[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					LogEntry logEntry = new LogEntry();
					JSONObject jsonLogEntry = jsonInnerArray.getJSONObject(i);
					logEntry.readFromJson(jsonLogEntry);
					params0[i] = logEntry;
				}
			}

			HadoopLogs.uploadLogs(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'year' and 'month' ints; no day is read and no calendar check happens here, so a
	 * month outside 1 to 12 is forwarded unchanged.
	 */
	public static int sakashoBirthdaySetBirthday(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("year");
			int param1 = json.getInt("month");

			BirthdayService.setBirthday(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; BirthdayService.getAgeZone answers through the delegate.
	 */
	public static int sakashoBirthdayGetAgeZone(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		BirthdayService.getAgeZone(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Uses the snake_case key 'player_ids', like sakashoFriendRefuseFriendsRequest; a camelCase
	 * key leaves the array null.
	 */
	public static int sakashoBirthdayJudgeAgeMatching(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("player_ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			BirthdayService.judgeAgeMatching(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; AchievementService.getAchievements answers through the delegate.
	 */
	public static int sakashoAchievementGetAchievements(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		AchievementService.getAchievements(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads achievement keys from 'keys' for AchievementService.getAchievementRecords.
	 */
	public static int sakashoAchievementGetAchievementRecords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("keys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			AchievementService.getAchievementRecords(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same 'keys' parsing as the record lookup, but the keys go to claimAchievementPrizes.
	 */
	public static int sakashoAchievementClaimAchievementPrizes(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("keys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			AchievementService.claimAchievementPrizes(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Claims prizes for 'keys' and saves 'names' and 'playerData' in one request; the required
	 * flag here is 'asReceived', not the 'replace' used by the other save variants.
	 */
	public static int sakashoAchievementClaimAchievementPrizesAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("keys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			// The second array is read into a separate variable after reusing jsonInnerArray, so
			// 'keys' and 'names' stay distinct in the call.
			String[] params1 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params1 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params1.length; ++i) {
					params1[i] = jsonInnerArray.getString(i);
				}
			}

			String param2 = JsonHelper.getStringOr(json, "playerData", null);
			boolean param3 = json.getBoolean("asReceived");

			AchievementService.claimAchievementPrizesAndSave(params0, params1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; RepeatedAchievementApi.getAll answers through the delegate.
	 */
	public static int sakashoRepeatedAchievementGetAchievements(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		RepeatedAchievementApi.getAll(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads 'keys' and passes them to RepeatedAchievementApi.getByKeys.
	 */
	public static int sakashoRepeatedAchievementGetAchievementRecords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("keys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			RepeatedAchievementApi.getByKeys(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same 'keys' parsing, but the array goes to RepeatedAchievementApi.postByKeys.
	 */
	public static int sakashoRepeatedAchievementClaimAchievementPrizes(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("keys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			RepeatedAchievementApi.postByKeys(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same four fields as sakashoAchievementClaimAchievementPrizesAndSave, including the required
	 * 'asReceived', sent to RepeatedAchievementApi.updatePlayerAchievements.
	 */
	public static int sakashoRepeatedAchievementClaimAchievementPrizesAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("keys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			String[] params1 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				params1 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params1.length; ++i) {
					params1[i] = jsonInnerArray.getString(i);
				}
			}

			String param2 = JsonHelper.getStringOr(json, "playerData", null);
			boolean param3 = json.getBoolean("asReceived");

			RepeatedAchievementApi.updatePlayerAchievements(params0, params1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the 'itemSetName' string for ItemSetApi.getItems.
	 */
	public static int sakashoItemSetGetItemSetRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "itemSetName", null);

			ItemSetApi.getItems(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; the next six support-site getters share this shape, with no parsing and no catch,
	 * just an id and a delegate.
	 */
	public static int sakashoSupportSiteGetToken(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getToken(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	public static int sakashoSupportSiteGetInformationURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getInformationURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	public static int sakashoSupportSiteGetInquiryURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getInquiryURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	public static int sakashoSupportSiteGetOpinionURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getOpinionURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	public static int sakashoSupportSiteGetCampaignURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getCampaignURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	public static int sakashoSupportSiteGetInviteCodeURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getInviteCodeURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	public static int sakashoSupportSiteGetMyInviteCodeURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getMyInviteCodeURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads the template 'name' string for SupportSiteService.getCommonTemplateURL.
	 */
	public static int sakashoSupportSiteGetCommonTemplateURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);

			SupportSiteService.getCommonTemplateURL(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same 'ids' parsing as sakashoPaymentGetRemainingForCurrencyIds, but the array goes to
	 * getRemainingForCurrencyIdsURL.
	 */
	public static int sakashoSupportSiteGetRemainingForCurrencyIdsURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("ids");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			SupportSiteService.getRemainingForCurrencyIdsURL(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; SupportSiteService.getConstrainedPlayerDataURL answers through the delegate.
	 */
	public static int sakashoSupportSiteGetConstrainedPlayerDataURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getConstrainedPlayerDataURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * 'label' is read as a string here, unlike the Integer labels of the master, product and
	 * message-queue requests.
	 */
	public static int sakashoSupportSiteGetConstrainedPlayerDataEditURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "label", null);

			SupportSiteService.getConstrainedPlayerDataEditURL(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; SupportSiteService.getCustomizedInformationURL answers through the delegate.
	 */
	public static int sakashoSupportSiteGetCustomizedInformationURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getCustomizedInformationURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads the template 'name' string for SupportSiteService.getOriginalTemplateURL.
	 */
	public static int sakashoSupportSiteGetOriginalTemplateURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);

			SupportSiteService.getOriginalTemplateURL(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'offenderPlayerId' is a required int, while the player name and the extra content text are
	 * strings read through getStringOr.
	 */
	public static int sakashoSupportSiteGetViolationReportURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("offenderPlayerId");
			String param1 = JsonHelper.getStringOr(json, "offenderPlayerName", null);
			String param2 = JsonHelper.getStringOr(json, "violationContentExtra", null);

			SupportSiteService.getViolationReportURL(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; SupportSiteService.getGuildBbsThreadURL answers through the delegate.
	 */
	public static int sakashoSupportSiteGetGuildBbsThreadURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getGuildBbsThreadURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * 'locale' and 'timeZone' are passed as plain strings; no format check such as parsing a
	 * locale tag happens here.
	 */
	public static int sakashoSupportSiteSetLocaleAndTimeZone(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "locale", null);
			String param1 = JsonHelper.getStringOr(json, "timeZone", null);

			SupportSiteService.setLocaleAndTimeZone(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; SupportSiteService.getLocaleAndTimeZone answers through the delegate.
	 */
	public static int sakashoSupportSiteGetLocaleAndTimeZone(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getLocaleAndTimeZone(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; SupportSiteService.getQuestionnaireListURL answers through the delegate.
	 */
	public static int sakashoSupportSiteGetQuestionnaireListURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		SupportSiteService.getQuestionnaireListURL(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads the 'uniqueKey' string for SupportSiteService.getQuestionnaireDetailURL.
	 */
	public static int sakashoSupportSiteGetQuestionnaireDetailURL(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "uniqueKey", null);

			SupportSiteService.getQuestionnaireDetailURL(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; OpinionService.getOpinionCategories answers through the delegate.
	 */
	public static int sakashoOpinionGetOpinionCategories(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		OpinionService.getOpinionCategories(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * 'categoryId' is a boxed Integer read through JsonHelper, sent with the 'message' string to
	 * OpinionService.postOpinion.
	 */
	public static int sakashoOpinionPostOpinion(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			Integer param0 = JsonHelper.getInteger(json, "categoryId");
			String param1 = JsonHelper.getStringOr(json, "message", null);

			OpinionService.postOpinion(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'threadId' and 'commentIndex' ints select one comment.
	 */
	public static int sakashoBbsGetThreadCommentRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			int param1 = json.getInt("commentIndex");

			BbsService.getThreadCommentRecord(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Six required fields; 'writerId' is a required int, so a caller must always send some value
	 * for it, whose meaning BbsService.getThreadComments decides.
	 */
	public static int sakashoBbsGetThreadComments(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			int param1 = json.getInt("writerId");
			boolean param2 = json.getBoolean("excludeDeleted");
			int param3 = json.getInt("sortOrder");
			int param4 = json.getInt("page");
			int param5 = json.getInt("ipp");

			BbsService.getThreadComments(param0, param1, param2, param3, param4, param5, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Five required ints, thread, comment index, mark type, page and ipp, forwarded in that order
	 * to getThreadCommentMarks.
	 */
	public static int sakashoBbsGetThreadCommentMarks(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			int param1 = json.getInt("commentIndex");
			int param2 = json.getInt("markType");
			int param3 = json.getInt("page");
			int param4 = json.getInt("ipp");

			BbsService.getThreadCommentMarks(param0, param1, param2, param3, param4, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Eight fields, all required except the 'threadGroup' string; 'op' is an int whose values
	 * BbsService.getThreads interprets.
	 */
	public static int sakashoBbsGetThreads(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("op");
			int param1 = json.getInt("threadOwnerId");
			String param2 = JsonHelper.getStringOr(json, "threadGroup", null);
			boolean param3 = json.getBoolean("excludeBlockedThreads");
			int param4 = json.getInt("sortKey");
			int param5 = json.getInt("sortOrder");
			int param6 = json.getInt("page");
			int param7 = json.getInt("ipp");

			BbsService.getThreads(param0, param1, param2, param3, param4, param5, param6, param7, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Thread creation: four strings, five required ints (comment byte limits, comment count,
	 * expiry days, thread score), three optional player id arrays (read, write, update), then the
	 * required 'applyOwnerBlacklist' int. jsonInnerArray is reused for the three arrays in turn,
	 * each copied out before the next lookup.
	 */
	public static int sakashoBbsCreateThread(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String param0 = JsonHelper.getStringOr(json, "title", null);
			String param1 = JsonHelper.getStringOr(json, "detail", null);
			String param2 = JsonHelper.getStringOr(json, "threadGroup", null);
			String param3 = JsonHelper.getStringOr(json, "extra", null);
			int param4 = json.getInt("minCommentBytes");
			int param5 = json.getInt("maxCommentBytes");
			int param6 = json.getInt("maxComments");
			int param7 = json.getInt("expireDays");
			int param8 = json.getInt("threadScore");
			int[] param9 = null;
			jsonInnerArray = json.optJSONArray("readPlayerIds");

			if (null != jsonInnerArray) {
				param9 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param9.length; ++i) {
					param9[i] = jsonInnerArray.getInt(i);
				}
			}

			int[] param10 = null;
			jsonInnerArray = json.optJSONArray("writePlayerIds");

			if (null != jsonInnerArray) {
				param10 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param10.length; ++i) {
					param10[i] = jsonInnerArray.getInt(i);
				}
			}

			int[] param11 = null;
			jsonInnerArray = json.optJSONArray("updatePlayerIds");

			if (null != jsonInnerArray) {
				param11 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param11.length; ++i) {
					param11[i] = jsonInnerArray.getInt(i);
				}
			}

			int param12 = json.getInt("applyOwnerBlacklist");

			BbsService.createThread(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'replyTo' is a required int and 'sage' a required boolean, so even a comment that replies to
	 * nothing must carry both keys.
	 */
	public static int sakashoBbsCreateThreadComment(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			String param1 = JsonHelper.getStringOr(json, "content", null);
			String param2 = JsonHelper.getStringOr(json, "nickname", null);
			String param3 = JsonHelper.getStringOr(json, "extra", null);
			int param4 = json.getInt("replyTo");
			boolean param5 = json.getBoolean("sage");

			BbsService.createThreadComment(param0, param1, param2, param3, param4, param5, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same fields as sakashoBbsCreateThread preceded by the required 'threadId', which shifts
	 * every parameter index up by one: param10 to param12 are the three arrays here versus param9
	 * to param11 there.
	 */
	public static int sakashoBbsUpdateThread(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int param0 = json.getInt("threadId");
			String param1 = JsonHelper.getStringOr(json, "title", null);
			String param2 = JsonHelper.getStringOr(json, "detail", null);
			String param3 = JsonHelper.getStringOr(json, "threadGroup", null);
			String param4 = JsonHelper.getStringOr(json, "extra", null);
			int param5 = json.getInt("minCommentBytes");
			int param6 = json.getInt("maxCommentBytes");
			int param7 = json.getInt("maxComments");
			int param8 = json.getInt("expireDays");
			int param9 = json.getInt("threadScore");
			int[] param10 = null;
			jsonInnerArray = json.optJSONArray("readPlayerIds");

			if (null != jsonInnerArray) {
				param10 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param10.length; ++i) {
					param10[i] = jsonInnerArray.getInt(i);
				}
			}

			int[] param11 = null;
			jsonInnerArray = json.optJSONArray("writePlayerIds");

			if (null != jsonInnerArray) {
				param11 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param11.length; ++i) {
					param11[i] = jsonInnerArray.getInt(i);
				}
			}

			int[] param12 = null;
			jsonInnerArray = json.optJSONArray("updatePlayerIds");

			if (null != jsonInnerArray) {
				param12 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param12.length; ++i) {
					param12[i] = jsonInnerArray.getInt(i);
				}
			}

			int param13 = json.getInt("applyOwnerBlacklist");

			BbsService.updateThread(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12, param13, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same fields as sakashoBbsCreateThreadComment with the required 'commentIndex' inserted after
	 * 'threadId'.
	 */
	public static int sakashoBbsUpdateThreadComment(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			int param1 = json.getInt("commentIndex");
			String param2 = JsonHelper.getStringOr(json, "content", null);
			String param3 = JsonHelper.getStringOr(json, "nickname", null);
			String param4 = JsonHelper.getStringOr(json, "extra", null);
			int param5 = json.getInt("replyTo");
			boolean param6 = json.getBoolean("sage");

			BbsService.updateThreadComment(param0, param1, param2, param3, param4, param5, param6, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Three required ints, threadId, commentIndex and markType, sent to
	 * BbsService.markThreadComment.
	 */
	public static int sakashoBbsMarkThreadComment(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			int param1 = json.getInt("commentIndex");
			int param2 = json.getInt("markType");

			BbsService.markThreadComment(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same three ints as the mark request, sent to BbsService.unmarkThreadComment.
	 */
	public static int sakashoBbsUnmarkThreadComment(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			int param1 = json.getInt("commentIndex");
			int param2 = json.getInt("markType");

			BbsService.unmarkThreadComment(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'threadId' forwarded to BbsService.deleteThread.
	 */
	public static int sakashoBbsDeleteThread(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");

			BbsService.deleteThread(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'threadId' and 'commentIndex' forwarded to BbsService.deleteThreadComment.
	 */
	public static int sakashoBbsDeleteThreadComment(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("threadId");
			int param1 = json.getInt("commentIndex");

			BbsService.deleteThreadComment(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; GameServerLinkageService.getLinkagePlayerToken answers through the delegate.
	 */
	public static int sakashoGameServerLinkageGetLinkagePlayerToken(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GameServerLinkageService.getLinkagePlayerToken(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Required 'productId' and 'quantity' ints for NormalLotApi.requestNormalLotItem.
	 */
	public static int sakashoNormalLotProductGetNormalLotItems(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("productId");
			int param1 = json.getInt("quantity");

			NormalLotApi.requestNormalLotItem(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'label' is an optional boxed Integer, while 'page' and 'ipp' are required.
	 */
	public static int sakashoPlayerCounterGetPlayerCounterMasters(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			Integer param0 = JsonHelper.getInteger(json, "label");
			int param1 = json.getInt("page");
			int param2 = json.getInt("ipp");

			PlayerCounterService.getPlayerCounterMasters(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * One counter master named by 'playerCounterMasterName', queried for each player in the
	 * optional 'playerIds' array.
	 */
	public static int sakashoPlayerCounterGetPlayerCounters(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String param0 = JsonHelper.getStringOr(json, "playerCounterMasterName", null);
			int[] param1 = null;
			jsonInnerArray = json.optJSONArray("playerIds");

			if (null != jsonInnerArray) {
				param1 = new int[jsonInnerArray.length()];

				for (int i = 0; i < param1.length; ++i) {
					param1[i] = jsonInnerArray.getInt(i);
				}
			}

			PlayerCounterService.getPlayerCounters(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'playerId' and 'countDelta' ints for one counter named by
	 * 'playerCounterMasterName'; a negative delta is forwarded unchanged.
	 */
	public static int sakashoPlayerCounterUpdatePlayerCounter(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "playerCounterMasterName", null);
			int param1 = json.getInt("playerId");
			int param2 = json.getInt("countDelta");

			PlayerCounterService.updatePlayerCounter(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Each 'criteria' element is read by PlayerCounterCriteria.readFromJson; a non-object element
	 * makes getJSONObject throw and fails the request.
	 */
	public static int sakashoPlayerCounterGetPlayersCounters(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			PlayerCounterCriteria[] params0 = null;
			jsonInnerArray = json.optJSONArray("criteria");

			if (null != jsonInnerArray) {
				params0 = new PlayerCounterCriteria[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					PlayerCounterCriteria item = new PlayerCounterCriteria();
					JSONObject jsonItem = jsonInnerArray.getJSONObject(i);
					item.readFromJson(jsonItem);
					params0[i] = item;
				}
			}

			PlayerCounterService.getPlayersCounters(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Batched counter updates: each element must supply 'playerId' and 'countDelta' (getInt,
	 * required) and may carry 'playerCounterMasterName'. One bad element fails the whole batch, so
	 * either every update is handed to the service or none is; [{"playerId":3,"countDelta":-1}]
	 * yields one PlayerCounterUpdate.
	 */
	public static int sakashoPlayerCounterUpdatePlayerCounters(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			PlayerCounterUpdate[] params0 = null;
			jsonInnerArray = json.optJSONArray("playerCounterInfo");

			if (null != jsonInnerArray) {
				params0 = new PlayerCounterUpdate[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					PlayerCounterUpdate item = new PlayerCounterUpdate();
					JSONObject jsonItem = jsonInnerArray.getJSONObject(i);
					// Fields are assigned directly on the new item rather than through a
					// readFromJson method as with PlayerCounterCriteria above.
					item.playerId = jsonItem.getInt("playerId");
					item.playerCounterMasterName = JsonHelper.getStringOr(jsonItem, "playerCounterMasterName", null);
					item.countDelta = jsonItem.getInt("countDelta");
					params0[i] = item;
				}
			}

			PlayerCounterService.updatePlayerCounters(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; MasterGroupService.getMasterGroups answers through the delegate.
	 */
	public static int sakashoMasterGroupGetMasterGroups(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		MasterGroupService.getMasterGroups(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads group names from 'masterGroupNames' for MasterGroupService.getMasterGroupRecords.
	 */
	public static int sakashoMasterGroupGetMasterGroupRecords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("masterGroupNames");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			MasterGroupService.getMasterGroupRecords(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged blacklist with required 'page' and 'ipp'.
	 */
	public static int sakashoPlayerBlacklistGetBlacklist(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			PlayerBlacklistService.getBlacklist(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'playerId' forwarded to PlayerBlacklistService.isBlacklisted.
	 */
	public static int sakashoPlayerBlacklistIsBlacklisted(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("playerId");

			PlayerBlacklistService.isBlacklisted(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same input as sakashoPlayerBlacklistIsBlacklisted, sent to isOnBlacklistOf instead.
	 */
	public static int sakashoPlayerBlacklistIsOnBlacklistOf(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("playerId");

			PlayerBlacklistService.isOnBlacklistOf(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Adds every id in 'playerIds' in one call; an absent key sends null.
	 */
	public static int sakashoPlayerBlacklistAddToBlacklist(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("playerIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			PlayerBlacklistService.addToBlacklist(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same 'playerIds' parsing as the add request, sent to removeFromBlacklist.
	 */
	public static int sakashoPlayerBlacklistRemoveFromBlacklist(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("playerIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			PlayerBlacklistService.removeFromBlacklist(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; VotingService.getActiveSchedules answers through the delegate.
	 */
	public static int sakashoVotingGetActiveSchedules(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		VotingService.getActiveSchedules(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads schedule keys from 'uniqueKeys' for VotingService.getActiveSchedulesByKeys.
	 */
	public static int sakashoVotingGetActiveSchedulesByKeys(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			String[] params0 = null;
			jsonInnerArray = json.optJSONArray("uniqueKeys");

			if (null != jsonInnerArray) {
				params0 = new String[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getString(i);
				}
			}

			VotingService.getActiveSchedulesByKeys(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * The range bounds are Unix times read with getInt into int parameters, alongside the
	 * 'uniqueKey' string that names the vote.
	 */
	public static int sakashoVotingGetVoteCounts(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "uniqueKey", null);
			int param1 = json.getInt("fromDatetimeUnixtime");
			int param2 = json.getInt("toDatetimeUnixtime");

			VotingService.getVoteCounts(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * 'uniqueKey' and 'boxKey' strings select what is voted for; 'currencyId' and 'numOfVotes' are
	 * required ints, with no check here that the vote count is positive.
	 */
	public static int sakashoVotingVote(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "uniqueKey", null);
			String param1 = JsonHelper.getStringOr(json, "boxKey", null);
			int param2 = json.getInt("currencyId");
			int param3 = json.getInt("numOfVotes");

			VotingService.vote(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the 'uniqueKey' string for VotingService.getMyVoteCounts.
	 */
	public static int sakashoVotingGetMyVoteCounts(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "uniqueKey", null);

			VotingService.getMyVoteCounts(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'guildId' forwarded to GuildApi.getGuild.
	 */
	public static int sakashoGuildGetGuildRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("guildId");

			GuildApi.getGuild(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the snake_case key 'guild_id', while sakashoGuildGetGuildRecord reads 'guildId'; the
	 * two requests need different key spellings.
	 */
	public static int sakashoGuildSendGuildRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("guild_id");

			GuildApi.sendRequest(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.deleteRequest answers through the delegate.
	 */
	public static int sakashoGuildDeleteGuildRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.deleteRequest(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * 'name' and 'description' strings with a required 'policyId' int for GuildApi.createGuild.
	 */
	public static int sakashoGuildCreateGuild(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);
			String param1 = JsonHelper.getStringOr(json, "description", null);
			int param2 = json.getInt("policyId");

			GuildApi.createGuild(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.claimPoint answers through the delegate.
	 */
	public static int sakashoGuildClaimGuildPoint(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.claimPoint(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.getMyStatus answers through the delegate.
	 */
	public static int sakashoGuildGetMyGuildStatus(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.getMyStatus(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.getPolicies answers through the delegate.
	 */
	public static int sakashoGuildGetGuildPolicyRecords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.getPolicies(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Required 'guildId' forwarded to GuildApi.getGuildMembers.
	 */
	public static int sakashoGuildGetGuildMembers(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("guildId");

			GuildApi.getGuildMembers(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'point' int forwarded to GuildApi.donatePoint with no sign or range check here.
	 */
	public static int sakashoGuildDonateGuildPoint(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("point");

			GuildApi.donatePoint(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.leaveGuild answers through the delegate.
	 */
	public static int sakashoGuildLeaveGuild(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.leaveGuild(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Required 'denyFlag' boolean forwarded to GuildApi.setDenyMasterFlag.
	 */
	public static int sakashoGuildSetDenyGuildMasterFlag(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			boolean param0 = json.getBoolean("denyFlag");

			GuildApi.setDenyMasterFlag(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Paged guild requests with required 'page' and 'ipp'.
	 */
	public static int sakashoGuildGetGuildRequests(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("page");
			int param1 = json.getInt("ipp");

			GuildApi.getRequests(param0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the snake_case key 'player_id'; the member-removal request below uses 'playerId'.
	 */
	public static int sakashoGuildAcceptGuildRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("player_id");

			GuildApi.acceptRequest(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same 'player_id' key as the accept request, sent to GuildApi.rejectRequest.
	 */
	public static int sakashoGuildRejectGuildRequest(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("player_id");

			GuildApi.rejectRequest(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the camelCase 'playerId', unlike the accept and reject requests above.
	 */
	public static int sakashoGuildDeleteGuildMember(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			int param0 = json.getInt("playerId");

			GuildApi.removeMember(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Sends the 'memberPlayerIds' array together with a required 'index' int to
	 * GuildApi.reorderMember.
	 */
	public static int sakashoGuildArrangeGuildMemberOrder(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("memberPlayerIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			int param1 = json.getInt("index");

			GuildApi.reorderMember(params0, param1, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Same fields as sakashoGuildCreateGuild plus the required 'isRecruiting' flag.
	 */
	public static int sakashoGuildUpdateGuild(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);
			String param1 = JsonHelper.getStringOr(json, "description", null);
			int param2 = json.getInt("policyId");
			boolean param3 = json.getBoolean("isRecruiting");

			GuildApi.updateGuild(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.resignMaster answers through the delegate.
	 */
	public static int sakashoGuildResignGuildMaster(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.resignMaster(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.deleteGuild answers through the delegate.
	 */
	public static int sakashoGuildDeleteGuild(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.deleteGuild(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Search with a 'name' string and six boxed Integer filters and sort settings, plus required
	 * 'page' and 'ipp'; only those two are read with getInt.
	 */
	public static int sakashoGuildSearchGuilds(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "name", null);
			Integer param1 = JsonHelper.getInteger(json, "pointFrom");
			Integer param2 = JsonHelper.getInteger(json, "pointTo");
			Integer param3 = JsonHelper.getInteger(json, "guildPolicyId");
			Integer param4 = JsonHelper.getInteger(json, "masterPlayerId");
			Integer param5 = JsonHelper.getInteger(json, "sortKey");
			Integer param6 = JsonHelper.getInteger(json, "sortOrder");
			int param7 = json.getInt("page");
			int param8 = json.getInt("ipp");

			GuildApi.searchGuilds(param0, param1, param2, param3, param4, param5, param6, param7, param8, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.getMyMembers answers through the delegate.
	 */
	public static int sakashoGuildGetMyGuildMembers(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.getMyMembers(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; GuildApi.getMyGuild answers through the delegate.
	 */
	public static int sakashoGuildGetMyGuildRecord(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		GuildApi.getMyGuild(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Reads 'playerIds' for GuildApi.getPlayerGuilds; an absent key sends null.
	 */
	public static int sakashoGuildGetPlayerGuildRecords(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int[] params0 = null;
			jsonInnerArray = json.optJSONArray("playerIds");

			if (null != jsonInnerArray) {
				params0 = new int[jsonInnerArray.length()];

				for (int i = 0; i < params0.length; ++i) {
					params0[i] = jsonInnerArray.getInt(i);
				}
			}

			GuildApi.getPlayerGuilds(params0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Attack and save: entityId, damage and attackPlayerCount are required ints; two string arrays
	 * separate the namespaces returned in the response from those saved, followed by 'playerData'
	 * and the required 'replace'.
	 */
	public static int sakashoRaidbossAttackRaidbossAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int param0 = json.getInt("entityId");
			int param1 = json.getInt("damage");
			int param2 = json.getInt("attackPlayerCount");
			String[] param3 = null;
			jsonInnerArray = json.optJSONArray("namespacesForResponse");

			if (null != jsonInnerArray) {
				param3 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param3.length; ++i) {
					param3[i] = jsonInnerArray.getString(i);
				}
			}

			String[] param4 = null;
			jsonInnerArray = json.optJSONArray("namespacesForSave");

			if (null != jsonInnerArray) {
				param4 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param4.length; ++i) {
					param4[i] = jsonInnerArray.getString(i);
				}
			}

			String param5 = JsonHelper.getStringOr(json, "playerData", null);
			boolean param6 = json.getBoolean("replace");

			RaidbossApi.attackEntity(param0, param1, param2, param3, param4, param5, param6, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Reads the 'uniqueKey' string for RaidbossApi.getRaidbossByKey.
	 */
	public static int sakashoRaidbossEncounterRaidboss(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "uniqueKey", null);

			RaidbossApi.getRaidbossByKey(param0, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * No input; RaidbossApi.getMyCounts answers through the delegate.
	 */
	public static int sakashoRaidbossGetMyRaidbossCounts(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		RaidbossApi.getMyCounts(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * No input; RaidbossApi.getMe answers through the delegate.
	 */
	public static int sakashoRaidbossGetMyRaidbosses(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		RaidbossApi.getMe(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Required 'entityId' and 'replace' with the 'names' array and 'playerData' string, sent
	 * together to RaidbossApi.markEntityReceived.
	 */
	public static int sakashoRaidbossSetRaidbossRewardsReceivedAndSave(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int param0 = json.getInt("entityId");
			String[] param1 = null;
			jsonInnerArray = json.optJSONArray("names");

			if (null != jsonInnerArray) {
				param1 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param1.length; ++i) {
					param1[i] = jsonInnerArray.getString(i);
				}
			}

			String param2 = JsonHelper.getStringOr(json, "playerData", null);
			boolean param3 = json.getBoolean("replace");

			RaidbossApi.markEntityReceived(param0, param1, param2, param3, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Required 'entityId' and 'playerCount' ints with an optional 'namespaces' array for
	 * RaidbossApi.getRaidbossEntity.
	 */
	public static int sakashoRaidbossGetRaidboss(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int param0 = json.getInt("entityId");
			int param1 = json.getInt("playerCount");
			String[] param2 = null;
			jsonInnerArray = json.optJSONArray("namespaces");

			if (null != jsonInnerArray) {
				param2 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param2.length; ++i) {
					param2[i] = jsonInnerArray.getString(i);
				}
			}

			RaidbossApi.getRaidbossEntity(param0, param1, param2, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Help request: required entityId, friendPlayerCount and otherPlayerCount, an optional
	 * 'namespaces' array, a 'searchKey' string and a required 'searchNumber' int.
	 */
	public static int sakashoRaidbossRequestRaidbossHelp(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		try {
			JSONObject json = new JSONObject(jsonRequest);

			JSONArray jsonInnerArray;
			int param0 = json.getInt("entityId");
			int param1 = json.getInt("friendPlayerCount");
			int param2 = json.getInt("otherPlayerCount");
			String[] param3 = null;
			jsonInnerArray = json.optJSONArray("namespaces");

			if (null != jsonInnerArray) {
				param3 = new String[jsonInnerArray.length()];

				for (int i = 0; i < param3.length; ++i) {
					param3[i] = jsonInnerArray.getString(i);
				}
			}

			String param4 = JsonHelper.getStringOr(json, "searchKey", null);
			int param5 = json.getInt("searchNumber");

			RaidbossApi.requestHelp(param0, param1, param2, param3, param4, param5, new PlatformDelegate(requestHandle, newRequestHandle));
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, newRequestHandle), "System error: Invalid JSON");
		}

		return newRequestHandle;
	}

	/**
	 * Fire-and-forget: AdService.sendLaunchEvent takes only the payload string and 0 is returned;
	 * a delegate with second handle 0 is built only to report a parse failure. 'payloadJson' is
	 * forwarded as a string, not parsed here.
	 */
	public static int sakashoAdSendLaunchEvent(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "payloadJson", null);

			AdService.sendLaunchEvent(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Same shape as the launch event, sending the 'payloadJson' string to
	 * AdService.sendResumeEvent.
	 */
	public static int sakashoAdSendResumeEvent(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "payloadJson", null);

			AdService.sendResumeEvent(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Takes an 'eventId' string in addition to the payload and returns 0 without drawing an id.
	 */
	public static int sakashoAdSendAnalyticsEvent(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "eventId", null);
			String param1 = JsonHelper.getStringOr(json, "payloadJson", null);

			AdService.sendAnalyticsEvent(param0, param1);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Forwards the 'url' string to AdService.setLaunchURL with no URL validation here.
	 */
	public static int sakashoAdSetLaunchURL(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "url", null);

			AdService.setLaunchURL(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Same payload handling as sakashoAdSendLaunchEvent, sent to
	 * sendLaunchEventWithoutBrowserTracking.
	 */
	public static int sakashoAdSendLaunchEventWithoutBrowserTracking(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "payloadJson", null);

			AdService.sendLaunchEventWithoutBrowserTracking(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Same payload handling, sent to AdService.sendLaunchEventWithFOX.
	 */
	public static int sakashoAdSendLaunchEventWithFOX(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "payloadJson", null);

			AdService.sendLaunchEventWithFOX(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * getDUID is the only AdService call here that answers through a delegate, so it is also the
	 * only ad method that draws a request id.
	 */
	public static int sakashoAdGetDUID(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		AdService.getDUID(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

	/**
	 * Forwards the 'url' string to AdService.setLaunchURLWithFOX and returns 0.
	 */
	public static int sakashoAdSetLaunchURLWithFOX(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "url", null);

			AdService.setLaunchURLWithFOX(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Same payload handling as the resume event, sent to AdService.sendResumeEventWithFOX.
	 */
	public static int sakashoAdSendResumeEventWithFOX(int requestHandle, String jsonRequest) {
		try {
			JSONObject json = new JSONObject(jsonRequest);

			String param0 = JsonHelper.getStringOr(json, "payloadJson", null);

			AdService.sendResumeEventWithFOX(param0);
		} catch (Exception e) {
			SakashoSystem.logSystemError();
			ErrorResponder.respondError(new PlatformDelegate(requestHandle, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * No input; QuestionnaireService.getQuestionnaireList answers through the delegate.
	 */
	public static int sakashoQuestionnaireGetQuestionnaireList(int requestHandle, String jsonRequest) {
		int newRequestHandle = requestHandle > 0? SakashoSystem.getNextRequestId() : 0;

		QuestionnaireService.getQuestionnaireList(new PlatformDelegate(requestHandle, newRequestHandle));

		return newRequestHandle;
	}

}
