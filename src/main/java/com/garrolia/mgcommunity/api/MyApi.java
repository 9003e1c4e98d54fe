/*
 * Holds the server's endpoint URLs as constants, built by joining path names onto one host. Most
 * endpoints sit under BASEPASH, images under the uploads path, and integralrule under the separate
 * app base. The class also holds the name of the status field in responses and the codes for
 * success and failure. Because these are compile-time constant strings, Java copies their values
 * into every class that uses them, so a change here takes effect only in classes that are
 * recompiled.
 */
package com.garrolia.mgcommunity.api;

public class MyApi {
    /**
     * The trailing slash lets every path below be appended without adding a separator of its own.
     */
    public static final String IP = "http://www.vote-community.example/";
    public static final String BASEPASH = IP + "api/";
    /**
     * IMGBASEPASH and SHAPASH resolve to the same uploads URL.
     */
    public static final String IMGBASEPASH = IP+"uploads/";
    public final static String SHAPASH = IP+"uploads/";
    public static final String logoUrl= IP + "images/logo/80.png";
    /**
     * A different host from IP, and integralrule is the only constant here built on it.
     */
    public static final String app= "http://beta.vote-community.example/app/";
    /**
     * The key under which a response carries its status, to be compared with CODESUCCESS (1) or
     * CODEFAIL (0).
     */
    public static final String CODECODENAME = "status";
    public final static int CODESUCCESS = 1;
    public final static int CODEFAIL =0;

    /**
     * Every constant from here down to postreport is BASEPASH plus a hyphenated path, except
     * integralrule. The path text is sent exactly as written, so it must match the server's route
     * letter for letter.
     */
    public final static String banner = BASEPASH+"banner";

    public final static String sendmobile= BASEPASH+"send-mobile";

    public final static String register=BASEPASH+"register";

    public final static String resetPassword=BASEPASH+"reset-password";

    public final static String login=BASEPASH+"login";

    public final static String thirdlogin=BASEPASH+"third-login";

    public final static String tagslist=BASEPASH+"tags-list";

    public final static String grouplist=BASEPASH+"group-list";

    public final static String usergrouplist=BASEPASH+"user-group-list";

    public final static String groupinfo=BASEPASH+"group-info";

    public final static String joingroup=BASEPASH+"join-group";


    public final static String replymsgs=BASEPASH+"reply-msgs";

    /**
     * The path is "upload-img", even though the constant's name is spelled differently.
     */
    public static final String uploadIimg=BASEPASH+"upload-img";

    /**
     * The path "abount-link" is spelled this way in the string itself, so changing it changes the
     * route that is requested.
     */
    public static final String abountlink=BASEPASH+"abount-link";
    public static final String suggestlink=BASEPASH+"suggest-link";
    public static final String normslink=BASEPASH+"norms-link";


    public final static String userupdate=BASEPASH+"user-update";

    public final static String getuserinfo=BASEPASH+"get-user-info";

    public final static String usercheckin=BASEPASH+"user-checkin";


    public final static String usercheckininfo=BASEPASH+"user-checkin-info";

    public final static String userretroactivecheckin=BASEPASH+"user-retroactive-checkin";

    /**
     * Built on app, not BASEPASH, so it points to a different host and path from the API endpoints
     * around it.
     */
    public final static String integralrule= app+"integral-rule";


    public final static String noticeunread=BASEPASH+"notice-unread";


    public final static String readarticle=BASEPASH+"read-article";


    public final static String systemnotices=BASEPASH+"system-notices";


    public final static String usercommentlist=BASEPASH+"user-comment-list";


    public final static String userpostlist=BASEPASH+"user-post-list";


    public final static String userconfig=BASEPASH+"user-config";


    public final static String postlist=BASEPASH+"post-list";

    public final static String postinfo=BASEPASH+"post-info";

    public final static String votelist=BASEPASH+"vote-list";


    public final static String likelist = BASEPASH + "like-list";

    public final static String commentlist = BASEPASH + "comment-list";

    public final static String tastetest=BASEPASH+"taste-test";

    public final static String addpost = BASEPASH + "add-post";

    public final static String topiclist = BASEPASH + "topic-list";

    public final static String topicinfo = BASEPASH + "topic-info";

    public final static String addvote = BASEPASH + "add-vote";


    public final static String addvoteoption = BASEPASH + "add-vote-option";

    public final static String voteinfo = BASEPASH + "vote-info";



    public final static String addclicks= BASEPASH+"add-clicks";




    public final static String  addlike= BASEPASH+"add-like";


    public final static String addcomment= BASEPASH+"add-comment";


    public final static String addshare= BASEPASH+"add-share";




    public final static String cooperative= BASEPASH+"cooperative";



    public final static String goodslist= BASEPASH+"goods-list";


    public final static String exchangegoods= BASEPASH+"exchange-goods";


    public final static String getdress= BASEPASH+"get-dress";


    public final static String shoprule= BASEPASH+"shop-rule";


    public final static String tasklist= BASEPASH+"task-list";


    public final static String orderslist=BASEPASH+"orders-list";

    public final static String logistics= BASEPASH+"logistics";


    public final static String postreport=BASEPASH+"post-report";


    /**
     * Unlike the other constants, this is a package-style identifier and not a URL.
     */
    public static final String DESCRIPTOR = "com.umeng.share";

}
