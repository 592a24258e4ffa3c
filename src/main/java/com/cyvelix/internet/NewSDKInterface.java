package com.cyvelix.internet;

import android.content.Context;

import com.cyvelix.init.CYVELIXConfig;

/** Builds the help-desk API addresses on the configured help-desk host; GET addresses end in a query. */
public class NewSDKInterface {

    private static String getBaseUrl(Context context) {
        return "http://" + CYVELIXConfig.INSTANCE.getHelpAddress() + "/sdk/";
    }

    public static String createOrder(Context context) {
        return getBaseUrl(context) + "requests/create";
    }

    public static String replyOrder(Context context) {
        return getBaseUrl(context) + "requests/reply";
    }

    public static String getOrderReplyDetail(String ticketId, int page, int perPage, Context context) {
        return getBaseUrl(context) + "requests/comments?id=" + ticketId + "&page=" + page + "&per_page=" + perPage;
    }

    public static String getOrderList(Context context, int userbind, int page) {
        return getBaseUrl(context) + "requests?userbind=" + userbind + "&page=" + page;
    }

    public static String getOrderAttribute(Context context, String ticketId) {
        return getBaseUrl(context) + "requests/attributes?id=" + ticketId;
    }

    public static String getCustomerField(Context context) {
        // Unlike the other GET addresses, this one ends with a bare "?" and carries no parameters.
        return getBaseUrl(context) + "requests/fields?";
    }

    public static String uploadAttachment(Context context) {
        return getBaseUrl(context) + "attachments/upload";
    }

    public static String getOrderCategoriesList(Context context, int page, int perPage) {
        return getBaseUrl(context) + "helpcenter/categories?page=" + page + "&per_page=" + perPage;
    }

    public static String getOrderForumsList(Context context, int page, int perPage) {
        return getBaseUrl(context) + "helpcenter/forums?page=" + page + "&per_page=" + perPage;
    }

    public static String getOrderForumsById(String categoryId, int page, int perPage, Context context) {
        return getBaseUrl(context) + "helpcenter/forums?category_id=" + categoryId + "&page=" + page + "&per_page=" + perPage;
    }

    public static String getAllPostsList(Context context, int page, int perPage) {
        return getBaseUrl(context) + "helpcenter/posts?page=" + page + "&per_page=" + perPage;
    }

    public static String getOrderPostById(String forumId, int page, int perPage, Context context) {
        return getBaseUrl(context) + "helpcenter/posts?forum_id=" + forumId + "&page=" + page + "&per_page=" + perPage;
    }

    public static String getPostDetail(String postId, Context context) {
        return getBaseUrl(context) + "helpcenter/post?id=" + postId;
    }

    /**
     * The query is appended verbatim, so the caller has to encode it beforehand, for example a
     * space as %20.
     */
    public static String getSearchDocument(String encodedQuery, Context context) {
        return getBaseUrl(context) + "helpcenter/search?query=" + encodedQuery;
    }

    public static String getInitTicketUserApi(Context context) {
        return getBaseUrl(context) + "users/init";
    }

    public static String getInitIMUserApi(Context context) {
        return getBaseUrl(context) + "im/init";
    }

    public static String getUploadAttachmentAPI(Context context) {
        return getBaseUrl(context) + "im/upload";
    }

    /**
     * Both ids are ints written in decimal; for example, visitor 7 and last message 120 give
     * "im/unread_count?visitor_id=7&last_message_id=120".
     */
    public static String getImMessageCount(Context context, int visitorId, int lastMessageId) {
        return getBaseUrl(context) + "im/unread_count?visitor_id=" + visitorId + "&last_message_id=" + lastMessageId;
    }

    public static String saveToken(Context context) {
        return getBaseUrl(context) + "push/save_token";
    }

    public static String deleteToken(Context context) {
        return getBaseUrl(context) + "push/delete_token";
    }
}
