/*
 * Builds the discovery screen. It has an endlessly scrolling ad banner, a four-entry shortcut
 * grid, a vote list that a change button pages through three at a time, and a horizontal list of
 * hot topics. Four GET requests fill these sections. Each reply callback returns early once the
 * fragment has left its activity, then updates its own views. The banner reply rebuilds the pager
 * through initData. ImageHandler moves the banner forward every three seconds. The pager's
 * page-change callbacks pause it while the user drags and resume it when scrolling stops. It holds
 * the fragment only weakly, and onDestroyView clears its queue.
 */
package com.garrolia.mgcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.fragment.titlebar.TitleBarBaseFragment;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.bumptech.glide.Glide;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.activity.AllTopicActivity;
import com.garrolia.mgcommunity.activity.InterestTestActivity;
import com.garrolia.mgcommunity.activity.ReadActivity;
import com.garrolia.mgcommunity.activity.TodayTaskActivity;
import com.garrolia.mgcommunity.activity.TopicDetailActivity;
import com.garrolia.mgcommunity.activity.VoteAreaActivity;
import com.garrolia.mgcommunity.activity.VoteDetailActivity;
import com.garrolia.mgcommunity.adapter.FindImageAdapter;
import com.garrolia.mgcommunity.adapter.FindNewVoteAdapter;
import com.garrolia.mgcommunity.adapter.TopicAdapter;
import com.garrolia.mgcommunity.model.Advertisement;
import com.garrolia.mgcommunity.model.FindImageModel;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.NetDataUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class FindFragment extends TitleBarBaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private static final String LOG_TAG = "FindFragment";
    private MyGridView mygv;
    private FindImageAdapter findImageAdapter;
    private TextView findChangeTv;
    private MyListView mylv;
    private TextView findLockMore;
    FrameLayout framelayout;
    LinearLayout recommed_ll;
    private FindNewVoteAdapter findNewVoteAdapter;
    private LinearLayout viewGroup;
    private ViewPager viewPager;
    /**
     * Indicator dots, one per ad as returned by the server; built before any duplication, so its
     * length is the count of distinct ads.
     */
    private ImageView[] tips;
    /**
     * The handler owns the auto-scroll timer and the current item index; the fragment sends it
     * every page event.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<FindFragment>(this));
    /**
     * Page views for the banner after duplication; the pager adapter reuses these by position
     * modulo their count.
     */
    private List<MyImageView> mImageViews = new ArrayList<>();
    private ArrayList<Advertisement> advertisements = new ArrayList<>();
    private List<FindImageModel> lists = new ArrayList<>();
    private ArrayList<RecommendModel> votelists=new ArrayList<>();
    /**
     * Next vote page to request; pageSize 3 means each change shows three votes.
     */
    private int page=1;
    private int pageSize=3;

    private RecyclerView topicRcy;
    private TopicAdapter topicAdapter;
    private ArrayList<TopicModel>topicModels;

    @Override
    public int setContentContainer() {
        return R.layout.fragment_find;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("发现");
        return true;
    }
    /**
     * 初始化视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        initView(view);
        return view;
    }



    private void initView(View view) {
        view.findViewById(R.id.titlebar_btn_left).setVisibility(View.GONE);
        viewPager = view.findViewById(R.id.viewPager);
        viewGroup = view.findViewById(R.id.viewGroup);
        mygv = view.findViewById(R.id.mygv);
        findChangeTv = view.findViewById(R.id.find_change_tv);
        mylv = view.findViewById(R.id.mylv);
        findLockMore = view.findViewById(R.id.find_lock_more);
        topicRcy=view.findViewById(R.id.topic_rcy);
        framelayout=view.findViewById(R.id.framelayout);
        recommed_ll=view.findViewById(R.id.recommed_ll);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal so hot topics scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicRcy.setLayoutManager(layoutManager);
        // banner and the other loads are asynchronous. initData runs right away on the still-empty
        // ad list, so no dots or pages exist until the banner reply calls initData again.
        banner();
        initListener();
        initData();
        loadFirst();
        topiclist();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending auto-scroll messages so the handler stops moving a pager whose view is
        // being torn down.
        handler.removeCallbacksAndMessages(null);
    }

    private void initListener(){
        findLockMore.setOnClickListener(this);
        findChangeTv.setOnClickListener(this);
        findImageAdapter = new FindImageAdapter(getActivity(),null);
        mygv.setAdapter(findImageAdapter);
        topicAdapter = new TopicAdapter(getActivity(),null);
        topicRcy.setAdapter(topicAdapter);
        mygv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions are fixed: 0 vote area, 1 today's task, 2 interest test, 3
                // articles. Any other position is ignored.
                switch(position){
                    case 0:
                        Intent intent = new Intent(getActivity(),VoteAreaActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        //今日任务
                        if (UserSp.getInstance().isLoginAndToLogin(getActivity())) {
                            Intent intent1 = new Intent(getActivity(), TodayTaskActivity.class);
                            startActivity(intent1);
                        }
                        break;
                    case 2:
                        //兴趣测试
                        Intent intent2 = new Intent(getActivity(),InterestTestActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        //文章
                        Intent intent3=new Intent(getActivity(), ReadActivity.class);
                        startActivity(intent3);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void initData(){
        // Tips are sized from the ad list before padding. For 2 ads there are 2 dots even though 4
        // pages are built.
        tips = new ImageView[advertisements.size()];
        for (int i = 0; i < advertisements.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Each dot is a 10x10 view; the first starts white and the rest grey until a page is
            // selected.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10, 10);
            imageView.setLayoutParams(params);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.shape_point_white);
            } else {
                tips[i].setBackgroundResource(R.drawable.shape_point_gray);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.bottomMargin = 5;
            viewGroup.addView(imageView, layoutParams);
        }
        //只有1／2张时复制补足图片
        switch (advertisements.size()){
            case 1:
                advertisements.add(advertisements.get(0));
                advertisements.add(advertisements.get(0));
                break;
            case 2:
                advertisements.add(advertisements.get(0));
                advertisements.add(advertisements.get(1));
                break;
        }

        for (int i = 0; i < advertisements.size(); i++) {
            MyImageView imageView = new MyImageView(getActivity());
            mImageViews.add(imageView);
            // Image paths from the server are relative and are prefixed with IMGBASEPASH before
            // Glide loads them.
            Glide.with(getActivity()).load(MyApi.IMGBASEPASH+advertisements.get(i).img).centerCrop()
                    .into(imageView);
            final String title = advertisements.get(i).title;
            final String url = advertisements.get(i).url;
            // A tap opens the ad's url in the web view screen with its title and reports one click
            // to the server.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),WebViewUtilActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("url",url);
                    startActivity(intent);
                    //统计广告点击数
                    NetDataUtil.addclicks(getActivity(),1);

                }
            });

        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count is 100 times the real views so swiping forward appears endless; with 4
                // views there are 400 positions.
                return mImageViews.size() * 100;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps a pager position onto a real view. For example, position 6 with 4 views
                // gives view 2.
                int newPosition = position % mImageViews.size();
                if (newPosition < 0)
                    newPosition = newPosition + mImageViews.size();
                ImageView view = mImageViews.get(newPosition);
                ViewParent vp =view.getParent();
                // The reused view may still be attached at another position; it must be removed
                // first or addView would reject a view that already has a parent.
                if(vp!=null){
                    ViewGroup parent = (ViewGroup)vp;
                    parent.removeView(view);
                }
                container.addView(view);
                return view;
            }
        });
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        //不想启动的时候就自动滚动，延迟三秒后滚动
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
                        ImageHandler.MSG_DELAY);
            }
        },ImageHandler.MSG_DELAY);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 切換浮頁
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Modulo by the dot count keeps duplicated pages on the right dot; with 2 ads padded to 4,
        // position 3 lights dot 1.
        int selectItems = position % tips.length;
        setImageBackground(selectItems);
        // Tells the handler which position is now showing, so the next auto-advance continues from
        // a page the user swiped to.
        handler.sendMessage(Message.obtain(handler,
                ImageHandler.MSG_PAGE_CHANGED, position, 0));
    }
    /**
     * 更改頁面狀態
     *
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // When scrolling settles, a new advance is queued; this re-arms the timer after a
                // drag or after an auto-advance, since every handled message cancels the pending
                // one.
                handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
                        ImageHandler.MSG_DELAY);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Sent while dragging only to trigger the handler's cancel step, which stops
                // auto-scroll until the pager is idle again.
                handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                break;
            default:
                break;
        }
    }

    /**
     * 切換浮頁點點
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.shape_point_white);
            } else {
                tips[i].setBackgroundResource(R.drawable.shape_point_gray);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.find_change_tv:
                // The change button fetches the next vote page, which replaces the three shown
                // votes.
                loadNext();
                break;
            case R.id.find_lock_more:
                //全部话题
                Intent intent = new Intent(getActivity(), AllTopicActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    public void banner(){
        // Asks for up to 5 ads of type 3, with time in seconds. An empty array hides the whole
        // banner frame.
        Map<String,String> params = new TreeMap<>();
        params.put("num","5");
        params.put("type","3");
        params.put("time",System.currentTimeMillis()/1000+"");
        NetUtil.getInstance().sendGet(getActivity(), MyApi.banner, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    int status = response.getInt("status");
                    if(status == 1){
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if(jsonArray.length()==0){
                            //数组为零
                            framelayout.setVisibility(View.GONE);
                        }else{
                            ArrayList<Advertisement> data = (ArrayList<Advertisement>) JSONUtil.jsonToBeanList(jsonArray.toString(), Advertisement.class);
                        if(data!=null){
                            // A non-null list replaces the ads and rebuilds dots, page views and
                            // adapter through initData.
                            advertisements = data;
                            initData();
                        }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }

    private void loadFirst() {
        page=1;
        votelist();
    }
    private void loadNext() {
        votelist();
    }

    //投票列表
    private void votelist(){
        Map<String,String> params = new TreeMap<>();
        params.put("groupId","");
        params.put("topicId","");
        params.put("digest","0");
        params.put("userId", UserSp.getInstance().getUserId(getActivity()));
        params.put("replyNum","0");
        params.put("stick","0");
        params.put("page",page+"");
        params.put("pageSize",pageSize+"");
        params.put("orderBy","created_at");
        params.put("sort","DESC");
        params.put("time",System.currentTimeMillis()/1000+"");
        NetUtil.getInstance().sendGet(getActivity(), MyApi.votelist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    int status = response.getInt("status");
                    if(status==1){
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if(jsonArray!=null){
                            ArrayList<RecommendModel> data=(ArrayList<RecommendModel>)JSONUtil.jsonToBeanList(jsonArray.toString(), RecommendModel.class);
                            // Page 1 installs a new adapter over the returned list and moves page
                            // to 2.
                            if(page==1) {
                                votelists = data;
                                findNewVoteAdapter = new FindNewVoteAdapter(getActivity(), votelists);
                                mylv.setAdapter(findNewVoteAdapter);
                                page++;
                            }else{
                                // Later pages replace rather than append the shown votes. An empty
                                // page calls loadFirst, so paging wraps back to page 1. With 7
                                // votes, pages 1, 2 and 3 show 3, 3 and 1 votes, and page 4 wraps
                                // to page 1.
                                if(data.size()!=0&&data!=null){
                                    votelists.clear();
                                    votelists.addAll(data);
                                    findNewVoteAdapter.notifyDataSetChanged();
                                    page++;
                                }else {
                                    loadFirst();
                                }
                            }


                            //跳至详情
                            mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent=new Intent(getActivity(), VoteDetailActivity.class);
                                    intent.putExtra("postId",votelists.get(position).id);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFaile(final String error) {
                super.onFaile(error);

            }

        });
    }

    /**
     * 使用static修饰ImageHandler
     * WeakReference既能够让我们方便访问Fragment中的内容，同时也不会妨碍Fragment正常被垃圾回收
     */
    private static class ImageHandler extends Handler {
        protected static final int MSG_UPDATE_IMAGE = 1;
        protected static final int MSG_KEEP_SILENT = 2;
        protected static final int MSG_BREAK_SILENT = 3;
        protected static final int MSG_PAGE_CHANGED = 4;
        protected static final long MSG_DELAY = 3000;//毫秒

        /**
         * Pager position of the last advance or user selection; an advance moves to the next
         * position after it.
         */
        private int currentItem = 0;
        private WeakReference<FindFragment> weakReference;

        //使用弱引用避免Handler泄露
        protected ImageHandler(WeakReference<FindFragment> wk) {
            weakReference = wk;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("msg", "receive message " + msg.what);
            FindFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            // Clearing before the switch keeps advances from piling up when several events arrive
            // within one delay.
            if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Moves forward one position and queues the next advance MSG_DELAY
                    // milliseconds later.
                    currentItem++;
                    fragment.viewPager.setCurrentItem(currentItem);
                    //准备下次播放
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    //只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT:
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // arg1 carries the pager position that onPageSelected received.
                    currentItem = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    }



    //热门话题
    private void topiclist(){
        // These locals shadow the vote paging fields; topics are always fetched once, up to 100 of
        // them, in ascending user_num order.
        int page=1;
        int pageSize=100;
        Map<String, String> params = new TreeMap<>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("group_id", "");
        params.put("recommend", "2");
        params.put("orderBy", "user_num");
        params.put("sort", "ASC");
        params.put("time",System.currentTimeMillis()+"");
        NetUtil.getInstance().sendGet(getActivity(),MyApi.topiclist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    int status = response.getInt("status");
                    if(status==1){
                        JSONArray jsonArray = response.getJSONArray("msg");
                        // An empty topic array hides the recommendation section entirely.
                        if(jsonArray.length()==0){
                            //数组为零
                            recommed_ll.setVisibility(View.GONE);
                        }else{
                            if(jsonArray!=null){
                                ArrayList<TopicModel> data=(ArrayList<TopicModel>)JSONUtil.jsonToBeanList(jsonArray.toString(), TopicModel.class);
                                if(data!=null){
                                    topicModels=data;
                                    // Each reply installs a new adapter, so the tap listener is
                                    // attached afterwards to whichever adapter is current.
                                    topicAdapter = new TopicAdapter(getActivity(), topicModels);
                                    topicRcy.setAdapter(topicAdapter);
                                    topicAdapter.notifyDataSetChanged();
                                }
                                //详情
                                topicAdapter.setMyInfoOnItemClickListener(new TopicAdapter.MyInfoOnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        // The detail screen receives the group name and the whole
                                        // topic model at the tapped position.
                                        Intent intent=new Intent(getActivity(), TopicDetailActivity.class);
                                        intent.putExtra("groupName",topicModels.get(position).groupName);
                                        intent.putExtra("topicModel",topicModels.get(position));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFaile(final String error) {
                super.onFaile(error);

            }

        });
    }
}
