/*
 * Builds the community home screen: an auto-advancing banner carousel, a horizontal topic strip, a
 * circle section that shows either the user's joined circles or paged suggestions, a paged post
 * feed with share, like and comment actions, and a daily sign-in popup. Each section sends a GET
 * through NetUtil with a TreeMap of parameters. Its callback returns early if the fragment has no
 * activity, acts only when "status" is 1, maps the "msg" array to models and rebinds an adapter.
 * onCreateView runs initView, which starts the banner, topic and feed requests, then initListener,
 * which builds the sign-in popup. onResume then picks the circle source. Page counters, the circle
 * mode in type, the share-target fields and tempMoney are shared between callbacks.
 */
package com.garrolia.mgcommunity.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.fragment.titlebar.TitleBarBaseFragment;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.bumptech.glide.Glide;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.activity.CircleMainActivity;
import com.garrolia.mgcommunity.activity.CirclePostDetailActivity;
import com.garrolia.mgcommunity.activity.LoginActivity;
import com.garrolia.mgcommunity.activity.MyJionCircleActivity;
import com.garrolia.mgcommunity.activity.MyMainActivity;
import com.garrolia.mgcommunity.activity.TopicDetailActivity;
import com.garrolia.mgcommunity.activity.VoteDetailActivity;
import com.garrolia.mgcommunity.adapter.MyCircleAdapter;
import com.garrolia.mgcommunity.adapter.RecommendAdapter;
import com.garrolia.mgcommunity.adapter.TopicAdapter;
import com.garrolia.mgcommunity.model.Advertisement;
import com.garrolia.mgcommunity.model.MyCircleModel;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.SignModel;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.NetDataUtil;
import com.garrolia.mgcommunity.util.StringUtil;
import com.garrolia.mgcommunity.util.UmengShareUtils;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * The fragment is the click listener for views inside both popups as well as its own layout, and
 * the page-change listener for the banner pager, so onClick and the pager callbacks serve views
 * built in several places.
 */
public class HomeFragment extends TitleBarBaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private static final String LOG_TAG = HomeFragment.class.getSimpleName();
    private ViewPager homeViewpager;
    private LinearLayout viewGroup;
    private RecyclerView topicRcy;
    private MyListView myCircleLv;
    private MyListView myRecommendLv;
    private TextView my_circle_tv;
    private TextView home_topic;
    private TextView home_cirle_more;
    private FrameLayout framelayout;
    /**
     * Drives banner autoplay. The page-change callbacks post MSG_PAGE_CHANGED and MSG_KEEP_SILENT
     * into it, and onDestroy clears its queue.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this));
    private TopicAdapter topicAdapter;
    private MyCircleAdapter myCircleAdapter;
    private RecommendAdapter recommendAdapter;
    /**
     * One image view per banner entry after padding. The pager adapter reuses these same instances
     * for every virtual position instead of creating new views.
     */
    private List<MyImageView> mImageViews = new ArrayList<>();
    /**
     * Indicator dots, sized from the banner count before padding, so there is one dot per distinct
     * ad.
     */
    private ImageView[] tips;
    View view;
    View shareView;
    private ArrayList<TopicModel> topicModels;
    /**
     * Joined circles from usergrouplist. The click listeners installed there index into this list
     * by row position.
     */
    private ArrayList<MyCircleModel> myCircleModels = new ArrayList<>();
    /**
     * Suggested circles from grouplist. Later batches are copied into this same instance because
     * the adapter built for page 1 holds it.
     */
    private ArrayList<MyCircleModel> recommendCircleModels = new ArrayList<>();
    private List<RecommendModel> recommendModels = new ArrayList<> ();
    private ArrayList<Advertisement> advertisements = new ArrayList<Advertisement>();
    private ArrayList<Advertisement> advertisementreal = new ArrayList<Advertisement>();
    private MySwipeRefreshLayout refreshLv;
    private PopupWindow popupWindow;
    private PopupWindow sharepopwindow;
    /**
     * Circle-section mode: -1 before a source is chosen, 1 while suggestions are shown, 2 while
     * joined circles are shown. Only mode 1 makes the "more" button fetch the next batch. Any
     * other value opens the joined-circles screen.
     */
    private int type=-1;
    private String tagid="-1";
    /**
     * postId, groupId, content and sortType, together with pic_list, describe the post being
     * shared. The feed's share callback fills them just before it opens the share popup, and
     * onClick reads them when a share target is tapped.
     */
    private String postId="-1";
    private String groupId="-1";
    private String content="";
    private String sortType="";
    private LinearLayout main_ll;
    private LinearLayout bg_ll;
    /**
     * Kept from the banner response so topiclist can hide the divider when both sections are
     * empty. It stays null until a banner response with status 1 arrives, and topiclist treats
     * null the same as an empty banner.
     */
    JSONArray bannerArray=null;
    private RelativeLayout wx_circle_rl;
    private RelativeLayout wx_friend_rl;
    private TextView cancel_tv;
    /**
     * Image list string of the post being shared. When it is empty, the share uses the app logo
     * instead of the post's first image.
     */
    private String pic_list;
    private LinearLayout share_bg_ll;
    private LinearLayout share_bottom_ll;
    View home_line;
    /**
     * Shows the sign-in popup after a delay. Only message 0 is handled, and usercheckininfo sends
     * it one second after the server reports that the user has not checked in today.
     */
    Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    popupWindow.showAtLocation(cancleImg, Gravity.CENTER,0,0);
                    popupWindow.update();
                    //已经弹出过了，记录下
                    UserSp.getInstance().setIsNeedPop(getActivity(), false);
                    break;
            }
        }
    };
    @Override
    public int setContentContainer() {
        return R.layout.fragment_home;
    }

    @Override
    public boolean initTitleBar() {
        // Title bar text shown for the home screen.
        setTitleText("她们说");
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout returned by setContentContainer, together with the
        // title bar. Views can only be looked up after this call.
        view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        // Must run after initView, because it attaches listeners to the share popup's views, which
        // initView creates.
        initListener();
        return view;
    }

    private void initView(View view){
        WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
        // ORs the translucent-status flag into the window's existing flags, so the flags already
        // set are kept.
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        ImageView view1 = view.findViewById(R.id.titlebar_btn_left);
        view.findViewById(R.id.titlebar_btn_left).setVisibility(View.GONE);
        refreshLv = view.findViewById(R.id.swf);
        homeViewpager = view.findViewById(R.id.home_viewpager);
        viewGroup = view.findViewById(R.id.viewGroup);
        topicRcy = view.findViewById(R.id.topic_rcy);
        myCircleLv = view.findViewById(R.id.my_circle_lv);
        myRecommendLv = view.findViewById(R.id.my_recommend_lv);
        my_circle_tv = view.findViewById(R.id.my_circle_tv);
        home_topic = view.findViewById(R.id.home_topic);
        home_cirle_more = view.findViewById(R.id.home_cirle_more);
        framelayout = view.findViewById(R.id.framelayout);
        home_line = view.findViewById(R.id.home_line);
        myCircleLv.setFocusable(false);
        myRecommendLv.setFocusable(false);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        // Topics are laid out as a single horizontal row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicRcy.setLayoutManager(layoutManager);
        shareView = View.inflate(getActivity(), R.layout.popwindow_share, null);
        wx_circle_rl = shareView.findViewById(R.id.wx_circle_rl);
        wx_friend_rl = shareView.findViewById(R.id.wx_friend_rl);
        cancel_tv = shareView.findViewById(R.id.cancel_tv);
        share_bg_ll = shareView.findViewById(R.id.share_bg_ll);
        share_bottom_ll = shareView.findViewById(R.id.share_bottom_ll);
        share_bg_ll.setOnClickListener(this);
        share_bottom_ll.setOnClickListener(this);
        // A full-screen share popup whose third argument makes it focusable. 0x55000000 is black
        // with partial alpha, which dims the screen behind it.
        sharepopwindow = new PopupWindow(shareView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sharepopwindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x55000000);
        sharepopwindow.setBackgroundDrawable(dw);
        // The three requests are sent without waiting for each other, and their callbacks arrive
        // in any order. topiclist may therefore still see bannerArray as null.
        banner();
        topiclist();
        // loadFirst sets page to 1, so the feed response replaces the list instead of appending to
        // it.
        loadFirst();
    }
    private void initListener(){
        wx_circle_rl.setOnClickListener(this);
        wx_friend_rl.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        home_cirle_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In suggestion mode the button swaps in the next batch of four circles. Otherwise
                // it opens the full list of joined circles.
                if(type==1){
                    loadNextCircles();
                }else {
                    Intent intent=new Intent(getActivity(), MyJionCircleActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Pull-down reloads the feed from page 1. Pull-up requests whatever page the last
        // successful load left in page.
        refreshLv.setMyOnRefreshListener(new MyOnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                loadFirst();
            }

            @Override
            public void onFootRefresh() {
                loadNext();
            }
        });
        // Builds the sign-in popup. Its view fields are declared near the check-in methods further
        // down.
        View view= View.inflate(getActivity(), R.layout.popwindow_main_sign_in, null);
        cancleImg= view.findViewById(R.id.cancle_img);
        progressbar= view.findViewById(R.id.progressbar);
        firstSelect= view.findViewById(R.id.first_select);
        firstImg= view.findViewById(R.id.first_img);
        secondImg= view.findViewById(R.id.second_img);
        thirdImg= view.findViewById(R.id.third_img);
        fourImg= view.findViewById(R.id.four_img);
        getMoney= view.findViewById(R.id.get_money);
        mySignInToday= view.findViewById(R.id.my_sign_in_today);
        myMoneyTv= view.findViewById(R.id.my_money_tv);
        doubleMoneyImg= view.findViewById(R.id.double_money_img);
        bg_ll= view.findViewById(R.id.bg_ll);
        main_ll= view.findViewById(R.id.main_ll);
        bg_ll.setOnClickListener(this);
        main_ll.setOnClickListener(this);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x55000000);
        popupWindow.setBackgroundDrawable(dw);
        long time = System.currentTimeMillis();
        long getTime = UserSp.getInstance().getTime(getActivity());
        // Asks for check-in info only when a user id is stored, more than 24 whole hours have
        // passed since the saved time, and the pop flag is still set. The integer division
        // truncates: 24 h 59 min gives 24, which fails; 25 h gives 25, which passes.
        if (!ValidateUtil.strIsNull(UserSp.getInstance().getUserId(getActivity()))&&(int)((time-getTime)/(1000*60*60))>24&&UserSp.getInstance().getIsNeedPop(getActivity())) {
            usercheckininfo();
            // The time is saved as soon as the request is sent, not when it succeeds, so the next
            // 24-hour window is measured from this attempt.
            long savetime = System.currentTimeMillis();
            UserSp.getInstance().setTime(getActivity(), savetime);
        }
        cancleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Routed to onClick, which calls usercheckin.
        getMoney.setOnClickListener(this);


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending carousel ticks and the delayed popup message so none of them run against a
        // destroyed fragment. Both popups are then dismissed.
        handler.removeCallbacksAndMessages(null);
        popupHandler.removeCallbacksAndMessages(null);
        popupWindow.dismiss();
        sharepopwindow.dismiss();
    }

    /**
     * Next feed page to request. The value 1 tells the feed callback to replace the list and
     * rebuild the adapter.
     */
    private int page = 1;

    /**
     * Posts per feed page.
     */
    private int pageSize = 10;

    private void loadFirst() {
        page = 1;
        postlist();

    }

    /**
     * Does not change page. The previous successful load already advanced it, so a failed
     * load-more repeats the same page.
     */
    private void loadNext() {
        postlist();
    }

    /**
     * Builds the carousel from advertisements: dots first, then padding, one image view per entry,
     * an adapter with far more positions than entries, and a delayed start of autoplay.
     */
    private void initData() {
        // Counted before the padding below, so one or two ads still give one or two dots.
        tips = new ImageView[advertisements.size()];
        for(int i = 0; i < tips.length; i++){

            ImageView imageView = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10,10);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(params);
            tips[i] = imageView;
            if(i==0){
                tips[i].setBackgroundResource(R.drawable.shape_point_white);
            }else{
                tips[i].setBackgroundResource(R.drawable.shape_point_gray);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams. bottomMargin = 5;
            viewGroup.addView(imageView, layoutParams);

        }
        // A view can have only one parent, and ViewPager keeps the current page and its neighbours
        // attached at the same time. With fewer than three distinct views, one view would be
        // needed in two positions. Example: [A,B] becomes [A,B,A,B]. Position p shows entry p%4,
        // which is ad (p%4)%2 = p%2, so it matches dot p%2.
        switch (advertisements.size()){
            case 1:
                advertisements.add(advertisements.get(0));
                advertisements.add(advertisements.get(0));
                break;
            case 2:
                advertisements.add(advertisements.get(0));
                advertisements.add(advertisements.get(1));
                break;
            default:
                break;
        }
        // Each entry opens a web view with its own title and url when tapped, then reports the
        // click through NetDataUtil.addclicks.
        for (int i = 0; i < advertisements.size(); i++) {
            /**
             * 设置图片的属性
             */
            MyImageView imageView = new MyImageView(getActivity());
            mImageViews.add(imageView);
            Glide.with(getActivity())
                    .load(MyApi.IMGBASEPASH+advertisements.get(i).img)
                    .centerCrop().into(imageView);
            // Copied into finals so each listener keeps its own ad's title and url.
            final String title = advertisements.get(i).title;
            final String url = advertisements.get(i).url;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            getActivity(),
                            WebViewUtilActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    NetDataUtil.addclicks(getActivity(),1);
                }
            });
        }
        /**
         * 设置轮播图的数据,设置轮播图的点
         */
        homeViewpager.setAdapter(new PagerAdapter() {

            /**
             * 获取条目的总个数
             */
            @Override
            public int getCount() {
                // A hundred times the view count leaves room to keep swiping forward, and every
                // position maps back to a view by modulo. Example: 3 views give 300 positions. The
                // pager starts at item 0, so there are no pages before the first one.
                return mImageViews.size() * 100;

            }

            /**
             * 判断 view 和 obj 的关系是不是要显示的
             */
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,Object object) {
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                //把imageview 添加到viewpager里面去
                //对position  % size 取余
                int i = position %  mImageViews.size();
                if (i < 0) {
                    i = i +  mImageViews.size();
                }
                ImageView view =  mImageViews.get(i);
                // Detaching first avoids adding a view that already has a parent, which the
                // framework rejects.
                ViewParent vp =view.getParent();
                if(vp!=null){
                    ViewGroup parent = (ViewGroup)vp;
                    parent.removeView(view);
                }
                container.addView(view);
                return view;
            }
        });
        homeViewpager.setOnPageChangeListener(this);
        homeViewpager.setCurrentItem(0);
        // 将空消息发送出去就可以了。
        homeViewpager.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);

            }
        }, ImageHandler.MSG_DELAY);

        // While the finger moves, the swipe-refresh layout is disabled so a sideways banner drag
        // does not start a refresh. It is re-enabled on up or cancel. Returning false leaves the
        // touch to the pager.
        homeViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLv.setEnabled(false);
                        refreshLv.setFocusable(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        refreshLv.setEnabled(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 设置当前的点
        setImageBackground(position % tips.length);
        // Keeps the handler's currentItem in step with manual swipes, so the next automatic
        // advance continues from the page the user is now on.
        handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle re-enables refresh and schedules the next tick. Dragging pauses autoplay:
        // MSG_KEEP_SILENT does nothing in its own case, but handleMessage first removes any
        // pending MSG_UPDATE_IMAGE, and that removal is what stops playback. Settling changes
        // nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
                handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }
    protected void enableDisableSwipeRefresh(boolean enable) {
        if (refreshLv != null) {
            refreshLv.setEnabled(enable);
        }
    }

    /**
     * Runs the carousel on the main looper. Every message it handles first clears any queued
     * MSG_UPDATE_IMAGE, so only ticks sent during that handling can remain queued.
     */
    private static class ImageHandler extends Handler {

        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE  = 1;
        /**
         * 请求暂停轮播。
         */
        protected static final int MSG_KEEP_SILENT   = 2;
        /**
         * 请求恢复轮播。
         */
        protected static final int MSG_BREAK_SILENT  = 3;
        /**
         * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
         * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
         * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
         */
        protected static final int MSG_PAGE_CHANGED  = 4;
        // 轮播间隔时间
        protected static final long MSG_DELAY = 3000;
        // 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
        private WeakReference<HomeFragment> weakReference;
        /**
         * Virtual pager position last shown or requested. It starts at 0 to match
         * setCurrentItem(0) in initData.
         */
        private int currentItem = 0;

        protected ImageHandler(WeakReference<HomeFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("msg", "receive message " + msg.what);
            HomeFragment fragment = weakReference.get();
            if (fragment == null) {
                // Fragment已经回收，无需再处理UI了
                return ;
            }
            // 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
            if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Advances from the last recorded position. Example: the user swipes to 7,
                    // MSG_PAGE_CHANGED stores 7, and the next tick shows 8.
                    currentItem++;
                    fragment.homeViewpager.setCurrentItem(currentItem);
                    // 准备下次播放
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    // 只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT:
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // 记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    }

    private void setImageBackground(int selectItems) {
        // Marks exactly one dot white and all the others gray. An index outside the array leaves
        // every dot gray.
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
        // Built from the last post whose share button was tapped. It holds "-1" until the first
        // share.
        String url=MyApi.IP + "post/detail?id="+postId;
        switch (v.getId()){
            case R.id.get_money:
                usercheckin();
                break;
            case R.id.cancel_tv:
                sharepopwindow.dismiss();
                break;
            case R.id.bg_ll:
                popupWindow.dismiss();
                break;
            case R.id.share_bg_ll:
                sharepopwindow.dismiss();
                break;
            case R.id.wx_circle_rl:
                // With no image list the share uses the app logo. Otherwise StringUtil splits
                // pic_list and the first image is used. This timeline variant passes content as
                // both title and description.
                if(ValidateUtil.strIsNull(pic_list)){
                    UmengShareUtils.getInstance(getActivity(),url,content,content,MyApi.logoUrl).performShare(SHARE_MEDIA.WEIXIN_CIRCLE,getActivity(),sortType,groupId);
                }else {
                    ArrayList<String> list=StringUtil.StringToImgList(pic_list);
                    String imgurl=list.get(0);
                    UmengShareUtils.getInstance(getActivity(),url,content,content,imgurl).performShare(SHARE_MEDIA.WEIXIN_CIRCLE,getActivity(),sortType,groupId);
                }
                sharepopwindow.dismiss();
                break;
            case R.id.wx_friend_rl:
                // The chat variant uses the fixed app title with content as the description, and
                // picks the image the same way as the timeline variant.
                if(ValidateUtil.strIsNull(pic_list)){
                    UmengShareUtils.getInstance(getActivity(),url,"她们说",content,MyApi.logoUrl).performShare(SHARE_MEDIA.WEIXIN,getActivity(),sortType,groupId);
                }else {
                    ArrayList<String> list=StringUtil.StringToImgList(pic_list);
                    String imgurl=list.get(0);
                    UmengShareUtils.getInstance(getActivity(),url,"她们说",content,imgurl).performShare(SHARE_MEDIA.WEIXIN,getActivity(),sortType,groupId);
                }
                sharepopwindow.dismiss();
                break;
        }
    }


    /**
     * Requests the banner list with num 5 and type 0. On success it either hides the banner frame
     * or replaces advertisements and builds the carousel.
     */
    public void banner() {
        Map<String,String> params = new TreeMap<String,String>();
        params.put("num", "5");
        params.put("type", "0");
        params.put("time", ""+System.currentTimeMillis());
        NetUtil.getInstance().sendGet(getActivity(), MyApi.banner, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // A response can arrive after the fragment has left its activity. In that case no
                // view is touched.
                if (getActivity() == null) {
                    return;
                }
                try {
                    if(response.getInt("status")==1){
                        bannerArray=response.getJSONArray("msg");
                        if(bannerArray.length()==0){
                            // With no banners the whole carousel frame is hidden, and initData is
                            // never called, so no dots or autoplay exist.
                            framelayout.setVisibility(View.GONE);
                        }else {
                            ArrayList<Advertisement> data = (ArrayList)JSONUtil.jsonToBeanList(bannerArray.toString(), Advertisement.class);
                            if(data!=null){
                                advertisements=data;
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
    
    /**
     *  话题
     */
    private void topiclist() {
        int page=1;
        int pageSize=100;
        Map<String,String> params = new TreeMap<String,String>();
        params.put("page", page+"");
        params.put("pageSize", pageSize+"");
        params.put("group_id", "");
        params.put("home_recommend","1");
        params.put("group_recommend", "0");
        params.put("orderBy", "user_num");
        params.put("sort", "ASC");
        params.put("time", ""+System.currentTimeMillis());
        NetUtil.getInstance().sendGet(getActivity(), MyApi.topiclist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    if(response.getInt("status")==1){
                        JSONArray  topicArray = response.getJSONArray("msg");
                        // With no topics, the header and strip are hidden. The divider is hidden
                        // only if the banner is also empty, which depends on whether the banner
                        // response came first.
                        if(topicArray.length()==0){
                            home_topic.setVisibility(View.GONE);
                            topicRcy.setVisibility(View.GONE);
                            // 轮播图也没有数据时隐藏分割线
                            if (bannerArray==null||bannerArray.length()==0) {
                                home_line.setVisibility(View.GONE);
                            }
                        }else {
                            if (topicArray!=null){
                                ArrayList<TopicModel> data = new ArrayList<>();
                                data = (ArrayList) JSONUtil.jsonToBeanList(topicArray.toString(), TopicModel.class);
                                if (data!=null){
                                    topicModels =data;
                                    topicAdapter=new TopicAdapter(getActivity(), topicModels);
                                    topicRcy.setAdapter(topicAdapter);
                                    topicAdapter.notifyDataSetChanged();
                                }
                                // Tapping a topic opens its detail screen with the group name and
                                // the whole model.
                                topicAdapter.setMyInfoOnItemClickListener(new TopicAdapter.MyInfoOnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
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
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }

    /**
     * Next batch of suggested circles to request. Resetting it to 1 rebuilds the adapter.
     */
    private int circlePage = 1;
    private void loadFirstCircles(){
        circlePage = 1;
        grouplist();
    }

    private void loadNextCircles(){
        grouplist();
    }

    /**
     *  推荐讨论组列表
     */
    private void grouplist() {
        showProgressDialog();
        Map<String,String> params = new TreeMap<String,String>();
        params.put("page", circlePage+"");
        params.put("pageSize", "4");
        params.put("orderBy", "created_at");
        params.put("interest", UserSp.getInstance().getTagId(getActivity()));
        params.put("userId", "");
        params.put("sort", "ASC");
        params.put("recommend", "all");
        params.put("time", ""+System.currentTimeMillis());
        NetUtil.getInstance().sendGet(getActivity(), MyApi.grouplist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                // The progress dialog is dismissed only if the fragment is still attached when the
                // response arrives.
                dissmissProgress();
                try {
                    if(response.getInt("status")==1){
                        JSONArray  jsonArray = response.getJSONArray("msg");
                        if(jsonArray!=null){
                            ArrayList<MyCircleModel> data = new ArrayList<>();
                            data = (ArrayList) JSONUtil.jsonToBeanList(jsonArray.toString(), MyCircleModel.class);
                            if(circlePage==1){
                                recommendCircleModels=data;
                                myCircleAdapter=new MyCircleAdapter(getActivity(),recommendCircleModels);
                                myCircleLv.setAdapter(myCircleAdapter);
                                circlePage++;
                                myCircleAdapter.setMyCircleOnItemClick(new MyCircleAdapter.MyCircleOnItemClick() {
                                    @Override
                                    public void jionCircle(View v, int position) {
                                        Intent intent=new Intent(getActivity(), CircleMainActivity.class);
                                        intent.putExtra("circleId",recommendCircleModels.get(position).id);
                                        startActivity(intent);
                                    }
                                });
                                myCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent=new Intent(getActivity(), CircleMainActivity.class);
                                        intent.putExtra("circleId",recommendCircleModels.get(position).id);
                                        startActivity(intent);
                                    }
                                });
                            }else {
                                if(data != null && !(data.size() == 0)){
                                  // Cleared and refilled instead of reassigned, because the
                                  // adapter and row listeners hold this list instance.
                                  recommendCircleModels.clear();
                                  recommendCircleModels.addAll(data);
                                  myCircleAdapter.notifyDataSetChanged();
                                  circlePage++;
                                }else {
                                    loadFirstCircles();
                                }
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
                dissmissProgress();
            }
        });
    }
    /**
     * 已加入讨论组
     */
    private void usergrouplist(){
        // Fetches the first four circles the user has joined. A non-empty result switches the
        // section to joined mode, and an empty one switches it to suggestions.
        int page=1;
        Map<String,String> params = new TreeMap<String,String>();
        params.put("page", page+"");
        params.put("pageSize", "4");
        params.put("userId", UserSp.getInstance().getUserId(getActivity()));
        params.put("time", ""+System.currentTimeMillis());
        NetUtil.getInstance().sendGet(getActivity(), MyApi.usergrouplist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    if(response.getInt("status")==1){
                        JSONArray  jsonArray = response.getJSONArray("msg");
                        // A non-empty array shows the joined circles with a "more" button that
                        // opens the full list. If mapping yields no models, the section is left as
                        // it was.
                        if(jsonArray.length()!=0){
                            ArrayList<MyCircleModel> data = new ArrayList<>();
                            data = (ArrayList) JSONUtil.jsonToBeanList(jsonArray.toString(), MyCircleModel.class);
                            if(data!=null&&data.size()!=0){
                                myCircleModels =data;
                                myCircleAdapter=new MyCircleAdapter(getActivity(), myCircleModels);
                                myCircleLv.setAdapter(myCircleAdapter);
                                my_circle_tv.setText("我的圈子");
                                home_cirle_more.setText("更多 >");
                                type=2;
                                myCircleAdapter.setMyCircleOnItemClick(new MyCircleAdapter.MyCircleOnItemClick() {
                                    @Override
                                    public void jionCircle(View v, int position) {
                                        Intent intent=new Intent(getActivity(), CircleMainActivity.class);
                                        intent.putExtra("circleId",myCircleModels.get(position).id);
                                        startActivity(intent);
                                    }
                                });
                                myCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent=new Intent(getActivity(), CircleMainActivity.class);
                                        intent.putExtra("circleId",myCircleModels.get(position).id);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }else {
                            // No joined circles, so the section falls back to suggestions, and the
                            // button fetches further batches.
                            my_circle_tv.setText("猜你喜欢");
                            home_cirle_more.setText("换一批 >");
                            type=1;
                            loadFirstCircles();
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
    /**
     * 帖子列表
     */
    private void postlist() {
        // Loads one feed page of posts for the current user. On page 1 it rebuilds the adapter and
        // all row callbacks. Later pages append. The refresh and load-more indicators are stopped
        // on every path that gets a response.
        showProgressDialog();
        Map<String,String> params = new TreeMap<>();
        params.put("groupId", "");
        params.put("topicId", "");
        params.put("digest", "0");
        params.put("replyNum", "3");
        params.put("stick", "0");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("orderBy", "sort");
        params.put("userId", UserSp.getInstance().getUserId(getActivity()));
        params.put("sort", "DESC");
        params.put("time", ""+System.currentTimeMillis());
        NetUtil.getInstance().sendGet(getActivity(), MyApi.postlist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                dissmissProgress();
                try {
                    if(response.getInt("status")==1){
                        JSONArray  jsonArray = response.getJSONArray("msg");
                        if(jsonArray!=null){
                            List<RecommendModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), RecommendModel.class);
                            // The first page replaces recommendModels and rebuilds the adapter.
                            // Every callback below indexes into recommendModels, so they follow
                            // whatever list it currently holds.
                            if(page==1){
                                recommendModels=data;
                                recommendAdapter=new RecommendAdapter(getActivity(), recommendModels,0,null);
                                myRecommendLv.setAdapter(recommendAdapter);
                                recommendAdapter.notifyDataSetChanged();
                                refreshLv.setRefreshing(false);
                                page++;
                                recommendAdapter.setRecommendOnItemClick(new RecommendAdapter.RecommendOnItemClick() {
                                    @Override
                                    public void share(View v, int position) {
                                        // Records the tapped post as the share target before
                                        // showing the share popup, because onClick reads these
                                        // fields later.
                                        pic_list=recommendModels.get(position).pic_list;
                                        postId=recommendModels.get(position).id;
                                        groupId= recommendModels.get(position).group_id;
                                        // Post type "0" shares with sortType "1", and any other
                                        // type with "3".
                                        if (recommendModels.get(position).type.equals("0")){
                                            sortType="1";
                                        }else {
                                            sortType="3";
                                        }
                                        content=recommendModels.get(position).content;
                                        sharepopwindow.showAtLocation(cancel_tv, Gravity.BOTTOM, 0, 0);
                                    }

                                    @Override
                                    public void praise(View v, int position) {
                                        // Likes need a login. Otherwise the login screen opens.
                                        // The like is toggled through addlike with the row
                                        // position.
                                        if (UserSp.getInstance().isLogin(getActivity())){
                                            TextView view=v.findViewById(R.id.praise_num_tv);
                                            String postId=recommendModels.get(position).id;
                                            addlike(postId,position);
                                        }else {
                                            Intent intent=new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void userimg(View v, int position) {
                                        Intent intent=new Intent(getActivity(), MyMainActivity.class);
                                        intent.putExtra("userId",recommendModels.get(position).user_id);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void from(View v, int position) {
                                        Intent intent=new Intent(getActivity(), CircleMainActivity.class);
                                        intent.putExtra("circleId",recommendModels.get(position).group_id);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void comment(View v, int position) {
                                        if (UserSp.getInstance().isLogin(getActivity())){
                                            // Type "0" opens the post detail screen and other
                                            // types open the vote detail screen. isPop 1 is passed
                                            // only from the comment button, not from a plain row
                                            // tap.
                                            if(recommendModels.get(position).type.equals("0")){
                                                Intent intent = new Intent(getActivity(), CirclePostDetailActivity.class);
                                                intent.putExtra("postId", recommendModels.get(position).id);
                                                intent.putExtra("isPop",1);
                                                startActivity(intent);
                                            }else {
                                                Intent intent=new Intent(getActivity(), VoteDetailActivity.class);
                                                intent.putExtra("postId",recommendModels.get(position).id);
                                                intent.putExtra("isPop",1);
                                                startActivity(intent);
                                            }
                                        }else {
                                            Intent intent=new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                });
                                myRecommendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if(recommendModels.get(position).type.equals("0")){
                                            Intent intent=new Intent(getActivity(), CirclePostDetailActivity.class);
                                            intent.putExtra("postId",recommendModels.get(position).id);
                                            startActivity(intent);
                                        }else {
                                            Intent intent=new Intent(getActivity(), VoteDetailActivity.class);
                                            intent.putExtra("postId",recommendModels.get(position).id);
                                            startActivity(intent);
                                        }

                                    }
                                });
                            }else {
                                // Appends the next page. page advances only when rows arrived, so
                                // an empty page shows the no-data toast and leaves page unchanged.
                                if(data != null && !(data.size() == 0)){
                                    recommendModels.addAll(data);
                                    recommendAdapter.notifyDataSetChanged();
                                    page++;
                                }else {
                                    ViewUtil.showToast(R.string.no_data);
                                }
                                // Ends the load-more indicator whether rows arrived or not.
                                refreshLv.setLoadMore(false);
                            }
                        }
                    } else {
                        // A status other than 1 stops both indicators so the list does not stay in
                        // a loading state.
                        refreshLv.setRefreshing(false);
                        refreshLv.setLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLv.setRefreshing(false);
                    refreshLv.setLoadMore(false);
                }
            }
            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);
            }
        });
    }
    /**
     * Requests the like list with type 1 and replaces the feed with it, using a fresh adapter that
     * has no row callbacks attached.
     */
    private void likelist(){
        Map<String,String> params = new TreeMap<String,String>();
        params.put("id", "");
        params.put("type", "1");
        params.put("time", ""+System.currentTimeMillis());
        NetUtil.getInstance().sendGet(getActivity(), MyApi.likelist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    if(response.getInt("status")==1){
                        JSONArray  jsonArray = response.getJSONArray("msg");
                        if(jsonArray!=null){
                            List<RecommendModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), RecommendModel.class);
                            if(data!=null){
                                recommendModels=data;
                                recommendAdapter=new RecommendAdapter(getActivity(), recommendModels,0,null);
                                myRecommendLv.setAdapter(recommendAdapter);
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
    /**
     *   点赞
     * @param postId
     */
    private void addlike(final String postId, final int position){
        showProgressDialog();
        Map<String,String> params = new TreeMap<String,String>();
        params.put("postId", postId);
        params.put("commentId", "0");
        params.put("userId", UserSp.getInstance().getUserId(getActivity()));
        params.put("type", "1");
        params.put("time", ""+System.currentTimeMillis());
        NetUtil.getInstance().sendGet(getActivity(), MyApi.addlike, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                dissmissProgress();
                try {
                    if(response.getInt("status")==1){
                        // Example: like_num "7" with isLike "0" becomes "8" and "1". Any other
                        // isLike value is treated as already liked.
                        if(recommendModels.get(position).isLike.equals("0")){
                            ViewUtil.showToast("点赞成功");
                            int num= Integer.parseInt(recommendModels.get(position).like_num);
                            recommendModels.get(position).like_num=num+1+"";
                            recommendModels.get(position).isLike="1";
                            recommendAdapter.notifyDataSetChanged();
                        }else {
                            int num= Integer.parseInt(recommendModels.get(position).like_num);
                            // A count of 0 is left unchanged, with no toast and no state change,
                            // so the number never goes negative.
                            if (num>0){
                                ViewUtil.showToast("取消点赞");
                                recommendModels.get(position).like_num=num-1+"";
                                recommendModels.get(position).isLike="0";
                                recommendAdapter.notifyDataSetChanged();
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
                dissmissProgress();
            }
        });
    }

    private ProgressBar progressbar;
    private ImageView firstSelect;
    private ImageView firstImg;
    private ImageView secondImg;
    private ImageView thirdImg;
    private ImageView fourImg;
    private TextView getMoney;
    private TextView mySignInToday;
    private TextView myMoneyTv;
    private ImageView doubleMoneyImg;
    /**
     * signInModel keeps the last check-in info. tempMoney holds the balance from setView, which
     * usercheckin adds its reward to.
     */
    private SignModel signInModel;
    private int tempMoney;
    ImageView cancleImg;
    /**
     * Fetches today's check-in state and fills the popup through setView. This request sends time
     * in seconds, while the feed and circle requests send milliseconds.
     */
    private void usercheckininfo() {
        Map<String,String> params = new TreeMap<String,String>();
        params.put("userId", UserSp.getInstance().getUserId(getActivity()));
        params.put("time", System.currentTimeMillis()/1000 + "");
        NetUtil.getInstance().sendGet(getActivity(), MyApi.usercheckininfo, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (response.getInt("status") == 1) {
                        JSONObject jsonObject = response.getJSONObject("msg");
                        if (jsonObject != null) {
                            SignModel signModel= JSONUtil.jsonToBean(jsonObject.toString(), SignModel.class);
                            if(signModel!=null){
                                int isCheckin=Integer.parseInt(signModel.isCheckin);
                                if (isCheckin==0){
                                    // The popup is shown one second later, and only when not yet
                                    // checked in. setView still fills the views either way.
                                    popupHandler.sendEmptyMessageDelayed(0,1000);
                                }
                                setView(signModel);
                                signInModel=signModel;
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
    /**
     * Checks the user in. On success it shows the returned streak, adds the reward to the stored
     * balance and locks the button.
     */
    private void usercheckin() {
        showProgressDialog();
        Map<String,String> params = new TreeMap<String,String>();
        params.put("uid", UserSp.getInstance().getUserId(getActivity()));
        params.put("time", System.currentTimeMillis()/1000 + "");
        NetUtil.getInstance().sendGet(getActivity(), MyApi.usercheckin, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        // msg holds the streak length, and money holds this check-in's reward.
                        int signToday=response.getInt("msg");//连续签到的天数
                        int money=response.getInt("money");
                        mySignInToday.setText(signToday+"");
                        // Example: tempMoney 120 and money 5 display "125". tempMoney is 0 unless
                        // setView has run before.
                        myMoneyTv.setText(tempMoney+money+"");
                        getMoney.setClickable(false);
                        getMoney.setFocusable(false);
                        getMoney.setBackgroundResource(R.drawable.shape_gray_c);
                        getMoney.setText("已签到");
                        getMoney.setTextColor(getResources().getColor(R.color.white));

                        // Redraws the progress bar for the new streak length.
                        setProgressbar(signToday);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
            }
        });
    }

    /**
     * Fills the popup from the check-in info. checkin_num drives the progress bar, isDouble
     * toggles the double image, and isCheckin chooses between an active reward button and a locked
     * one. It also stores the balance in tempMoney for usercheckin.
     */
    private void setView(SignModel signModel){
        int checkinNum=Integer.parseInt(signModel.checkin_num);
        setProgressbar(checkinNum);
        myMoneyTv.setText(signModel.userMoney);
        mySignInToday.setText(signModel.checkin_num);
        int isDouble=Integer.parseInt(signModel.isDouble);
        if (isDouble==0){
            doubleMoneyImg.setVisibility(View.GONE);
        }else {
            doubleMoneyImg.setVisibility(View.VISIBLE);
        }
        int isCheckin=Integer.parseInt(signModel.isCheckin);
        if (isCheckin==0){
            // The HTML markup colours the reward amount inside the button label.
            String money = "签到领<font color=\"#ffea00\"> "+signModel.todayAward +" </font>她币";
            getMoney.setText(Html.fromHtml(money));
        }else {
            getMoney.setText("已签到");
            getMoney.setClickable(false);
            getMoney.setFocusable(false);
            getMoney.setBackgroundResource(R.drawable.shape_gray_c);
            getMoney.setTextColor(getResources().getColor(R.color.white));
        }
        // Parsed last, after the views are set. A non-numeric userMoney would throw here.
        tempMoney=Integer.parseInt(signModel.userMoney);
    }
    /**
     * Maps the streak length to progress: 0 only sets the first marker, 1 gives 10, 2 gives 40, 3
     * gives 70. Any other value, including 4 or more or a negative number, gives 96 with all four
     * markers set. Lower cases do not reset markers set earlier.
     */
    private void setProgressbar(int checkinNum){
        switch (checkinNum){
            case 0:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong);
                break;
            case 1:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                progressbar.setProgress(10);
                break;
            case 2:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                secondImg.setBackgroundResource(R.mipmap.ic_second_ok);
                progressbar.setProgress(40);
                break;
            case 3:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                secondImg.setBackgroundResource(R.mipmap.ic_second_ok);
                thirdImg.setBackgroundResource(R.mipmap.ic_third_ok);
                progressbar.setProgress(70);
                break;
            default:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                progressbar.setProgress(96);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                secondImg.setBackgroundResource(R.mipmap.ic_second_ok);
                thirdImg.setBackgroundResource(R.mipmap.ic_third_ok);
                fourImg.setBackgroundResource(R.mipmap.ic_four_ok);
                break;
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, so logging in or out takes effect when the user returns. Without a
        // user id the section shows suggestions from batch 1, and otherwise it re-checks the
        // joined circles.
        if (ValidateUtil.strIsNull(UserSp.getInstance().getUserId(getActivity()))){
            my_circle_tv.setText("猜你喜欢");
            home_cirle_more.setText("换一批 >");
            type=1;
            loadFirstCircles();
        }else {
            usergrouplist();
        }
    }
}
