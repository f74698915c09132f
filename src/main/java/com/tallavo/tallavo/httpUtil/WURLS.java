/*
 * Names each server endpoint the app calls and maps it to a relative path, which HttpUtil appends
 * to its base URL. Callers pass getUrl() to HttpUtil.post or uploadFile. The mapping lives in one
 * switch, so renaming a path only touches its case.
 */
package com.tallavo.tallavo.httpUtil;

public enum WURLS {

    talk_list,
    send_message,
    login,
    token_detail,
    commit_list,
    do_love,
    my_focus_list,
    focus_recommend,
    my_account_info,
    my_publish,
    talk_love_list,
    me_focus,
    focus_me,
    he_focus,
    focus_he,
    user_focus,
    other_account_info,
    other_publish,
    talk_publish,
    delete_talk,
    focus_user,
    report_talk,
    love_me,
    comment_me,
    delete_comment,
    comment_talk,
    repay_comment,
    repay_comment_list,
    delete_reply_comment,
    edit_person_info,
    comment_repay;

    /**
     * Every constant declared above has a case, so the empty-string default appears only if a
     * constant is added without one. Such a request would then go to the bare base URL. Case order
     * need not follow declaration order.
     */
    public String getUrl() {
        String s = "";
        switch (this) {
            case talk_list://趣谈列表
                s = "talk/list.do";
                break;
            case send_message://发送验证码
                s = "user/getVerifyCode.do";
                break;
            case login://登陆
                s = "user/login.do";
                break;
            case token_detail://趣谈详情
                s = "talk/detail.do";
                break;
            case commit_list://评论列表
                s = "talk/comment/list.do";
                break;
            case do_love : //点赞
                s = "talk/love.do";
                break;
            case my_focus_list ://关注列表
                s = "talk/follow/list.do";
                break;
            case focus_recommend://关注页面推荐好友
                s = "user/follow/recommend.do";
                break;
            case my_account_info://我的详情页
                s = "my/account.do";
                break;
            case my_publish://在我的详情页点击所有的己发的趣谈
                s = "my/publish.do";
                break;
            case talk_love_list://赞列表
                s = "talk/love/list.do";
                break;
            // focus_me and me_focus map to different paths, "my/follow/me.do" and
            // "my/me/follow.do", so the two names must not be swapped.
            case focus_me://关注我的人
                s = "my/follow/me.do";
                break;
            case me_focus://我关注的人
                s = "my/me/follow.do";
                break;
            // focus_he and he_focus also differ only in word order, mapping to "follow/he.do" and
            // "he/follow.do".
            case focus_he://关注他的人
                s = "follow/he.do";
                break;
            case he_focus://他关注的人
                s = "he/follow.do";
                break;
            // user_focus and focus_user both map to "user/follow.do", so either constant reaches
            // the same endpoint.
            case user_focus://用户关注
                s = "user/follow.do";
                break;
            case other_account_info://别人的详情页
                s = "his/account.do";
                break;
            case other_publish://在别人的详情页点击所发的趣谈
                s = "talk/someone/list.do";
                break;
            case talk_publish://发布趣谈
                s = "talk/publish.do";
                break;
            case delete_talk://删除趣谈
                s = "talk/delete.do";
                break;
            case focus_user:
                s = "user/follow.do";
                break;
            case report_talk://举报趣谈
                s = "talk/report.do";
                break;
            case love_me://点赞我的
                s = "my/love/me.do";
                break;
            case comment_me://评论我的
                s = "my/comment/me.do";
                break;
            case delete_comment://删除评论
                s = "talk/comment/delete.do";
                break;
            case comment_talk://评论趣谈
                s = "talk/comment.do";
                break;
            case repay_comment: //回复评论
                s= "talk/reply.do";
                break;
            case repay_comment_list: //评论回复列表
                s= "talk/reply/list.do";
                break;
            case delete_reply_comment: //删除我回复别人的评论
                s = "talk/reply/delete.do";
                break;
            // edit_person_info uses "user/first/set.do" for editing a profile.
            case edit_person_info : //设置个人详情页
                s = "user/first/set.do";
                break;
            case comment_repay: //回复我的评论
                s = "my/reply/me.do";
                break;
        }
        return s;
    }
}
