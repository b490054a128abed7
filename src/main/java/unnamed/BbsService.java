/*
 * Wraps the bulletin-board endpoints for threads, their comments and the marks on comments. Each
 * method builds a path from threadUrl and commentUrl, adds query parameters for reads or a JSON
 * body for writes, and sends one SakashoRequest whose answer reaches the callback through
 * CookedResponseDelegate. Create and update share threadJson and commentJson, so a field is sent
 * or left out by the same rules in both. Methods that require text check it first and answer
 * INVALID_ARGUMENT without sending anything.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掲示板関連のwrapper. Threads live under /v1/bbs/threads/{threadId}, their comments under
 * .../comments/{commentIndex} and a comment's marks under .../marks. As elsewhere in the SDK, a
 * negative optional int and a null string or list are left out of the request.
 */
public final class BbsService {

    /**
     * Only static methods; the class is never instantiated.
     */
    private BbsService() {}

    /**
     * (GET) スレッドのコメントを取得する
     */
    public static void getThreadCommentRecord(int threadId, int commentIndex, ResponseCallback callback) {
        // No HTTP method is set, so every read here relies on SakashoRequest's default.
        new SakashoRequest()
                .setUrl(commentUrl(threadId, commentIndex))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (GET) スレッドのコメント一覧を取得する
     *
     * @param writerId 書き込んだプレイヤーID (負の場合は指定しない)
     */
    public static void getThreadComments(
            int threadId, int writerId, boolean excludeDeleted, int sortOrder, int page, int ipp,
            ResponseCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append(threadUrl(threadId)).append("/comments");
        // page, ipp, exclude_deleted and sort_order are always sent, even when negative; only
        // writerId is filtered. With threadId 7, writerId -1, page 1, ipp 20, excludeDeleted true
        // and sortOrder 0 the URL is
        // /v1/bbs/threads/7/comments?page=1&ipp=20&exclude_deleted=true&sort_order=0.
        url.append("?page=").append(page);
        url.append("&ipp=").append(ipp);
        // Zero counts as a real id and is sent; only values below zero are dropped.
        if (writerId >= 0) {
            url.append("&writer_id=").append(writerId);
        }
        url.append("&exclude_deleted=").append(excludeDeleted);
        url.append("&sort_order=").append(sortOrder);

        new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
    }

    /**
     * (GET) コメントに付けられたマーク一覧を取得する
     */
    public static void getThreadCommentMarks(
            int threadId, int commentIndex, int markType, int page, int ipp, ResponseCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append(commentUrl(threadId, commentIndex)).append("/marks");
        url.append("?page=").append(page);
        url.append("&ipp=").append(ipp);
        // markType has no omit rule here and is always sent.
        url.append("&mark_type=").append(markType);

        new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
    }

    /**
     * (GET) スレッド一覧を取得する
     *
     * @param threadOwnerId スレッド作成者のプレイヤーID (負の場合は指定しない)
     * @param threadGroup スレッドグループ (nullの場合は指定しない)
     */
    public static void getThreads(
            int op, int threadOwnerId, String threadGroup, boolean excludeBlockedThreads, int sortKey,
            int sortOrder, int page, int ipp, ResponseCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append("/v1/bbs/threads");
        // page always opens the query with "?", so every later parameter can start with "&"
        // whatever is left out.
        url.append("?page=").append(page);
        url.append("&ipp=").append(ipp);
        url.append("&op=").append(op);
        if (threadOwnerId >= 0) {
            url.append("&thread_owner_id=").append(threadOwnerId);
        }
        // Only null is left out; an empty group is still sent.
        if (threadGroup != null) {
            url.append("&thread_group=").append(UrlBase64Codec.urlEncode(threadGroup));
        }
        // Booleans are appended as the text true or false.
        url.append("&exclude_blocked_threads=").append(excludeBlockedThreads);
        url.append("&sort_key=").append(sortKey);
        url.append("&sort_order=").append(sortOrder);

        new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
    }

    /**
     * (POST) スレッドを作成する. The title is required.
     */
    public static void createThread(
            String title, String detail, String threadGroup, String extra, int minCommentBytes,
            int maxCommentBytes, int maxComments, int expireDays, int threadScore, int[] readPlayerIds,
            int[] writePlayerIds, int[] updatePlayerIds, int applyOwnerBlacklist, ResponseCallback callback) {
        try {
            // Only the title is checked; detail, group, extra and the id arrays may be null and
            // are then left out of the body.
            ArgValidator.requireNonEmpty(title);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        final JSONObject params;
        try {
            params = threadJson(title, detail, threadGroup, extra, minCommentBytes, maxCommentBytes,
                    maxComments, expireDays, threadScore, readPlayerIds, writePlayerIds, updatePlayerIds,
                    applyOwnerBlacklist);
        } catch (JSONException e) {
            // Any failure to build the body is reported with this fixed message, not the
            // exception's.
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        // The body is the JSON text of params, posted to the thread collection.
        new SakashoRequest()
                .setUrl("/v1/bbs/threads")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (POST) スレッドにコメントを書き込む. The content is required.
     *
     * @param replyTo 返信先のコメントindex (負の場合は指定しない)
     */
    public static void createThreadComment(
            int threadId, String content, String nickname, String extra, int replyTo, boolean sage,
            ResponseCallback callback) {
        try {
            // Nickname and extra are optional; only content is checked.
            ArgValidator.requireNonEmpty(content);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        final JSONObject params;
        try {
            params = commentJson(content, nickname, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        // Posted to the comment collection of the thread.
        new SakashoRequest()
                .setUrl(threadUrl(threadId) + "/comments")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (PUT) スレッドを更新する. Fields left null or negative are not sent.
     */
    public static void updateThread(
            int threadId, String title, String detail, String threadGroup, String extra,
            int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays, int threadScore,
            int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds, int applyOwnerBlacklist,
            ResponseCallback callback) {
        // Unlike createThread the title is not checked: a null title is left out, so the body
        // carries only the fields given, while an empty title is still sent.
        final JSONObject params;
        try {
            params = threadJson(title, detail, threadGroup, extra, minCommentBytes, maxCommentBytes,
                    maxComments, expireDays, threadScore, readPlayerIds, writePlayerIds, updatePlayerIds,
                    applyOwnerBlacklist);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        // PUT goes to the thread itself, not the collection.
        new SakashoRequest()
                .setUrl(threadUrl(threadId))
                .setHttpMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (PUT) コメントを更新する. The content is required, as when writing it.
     */
    public static void updateThreadComment(
            int threadId, int commentIndex, String content, String nickname, String extra, int replyTo,
            boolean sage, ResponseCallback callback) {
        // Content is checked even on update, so a comment's text is never left out of the body.
        try {
            ArgValidator.requireNonEmpty(content);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        final JSONObject params;
        try {
            // Built by the same helper as a new comment, so sage is always in the body, false
            // included.
            params = commentJson(content, nickname, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        new SakashoRequest()
                .setUrl(commentUrl(threadId, commentIndex))
                .setHttpMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (POST) コメントにマークを付ける
     */
    public static void markThreadComment(int threadId, int commentIndex, int markType, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // markType is sent as given; a negative value is not filtered here.
            params.put("mark_type", markType);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        new SakashoRequest()
                .setUrl(commentUrl(threadId, commentIndex) + "/marks")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (DELETE) コメントのマークを外す
     */
    public static void unmarkThreadComment(int threadId, int commentIndex, int markType, ResponseCallback callback) {
        // Unlike marking, which posts mark_type in a JSON body, this DELETE carries it in the
        // query and sends no body.
        new SakashoRequest()
                .setUrl(commentUrl(threadId, commentIndex) + "/marks?mark_type=" + markType)
                .setHttpMethod(HttpMethod.DELETE)
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (DELETE) スレッドを削除する
     */
    public static void deleteThread(int threadId, ResponseCallback callback) {
        // The thread is addressed by id alone; no body is sent.
        new SakashoRequest()
                .setUrl(threadUrl(threadId))
                .setHttpMethod(HttpMethod.DELETE)
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (DELETE) コメントを削除する
     */
    public static void deleteThreadComment(int threadId, int commentIndex, ResponseCallback callback) {
        // Removes one comment addressed by thread id and comment index; no body is sent.
        new SakashoRequest()
                .setUrl(commentUrl(threadId, commentIndex))
                .setHttpMethod(HttpMethod.DELETE)
                .send(new CookedResponseDelegate(callback));
    }

    private static String threadUrl(int threadId) {
        // The id is appended in decimal with no encoding; 7 gives /v1/bbs/threads/7.
        return "/v1/bbs/threads/" + threadId;
    }

    private static String commentUrl(int threadId, int commentIndex) {
        // Comment paths nest under the thread path: thread 7, index 3 gives
        // /v1/bbs/threads/7/comments/3.
        return threadUrl(threadId) + "/comments/" + commentIndex;
    }

    /** The body shared by createThread and updateThread. */
    private static JSONObject threadJson(
            String title, String detail, String threadGroup, String extra, int minCommentBytes,
            int maxCommentBytes, int maxComments, int expireDays, int threadScore, int[] readPlayerIds,
            int[] writePlayerIds, int[] updatePlayerIds, int applyOwnerBlacklist) throws JSONException {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null.
        json.put("title", title);
        json.put("detail", detail);
        json.put("thread_group", threadGroup);
        json.put("extra", extra);
        // Zero is a real limit and is sent; -1 leaves the key out. minCommentBytes 0 and
        // maxCommentBytes -1 give "min_comment_bytes":0 and no max_comment_bytes.
        putIfNotNegative(json, "min_comment_bytes", minCommentBytes);
        putIfNotNegative(json, "max_comment_bytes", maxCommentBytes);
        putIfNotNegative(json, "max_comments", maxComments);
        putIfNotNegative(json, "expire_days", expireDays);
        putIfNotNegative(json, "thread_score", threadScore);
        // If toJsonArray returns null for a null array, put drops the key, so that id list is left
        // out.
        json.put("read_player_ids", PlayerDataService.toJsonArray(readPlayerIds));
        json.put("write_player_ids", PlayerDataService.toJsonArray(writePlayerIds));
        json.put("update_player_ids", PlayerDataService.toJsonArray(updatePlayerIds));
        // A negative value leaves the flag out; 0, 1 and any other non-negative value are sent as
        // numbers.
        putIfNotNegative(json, "apply_owner_blacklist", applyOwnerBlacklist);
        return json;
    }

    /** The body shared by createThreadComment and updateThreadComment. */
    private static JSONObject commentJson(
            String content, String nickname, String extra, int replyTo, boolean sage) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("content", content);
        json.put("nickname", nickname);
        json.put("extra", extra);
        // -1 leaves reply_to out of the body.
        putIfNotNegative(json, "reply_to", replyTo);
        // sage is a boolean with no omit rule, so it is always present.
        json.put("sage", sage);
        return json;
    }

    private static void putIfNotNegative(JSONObject json, String key, int value) throws JSONException {
        // The shared omit rule for optional ints: the boundary is 0, and 0 itself is kept.
        if (value >= 0) {
            json.put(key, value);
        }
    }
}
