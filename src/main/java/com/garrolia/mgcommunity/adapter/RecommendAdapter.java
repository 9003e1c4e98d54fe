/*
 * Builds the rows of a post feed. Each row shows the post's group, author, time and text, with
 * '#...#' spans coloured, plus an image grid and a comment list. getView inflates item_discuss
 * once per new row and caches its child views in a ViewHolder; recycled rows reuse that holder.
 * The constructor's type (0 to 3) picks which counter bar and which user data the switch fills in.
 * Clickable children carry their row position as a view tag, and their clicks go to the
 * RecommendOnItemClick set through setRecommendOnItemClick. getCount treats a null list as empty.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.DateUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendModel> recommendModels;
    /**
     * Set only by the constructor. In type 0 a non-null value replaces every row's name and avatar
     * with this user's; type 2 reads it with no null check, so it must be non-null there.
     */
    private UserInfo userInfo;
    /**
     * Fixed for the adapter's life, since nothing but the constructor sets it, so a recycled row
     * only carries state left by the same switch case.
     */
    private int type = 0;
    private int cur;

    /**
     * Child-view references found once when a row is inflated and kept as the row's tag, so
     * rebinding skips findViewById.
     */
    public class ViewHolder {
        private TextView fromTv;//大板块名字
        private MyImageView userAvaterImg;
        private TextView userNameTv;
        private TextView lockNumTv;
        private TextView timeTv;
        private TextView discussTitle;
        private MyGridView mygv;
        private MyListView mylv;
        private ImageView triangle_img;
        private LinearLayout discuss_ll;
        private View main_line;

        private View line5;

        private LinearLayout item_comon_topic;

        private LinearLayout first_ll;
        private TextView praise_num_tv;
        private TextView comment_num_tv;
        private TextView share_img;


        private TextView jinghua;
        private TextView praiseTv;//点赞
        private TextView reflyTv;//评论个数
        private TextView shareTv;

        private RelativeLayout praise_rl;
        private RelativeLayout refly_rl;
        private RelativeLayout share_rl;

        private ImageView discuss_img;
        private TextView vote_num_tv;

    }

    /**
     * Keeps the caller's list reference, so changes the caller makes to that list show once the
     * list view is told to refresh.
     */
    public RecommendAdapter(Context context, List<RecommendModel> recommendModels, int type, UserInfo userInfo) {
        super();
        this.context = context;
        this.recommendModels = recommendModels;
        this.type = type;
        this.userInfo = userInfo;
    }

    /**
     * A null list counts as empty, so the list view asks for no rows and getView and getItem are
     * never reached.
     */
    public int getCount() {
        return recommendModels == null ? 0 : recommendModels.size();
    }

    /**
     * No null check: this is only valid for positions below getCount.
     */
    public Object getItem(int position) {
        return recommendModels.get(position);
    }

    /**
     * The position serves as the id, so ids are not stable when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills one row for recommendModels[position] and returns it. Listeners are attached only when
     * a row is inflated, so the position they report comes from tags that are refreshed on every
     * call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_discuss, null);
            vHolder = new ViewHolder();
            vHolder.fromTv = convertView.findViewById(R.id.from_tv);
            vHolder.userAvaterImg = convertView.findViewById(R.id.user_avater_img);
            vHolder.userNameTv = convertView.findViewById(R.id.userName_tv);
            vHolder.timeTv = convertView.findViewById(R.id.time_tv);
            vHolder.lockNumTv = convertView.findViewById(R.id.lock_num_tv);
            vHolder.discussTitle = convertView.findViewById(R.id.discuss_title);

            vHolder.jinghua = convertView.findViewById(R.id.jinghua);
            vHolder.mygv = convertView.findViewById(R.id.mygv);
            vHolder.mylv = convertView.findViewById(R.id.mylv);
            vHolder.triangle_img = convertView.findViewById(R.id.triangle_img);
            vHolder.discuss_ll = convertView.findViewById(R.id.discuss_ll);
            vHolder.main_line = convertView.findViewById(R.id.main_line);
            vHolder.line5 = convertView.findViewById(R.id.line5);
            // Keeps the nested grid from taking focus, so it does not take clicks from the
            // enclosing list row.
            vHolder.mygv.setFocusable(false);

            vHolder.first_ll = convertView.findViewById(R.id.first_ll);
            vHolder.praise_num_tv = convertView.findViewById(R.id.praise_num_tv);
            vHolder.comment_num_tv = convertView.findViewById(R.id.comment_num_tv);
            vHolder.share_img = convertView.findViewById(R.id.share_img);

            // The listener reads the position back from this tag instead of capturing it, because
            // the same listener stays on the view after the row is recycled.
            vHolder.praise_num_tv.setTag(position);
            vHolder.praise_num_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click that arrives before a listener is set is ignored.
                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.praise(v, (int) v.getTag());
                    }
                }
            });
            vHolder.comment_num_tv.setTag(position);
            vHolder.comment_num_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.comment(v, (int) v.getTag());
                    }
                }
            });
            vHolder.share_img.setTag(position);
            vHolder.share_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.share(v, (int) v.getTag());
                    }
                }
            });
            vHolder.fromTv.setTag(position);
            vHolder.fromTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.from(v, (int) v.getTag());
                    }
                }
            });


            vHolder.item_comon_topic = convertView.findViewById(R.id.item_comon_topic);

            vHolder.praiseTv = convertView.findViewById(R.id.praise_tv);
            vHolder.reflyTv = convertView.findViewById(R.id.refly_tv);
            vHolder.shareTv = convertView.findViewById(R.id.share_tv);

            vHolder.praise_rl = convertView.findViewById(R.id.praise_rl);
            vHolder.refly_rl = convertView.findViewById(R.id.refly_rl);
            vHolder.share_rl = convertView.findViewById(R.id.share_rl);

            // Types 1 to 3 show this second counter bar (item_comon_topic), whose containers
            // report to the same callbacks as the type 0 bar.
            vHolder.praise_rl.setTag(position);
            vHolder.praise_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.praise(v, (int) v.getTag());
                    }
                }
            });
            vHolder.share_rl.setTag(position);
            vHolder.share_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.share(v, (int) v.getTag());
                    }
                }
            });
            vHolder.refly_rl.setTag(position);
            vHolder.refly_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.from(v, (int) v.getTag());
                    }
                }
            });

            vHolder.discuss_img = convertView.findViewById(R.id.discuss_img);
            vHolder.vote_num_tv = convertView.findViewById(R.id.vote_num_tv);

            // The row's own tag holds the holder, while each clickable child's tag holds an
            // Integer position; the casts on both sides rely on this split.
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
            // Reused row: the seven listeners already attached stay, and only their position tags
            // are moved to the new position so clicks report the right item.
            for (View v : new View[] {vHolder.praise_num_tv, vHolder.comment_num_tv, vHolder.share_img, vHolder.fromTv,
                    vHolder.praise_rl, vHolder.share_rl, vHolder.refly_rl}) {
                v.setTag(position);
            }
        }
        // The avatar gets its tag and a new listener on every bind, whether the row is new or
        // recycled.
        vHolder.userAvaterImg.setTag(position);
        vHolder.userAvaterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendOnItemClick != null) {
                    recommendOnItemClick.userimg(v, (int) v.getTag());
                }
            }
        });

        RecommendModel item = recommendModels.get(position);
        vHolder.fromTv.setText(item.groupName);
        vHolder.userAvaterImg.setCircular().build();

        // Loads the post author's image first; in type 0 with a user and in type 2 a later load of
        // that user's image is issued for the same view.
        NetUtil.getInstance().loadImage(item.img, vHolder.userAvaterImg);

        // display_time wins when present; when ValidateUtil.strIsNull reports it empty, created_at
        // is shown instead, both passed through getStrTime then friendlyTime.
        if (ValidateUtil.strIsNull(item.display_time)) {
            String time = DateUtil.getStrTime(item.created_at);
            vHolder.timeTv.setText(DateUtil.friendlyTime(time));
        } else {
            String time = DateUtil.getStrTime(item.display_time);
            vHolder.timeTv.setText(DateUtil.friendlyTime(time));
        }

        String str = item.content;
        // The colour tag opens with a trailing space and closes with a leading one, so each
        // highlighted span also gets a space inside each edge.
        String fontStart = "<font color=\"#ff3467\"> ";
        String fontEnd = " </font>";
        Pattern p = Pattern.compile("#");
        Matcher m = p.matcher(str);
        ArrayList<Integer> lists = new ArrayList<Integer>();
        // Each iteration makes at most one find, and a string can hold no more '#' than
        // characters, so str.length() rounds are enough to collect every '#' index in ascending
        // order. An empty string gives an empty list.
        for (int i = 0; i < str.length(); i++) {
            if (m.find()) {
                lists.add(m.start());
            }
        }
        StringBuffer stringBuffer = new StringBuffer(str);
        // positions in lists refer to the original text; offset tracks the growth from earlier replacements
        int offset = 0;
        // Each odd index closes a pair with the one before it, so '#' marks are wrapped two at a
        // time and a final unpaired '#' stays plain. Example: "a#b#c" gives [1, 3]. "#b#" becomes
        // fontStart + "#b#" + fontEnd, which is 23 + 3 + 8 = 34 chars, so offset grows by 31.
        for (int i = 0; i < lists.size(); i++) {
            if (i % 2 != 0) {
                int start = lists.get(i - 1);
                int end = lists.get(i) + 1;
                String font = fontStart + str.substring(start, end) + fontEnd;
                stringBuffer.replace(start + offset, end + offset, font);
                offset += font.length() - (end - start);
            }
        }
        str = stringBuffer.toString();
        // Newlines become <br/> only after the font tags are inserted, since Html.fromHtml would
        // otherwise fold them into spaces. Any other markup already in the content is rendered as
        // HTML too.
        vHolder.discussTitle.setText(Html.fromHtml(str.replace("\n", "<br/>")));


        // Type 0 uses the first_ll counter bar and hides item_comon_topic; types 1, 2 and 3 hide
        // first_ll and show item_comon_topic. Any other value skips these views and leaves them as
        // inflated.
        switch (type) {
            case 0:
                vHolder.discuss_img.setVisibility(View.GONE);
                // isLike "0" shows the dianzan icon and any other value the dianzandianji one.
                // setBounds is needed because setCompoundDrawables draws a drawable at its bounds
                // and does not size it itself.
                if (item.isLike.equals("0")) {
                    Drawable d = context.getResources().getDrawable(R.mipmap.dianzan);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    vHolder.praise_num_tv.setCompoundDrawables(d, null, null, null);
                } else {
                    Drawable d = context.getResources().getDrawable(R.mipmap.dianzandianji);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

                    vHolder.praise_num_tv.setCompoundDrawables(d, null, null, null);
                }
                // With no user, the row shows the post author's name. With a user, every row shows
                // that user's name, and the touxiang resource is set as the avatar background when
                // the user has no image.
                if (userInfo == null) {
                    vHolder.userNameTv.setText(item.username);
                } else {
                    vHolder.userNameTv.setText(userInfo.username);
                    if (ValidateUtil.strIsNull(userInfo.img)) {
                        vHolder.userAvaterImg.setBackgroundResource(R.mipmap.touxiang);
                    } else {
                        NetUtil.getInstance().loadImage(userInfo.img, vHolder.userAvaterImg);
                    }
                }
                // The three counters come straight from the model's fields.
                vHolder.praise_num_tv.setText(item.like_num);
                vHolder.comment_num_tv.setText(item.comment_num);
                vHolder.lockNumTv.setText(item.views_num);

                vHolder.item_comon_topic.setVisibility(View.GONE);

                // A type "1" post is a vote: the image grid is hidden, and discuss_img plus a
                // summary such as 4 options with 12 people taking part are shown. Every other type
                // shows the grid and hides both vote views.
                if (item.type.equals("1")) {
                    //投票
                    vHolder.mygv.setVisibility(View.GONE);
                    vHolder.discuss_img.setVisibility(View.VISIBLE);
                    vHolder.vote_num_tv.setVisibility(View.VISIBLE);
                    vHolder.vote_num_tv.setText("共" + item.options_count + "个投票选项" + "(" + item.vote_count + "人参加)");
                } else {
                    vHolder.vote_num_tv.setVisibility(View.GONE);
                    vHolder.discuss_img.setVisibility(View.GONE);
                    vHolder.mygv.setVisibility(View.VISIBLE);
                }
                break;
            // Shows the post author's name and counts in the second bar and applies the same vote
            // and like handling as type 0, but to praiseTv.
            case 1:
                vHolder.lockNumTv.setText(item.views_num);
                vHolder.userNameTv.setText(item.username);

                vHolder.first_ll.setVisibility(View.GONE);
                vHolder.item_comon_topic.setVisibility(View.VISIBLE);

                vHolder.praiseTv.setText(item.like_num);
                vHolder.reflyTv.setText(item.comment_num);


                String sortType = item.type;
                Log.e("sortType", sortType);
                if (item.type.equals("1")) {
                    //投票

                    vHolder.mygv.setVisibility(View.GONE);
                    vHolder.discuss_img.setVisibility(View.VISIBLE);
                    vHolder.vote_num_tv.setVisibility(View.VISIBLE);
                    vHolder.vote_num_tv.setText("共" + item.options_count + "个投票选项" + "(" + item.vote_count + "人参加)");
                } else {
                    vHolder.mygv.setVisibility(View.VISIBLE);
                    vHolder.discuss_img.setVisibility(View.GONE);
                    vHolder.vote_num_tv.setVisibility(View.GONE);
                }


                if (item.isLike.equals("0")) {
                    Drawable d = context.getResources().getDrawable(R.mipmap.dianzan);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    vHolder.praiseTv.setCompoundDrawables(d, null, null, null);
                } else {
                    Drawable d = context.getResources().getDrawable(R.mipmap.dianzandianji);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

                    vHolder.praiseTv.setCompoundDrawables(d, null, null, null);
                }
                break;

            // Always shows the given user's name and avatar instead of the author's. The vote
            // views and the like icon are not touched here, so they keep their inflated state.
            case 2:
                vHolder.userNameTv.setText(userInfo.username);
                vHolder.first_ll.setVisibility(View.GONE);
                vHolder.item_comon_topic.setVisibility(View.VISIBLE);

                vHolder.praiseTv.setText(item.like_num);
                vHolder.reflyTv.setText(item.comment_num);
                vHolder.lockNumTv.setText(item.views_num);
                vHolder.userAvaterImg.setCircular().build();

                if (ValidateUtil.strIsNull(userInfo.img)) {
                    vHolder.userAvaterImg.setBackgroundResource(R.mipmap.touxiang);
                } else {
                    NetUtil.getInstance().loadImage(userInfo.img, vHolder.userAvaterImg);
                }
                break;

            // Same as type 1, plus the jinghua label and the line5 divider made visible.
            case 3:
                vHolder.lockNumTv.setText(item.views_num);
                vHolder.userNameTv.setText(item.username);
                vHolder.first_ll.setVisibility(View.GONE);
                vHolder.item_comon_topic.setVisibility(View.VISIBLE);
                vHolder.jinghua.setVisibility(View.VISIBLE);
                vHolder.line5.setVisibility(View.VISIBLE);
                vHolder.praiseTv.setText(item.like_num);
                vHolder.reflyTv.setText(item.comment_num);

                if (item.type.equals("1")) {
                    //投票
                    vHolder.mygv.setVisibility(View.GONE);
                    vHolder.discuss_img.setVisibility(View.VISIBLE);
                    vHolder.vote_num_tv.setVisibility(View.VISIBLE);
                    vHolder.vote_num_tv.setText("共" + item.options_count + "个投票选项" + "(" + item.vote_count + "人参加)");
                } else {
                    vHolder.mygv.setVisibility(View.VISIBLE);
                    vHolder.discuss_img.setVisibility(View.GONE);
                    vHolder.vote_num_tv.setVisibility(View.GONE);
                }

                if (item.isLike.equals("0")) {
                    Drawable d = context.getResources().getDrawable(R.mipmap.dianzan);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    vHolder.praiseTv.setCompoundDrawables(d, null, null, null);
                } else {
                    Drawable d = context.getResources().getDrawable(R.mipmap.dianzandianji);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

                    vHolder.praiseTv.setCompoundDrawables(d, null, null, null);
                }


                break;
        }


        //九宫格处理：
        ArrayList<String> spicList = StringUtil.StringToList(item.pic_list);
        ArrayList<String> thumb_list = StringUtil.StringToList(item.thumb_list);
        // A new grid adapter is built on each bind from the full-size and thumbnail URL lists;
        // vote posts still bind it even though the grid is hidden.
        ImgAdapter adapter = new ImgAdapter(context, spicList, thumb_list);
        vHolder.mygv.setAdapter(adapter);

        vHolder.mylv.setClickable(false);
        // A comment count of exactly "0" binds an empty comment adapter on a transparent
        // background; any other count binds item.comment on the wenbenkuang frame.
        if (item.comment_num.equals("0")) {
            DiscussAdapter discussAdapter = new DiscussAdapter(context, null);
            vHolder.mylv.setAdapter(discussAdapter);
            vHolder.mylv.setBackgroundResource(R.color.transparent);

        } else {
            DiscussAdapter discussAdapter = new DiscussAdapter(context, item.comment);
            vHolder.mylv.setAdapter(discussAdapter);
            vHolder.mylv.setBackgroundResource(R.mipmap.wenbenkuang);
        }

        return convertView;
    }

    /**
     * Stays null until setRecommendOnItemClick is called, and every click handler checks for that.
     */
    private RecommendOnItemClick recommendOnItemClick;


    public void setRecommendOnItemClick(RecommendOnItemClick recommendOnItemClick) {
        this.recommendOnItemClick = recommendOnItemClick;
    }


    /**
     * Each callback receives the clicked child view and the row position read from its tag, which
     * indexes the list last passed in.
     */
    public interface RecommendOnItemClick {
        public void userimg(View view, int position);

        public void praise(View view, int position);

        public void comment(View view, int position);

        public void share(View view, int position);

        public void from(View view, int position);
    }

    /**
     * Only swaps the list reference; the list view shows the new items once it is told the data
     * changed.
     */
    public void setRecommendModels(List<RecommendModel> recommendModels) {
        this.recommendModels = recommendModels;
    }
}
