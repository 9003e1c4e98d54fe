package com.garrolia.mgcommunity.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so it can be passed in an Intent or Bundle. Every type it holds, including the
 * nested lists, must stay Serializable or writing it fails.
 */
public class RecommendModel implements Serializable {
    //圈子id
    public String group_id;
    //圈子名字
    public String group_name;
    //圈子名字
    public String groupName;
    //评论comment_num
    public String comment_num;
    //帖子id
    public String id;
    //pic_list和img_list
    public String pic_list;
    //发布时间
    public String created_at;
    //是否点赞
    public String isLike;
    //用户ID
    public String user_id;
    //用户姓名
    public String username;
    //浏览数
    public String views_num;
    //置顶时间
    public String display_time;
    //用户头像
    public String img;
    //帖子内容
    public String content;
    //帖子类型1普通帖子2投票贴
    public String type;
    //话题ID
    public String cid;
    //点赞的数量
    public String like_num;
    //置顶
    public String stick;
    //置顶标题
    public String stick_title;
    //置顶开始时间
    public String stick_start_time;
    //置顶结束时间
    public String stick_end_time;

    //投票相关参数
    //主题ID
    public String topic_id;
    //投票标题
    public String digest;
    //投票总数
    public String vote_count;
    //最大的选择项
    public String options_count;
    //选择项的列表
    public ArrayList<Vote> options;
    //是否投票
    public String isVoted;
    //用户投票选择
    public String userVoteId;
    //作者
    public String author;
    //列表的缩略图
    public String thumb_list;
    //帖子的更新时间
    public String updated_at;
    //评论列表
    public ArrayList<AllComment> comment;

    /**
     * A non-static inner class keeps a hidden reference to its RecommendModel, so serializing a
     * comment writes the outer post too. Here updated_at is an int, while the outer class uses a
     * String.
     */
    public class AllComment implements Serializable {
        //评论的ID
        public String id;
        //帖子ID
        public String post_id;
        //评论的内容
        public String comment;
        //点赞的数量
        public String like_num;
        //用户姓名
        public String author;
        //评论创建时间
        public String created_at;
        //评论修改的时间
        public int updated_at;
        //用户ID
        public String user_id;
    }

    /**
     * Also non-static, so it drags its outer post along when serialized. vote_num is a String and
     * must be parsed before summing.
     */
    public class Vote implements Serializable{
        //投票选项ID
        public String id;
        //投票的选项
        public   String option;
        //选择的人数
        public String vote_num;
    }
}
