/*
 * Drives one circle's page: a header with picture, name, owner, member count and a join/leave
 * button; a list of stick posts; a sideways row of topics; and a paged feed of newest posts with
 * "all" and "digest" tabs and pull refresh. initView reads the circleId extra and sends four
 * requests (groupinfo, postlist, topiclist, and circlepostlist through loadFirst). Each response
 * fills its own view only when its status is 1. The fields page and isRefined are shared by
 * loadFirst, loadNext and the feed callback, and that callback is the only place that advances
 * page. A plus button opens an animated menu whose buttons open post screens, and a share popup
 * sends the circle link through UmengShareUtils.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.Util;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.CircleListAdapter;
import com.garrolia.mgcommunity.adapter.CircleTopicAdapter;
import com.garrolia.mgcommunity.adapter.RecommendAdapter;
import com.garrolia.mgcommunity.model.MyCircleModel;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.UmengShareUtils;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * Implements View.OnClickListener so one onClick switch handles taps from the header, the two
 * tabs, the plus menu and the views inside the share popup.
 */
public class CircleMainActivity extends TitleBarBaseActivity implements View.OnClickListener {
	private ImageView rightBtn,btnLeft;
	private TextView allTv,essenceTv,circleName,circleMaster,circleNum,editCircle;
	private MyImageView myimg;
	/**
	 * Replaced in initView by the "circleId" intent extra; every request sends it as the group id,
	 * and onClick builds the share url from it.
	 */
	private String circleId="";
	private MyCircleModel myCircleModel;
	private MySwipeRefreshLayout refreshLv;
	private MyListView mylv,circle_mylv;
	private View circle_main_line,circle_main_line2;
	private RecyclerView rcy;
	private ArrayList<TopicModel> topicModels;
	private CircleTopicAdapter circleTopicAdapter;
	private CircleListAdapter circleListAdapter;
	private RecommendAdapter recommendAdapter;
	private List<RecommendModel> drecommendModels;
	/**
	 * Backing list of recommendAdapter: page 1 replaces it, later pages are added to it in place,
	 * and the feed's click and praise callbacks read it by adapter position.
	 */
	private List<RecommendModel> recommendModels = new ArrayList<RecommendModel>();
	/**
	 * Written only when a later feed page is appended, under "0" for the all filter or "1" for
	 * digest; both keys store the recommendModels list itself.
	 */
	Map<String, List<RecommendModel>> map = new HashMap<String, List<RecommendModel>>();
	/**
	 * Set once in initView and read by showMenu to centre the menu animation offsets.
	 */
	int screenWidth = 0;
	
	private RelativeLayout button_rl,main_menu_rl;
	private ImageView button_last,main_invest_iv,main_consociation_iv,main_entrepreneurship_iv;
	private TextView main_invest_txt_tv,main_consociation_txt_tv,main_entrepreneurship_txt_tv;
	private RelativeLayout wx_circle_rl,wx_friend_rl;
	private LinearLayout main_invest_btn_ll,main_consociation_btn_ll,main_entrepreneurship_btn_ll;
	private TextView cancel_tv;
	private ImageView main_bg_iv;
	private LinearLayout share_bg_ll,share_bottom_ll;
	private AnimationDrawable animationDrawable;
	private Animation rotateStoryAddButtonIn,rotateStoryAddButtonOut;
	private PopupWindow sharepopwindow,bgpopwindow;
	/**
	 * These are static, so all instances share them; showMenu sets both before each open or close
	 * it starts, so 210 and 30 apply only if closeMenu runs before any showMenu.
	 */
	private static int xOffset = 210;
	private static int yOffset = 30;
	/**
	 * Passed by the two post screens started from the plus menu; onActivityResult reloads the feed
	 * only for this code.
	 */
	public static final int REQUST_CODE_PUSH_POST = 1;
	private ScrollView scrll;
	private LinearLayout bg_view_ll;
	@Override
	public int setContentContainer() {
		return R.layout.activity_circle_main;
	}
	@Override
	public boolean initTitleBar() {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks up views in the content layout, so it runs after super.onCreate.
		initView();
	}
	private void initView() {
		// The same id feeds groupinfo, postlist, topiclist, circlepostlist, joingroup and the
		// share url, so it must be read before any of those calls below.
		circleId = getIntent().getStringExtra("circleId");
		refreshLv=findViewById(R.id.swf);
		// The screen draws its own back and share buttons (btn_left, right_btn), so the inherited
		// title bar view is hidden.
		findViewById(R.id.title_bar_layout).setVisibility(View.GONE);
		scrll=findViewById(R.id.scrll);
		btnLeft=findViewById(R.id.btn_left);
		rightBtn=findViewById(R.id.right_btn);
		allTv=findViewById(R.id.all_tv);
		essenceTv=findViewById(R.id.essence_tv);
		myimg=findViewById(R.id.myimg);
		circleName=findViewById(R.id.circle_name);
		circleMaster=findViewById(R.id.circle_master);
		circleNum=findViewById(R.id.circle_num);
		editCircle=findViewById(R.id.edit_circle);
		mylv=findViewById(R.id.mylv);
		rcy=findViewById(R.id.rcy);
		circle_mylv=findViewById(R.id.circle_mylv);
		circle_main_line=findViewById(R.id.circle_main_line);
		circle_main_line2=findViewById(R.id.circle_main_line2);
        // A horizontal LinearLayoutManager makes the topic RecyclerView scroll sideways; topiclist
        // sets its adapter later.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy.setLayoutManager(layoutManager);
        
        screenWidth = Util.getScreenWidth(this);
        
		button_last = findViewById(R.id.button_last);
		button_rl = findViewById(R.id.button_rl);
		button_rl.setOnClickListener(this);
		main_invest_btn_ll = findViewById(R.id.main_invest_btn_ll);
		// isOpen is still false here because field initializers run before onCreate; openMenu and
		// closeMenu change the clickable flag afterwards.
		main_invest_btn_ll.setClickable(isOpen);
		main_invest_btn_ll.setOnClickListener(this);
		main_consociation_btn_ll = findViewById(R.id.main_consociation_btn_ll);
		main_consociation_btn_ll.setClickable(isOpen);
		main_consociation_btn_ll.setOnClickListener(this);
		main_entrepreneurship_btn_ll = findViewById(R.id.main_entrepreneurship_btn_ll);
		main_entrepreneurship_btn_ll.setClickable(isOpen);
		main_entrepreneurship_btn_ll.setOnClickListener(this);
		main_invest_iv = findViewById(R.id.main_invest_iv);
		
		main_invest_txt_tv = findViewById(R.id.main_invest_txt_tv);
		main_consociation_txt_tv = findViewById(R.id.main_consociation_txt_tv);
		main_entrepreneurship_txt_tv = findViewById(R.id.main_entrepreneurship_txt_tv);
		
		main_consociation_iv = findViewById(R.id.main_consociation_iv);
		main_bg_iv = findViewById(R.id.main_bg_iv);
		// Alpha 60 out of 255 makes the dimming layer behind the open menu mostly see-through.
		main_bg_iv.getBackground().setAlpha(60);
		main_bg_iv.setOnClickListener(this);
		rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_in);
		rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_out);
		// The share popup view is inflated once and the same PopupWindow is shown both by
		// right_btn and by the feed's share callback.
		View view  = View.inflate(this, R.layout.popwindow_share, null);
		wx_circle_rl = view.findViewById(R.id.wx_circle_rl);
		wx_friend_rl = view.findViewById(R.id.wx_friend_rl);
		cancel_tv = view.findViewById(R.id.cancel_tv);
		share_bg_ll = view.findViewById(R.id.share_bg_ll);
		share_bottom_ll = view.findViewById(R.id.share_bottom_ll);
		// share_bg_ll dismisses the popup in onClick, while share_bottom_ll falls to the default
		// branch, so a tap on the bottom panel is taken without closing it.
		share_bg_ll.setOnClickListener(this);
		share_bottom_ll.setOnClickListener(this);
	    // Full-screen and focusable; the 0x55000000 background is a translucent black shade over
	    // the page while the popup is open.
	    sharepopwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
	    sharepopwindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x55000000);
        sharepopwindow.setBackgroundDrawable(dw);
        
		// A missing id is sent as an empty string, so the params map never gets a null value.
		String userId = UserSp.getInstance().getUserId(this);
		if (ValidateUtil.strIsNull(userId)) {
			groupinfo("");
		}else{
			groupinfo(userId);
		}
		// Arguments are type 0 (fill mylv), digest 0 and stick 1, so this request fills the upper
		// list with the circle's stick posts.
		postlist(0, 0, 1);
		// Topics, stick posts, header and feed load independently; none of these calls waits for
		// another's response.
		topiclist();
		loadFirst();
		initListener();
	}
	/**
	 * Resetting page to 1 makes the feed callback replace the list and build a new adapter instead
	 * of appending; isRefined maps straight to the digest argument, 0 for all and 1 for digest.
	 */
	private void loadFirst(){
		page = 1;
		if(isRefined == 0){
			circlepostlist(0);
		}else{
			circlepostlist(1);
		}
		
	}
	/**
	 * Leaves page as the last successful response set it, e.g. 2 after the first page; if a foot
	 * refresh fires before that response arrives, page 1 is requested again.
	 */
	private void loadNext(){
		if(isRefined == 0){
			circlepostlist(0);
		}else{
			circlepostlist(1);
		}
		
	}
	private void initListener() {
		btnLeft.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		allTv.setOnClickListener(this);
		essenceTv.setOnClickListener(this);
		editCircle.setOnClickListener(this);
		wx_circle_rl.setOnClickListener(this);
		wx_friend_rl.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);
		// Pulling the head reloads from page 1 with the current filter; pulling the foot asks for
		// the next page.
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

	}
	@Override
	public void onClick(View v) {
		// Built on every click but read only by the two share branches.
		String url = MyApi.IP + "group/detail?id="+circleId;
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.right_btn:
			sharepopwindow.showAtLocation(rightBtn, Gravity.BOTTOM, 0, 0);
			break;
		// Swaps the tab backgrounds and text colours to mark "all" as selected, then reloads from
		// page 1 without the digest filter.
		case R.id.all_tv:
			allTv.setBackgroundResource(R.drawable.shape_white_main_left);
			essenceTv.setBackgroundResource(R.drawable.shape_main_white_right);
			allTv.setTextColor(getResources().getColor(R.color.circle_jion));
			essenceTv.setTextColor(getResources().getColor(R.color.white));
			isRefined = 0;
			loadFirst();
			break;
		case R.id.essence_tv:
			// isRefined must be set before loadFirst, because loadFirst reads it to choose
			// the filter.
			isRefined = 1;
			loadFirst();
			essenceTv.setBackgroundResource(R.drawable.shape_white_main_right);
			allTv.setBackgroundResource(R.drawable.shape_main_white_left);
			essenceTv.setTextColor(getResources().getColor(R.color.circle_jion));
			allTv.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.edit_circle:
			// Logged-out users are sent to LoginActivity instead of changing membership.
			if (UserSp.getInstance().isLogin(CircleMainActivity.this)) {
				// myCircleModel is set only by a successful groupinfo response; taps before then
				// do nothing.
				if (myCircleModel == null) {
					break;
				}
				// The same joingroup request is sent for both joining and leaving; the model,
				// count and label change right away without waiting for the response.
				if(myCircleModel.isJoin==1){
					joingroup();
					myCircleModel.isJoin=0;
					editCircle.setText("加入圈子");
					// user_num must be a decimal integer string for parseInt; a count of 5 becomes
					// 4 here, and a count of 0 stays 0 and leaves circleNum as it is.
					int num=Integer.parseInt(myCircleModel.user_num);
					if(num>0){
						num--;
						myCircleModel.user_num=num+"";
						circleNum.setText("圈内人数："+num);
					}
					ViewUtil.showToast("退出成功");
				}else{
					joingroup();
					myCircleModel.isJoin=1;
					// Joining always adds one, e.g. "5" becomes "6".
					int num=Integer.parseInt(myCircleModel.user_num);
					num++;
					myCircleModel.user_num=num+"";
					circleNum.setText("圈内人数："+num);
					editCircle.setText("退出圈子");
					ViewUtil.showToast("加入成功");
				}
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// 选择投资、创业、协社

		case R.id.main_bg_iv:
			closeMenu();
			break;
		// The menu closes first; after 500 ms, the same length as closeMenu's animations, the
		// image post screen opens for result with circleId, or LoginActivity opens for a
		// logged-out user.
		case R.id.main_invest_btn_ll:
			closeMenu();
			// isLogin is checked inside the delayed Runnable, so it reflects the login state when
			// the Runnable runs, not when the tap happened.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (UserSp.getInstance().isLogin(CircleMainActivity.this)) {
						Intent intent = new Intent(CircleMainActivity.this,PushPostImgActivity.class);
						intent.putExtra("circleId", circleId);
						CircleMainActivity.this.startActivityForResult(intent, REQUST_CODE_PUSH_POST);
					}else{
						Intent intent = new Intent(CircleMainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			}, 500);
			break;
		// This branch opens LoginActivity whatever the login state; openMenu also keeps this
		// button GONE.
		case R.id.main_consociation_btn_ll:
			closeMenu();
			    Intent i = new Intent(this,LoginActivity.class);
			    startActivity(i);
			break;
		// Same flow as the invest button, but opens the vote post screen.
		case R.id.main_entrepreneurship_btn_ll:
			closeMenu();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (UserSp.getInstance().isLogin(CircleMainActivity.this)) {
						Intent intent = new Intent(CircleMainActivity.this,PushPostVoteActivity.class);
						intent.putExtra("circleId", circleId);
						CircleMainActivity.this.startActivityForResult(intent, REQUST_CODE_PUSH_POST);
					}else{
						Intent intent = new Intent(CircleMainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			}, 500);
			break;
		// 点击加号
		case R.id.button_rl:
			// The plus button toggles the menu through showMenu.
			showMenu();
			break;
		case R.id.cancel_tv:
			sharepopwindow.dismiss();
			break;
		case R.id.share_bg_ll:
			sharepopwindow.dismiss();
			break;
		// Nothing is shared before groupinfo has filled myCircleModel; the popup just closes.
		case R.id.wx_circle_rl:
			if (myCircleModel == null) {
				sharepopwindow.dismiss();
				break;
			}
			// For the WEIXIN_CIRCLE target both title and text carry the name and member count,
			// and picture is passed as it is, while the friend target below adds MyApi.IMGBASEPASH
			// in front of it.
			UmengShareUtils util=UmengShareUtils.getInstance(CircleMainActivity.this,url,"她们说圈子:"+myCircleModel.name+",已有成员:"+myCircleModel.user_num,"她们说圈子:"+myCircleModel.name+",已有成员:"+myCircleModel.user_num,myCircleModel.picture);
			util.performShare(SHARE_MEDIA.WEIXIN_CIRCLE, this, "5", circleId);
			sharepopwindow.dismiss();
			break;
		case R.id.wx_friend_rl:
			if (myCircleModel == null) {
				sharepopwindow.dismiss();
				break;
			}
			// For the WEIXIN target the name goes in the title and the member count in the text.
			UmengShareUtils util2=UmengShareUtils.getInstance(CircleMainActivity.this,url,"她们说圈子:"+myCircleModel.name,"已有成员:"+myCircleModel.user_num,MyApi.IMGBASEPASH+myCircleModel.picture);
			util2.performShare(SHARE_MEDIA.WEIXIN, this, "5", circleId);
			sharepopwindow.dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 加载发所圈子的数据
		if (RESULT_OK == resultCode) {
			// After a post screen returns RESULT_OK, the feed switches to the all filter, reloads
			// page 1, and both the list and the outer ScrollView go back to the top.
			if (requestCode == REQUST_CODE_PUSH_POST) {
				isRefined = 0;
				loadFirst();
				circle_mylv.setSelection(0);
				scrll.scrollTo(0, 0);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	// 点击加号
		private void showMenu() {

			// showMenu sets the offsets before every toggle: yOffset becomes 0, and xOffset is
			// half the screen minus half the invest icon, e.g. 1080 / 2 − 120 / 2 = 480.
			yOffset = 0;
			int xW = main_invest_iv.getWidth() / 2;
			xOffset = screenWidth / 2 - xW;

			if (!isOpen) {

				openMenu();
			} else {

				closeMenu();
			}

		}
		/**
		 * Menu state read by showMenu and written only by openMenu (true) and closeMenu (false).
		 */
		private boolean isOpen = false;
		
		private void openMenu() {

			// Turns the plus icon and shows the dimming layer, whose own click closes the menu.
			button_last.startAnimation(rotateStoryAddButtonIn);
			main_bg_iv.setVisibility(View.VISIBLE);
			main_invest_btn_ll.setClickable(true);

			main_consociation_btn_ll.setClickable(true);

			main_entrepreneurship_btn_ll.setClickable(true);

			// 投资
			ViewGroup.MarginLayoutParams mlpLeft = (ViewGroup.MarginLayoutParams) main_invest_btn_ll.getLayoutParams();
			// TranslateAnimation takes deltas from the view's laid-out spot; the invest button
			// starts xOffset − leftMargin to the right and yOffset + bottomMargin below, e.g. 480
			// − 40 = 440 px right, and overshoots into place. The cast needs the parent to give
			// margin layout params.
			TranslateAnimation ta1 = new TranslateAnimation(xOffset + -mlpLeft.leftMargin, 0, yOffset + mlpLeft.bottomMargin, 0);
			// fillAfter keeps each button at its end spot (delta 0) after the animation ends.
			ta1.setFillAfter(true);
			ta1.setDuration(500);
			ta1.setInterpolator(new OvershootInterpolator(2F));
			main_invest_btn_ll.startAnimation(ta1);
			main_invest_txt_tv.setVisibility(View.VISIBLE);

			main_invest_btn_ll.setVisibility(View.VISIBLE);
			
			main_invest_btn_ll.setEnabled(true);

			// 协社
			ViewGroup.MarginLayoutParams mlpCenter = (ViewGroup.MarginLayoutParams) main_consociation_btn_ll.getLayoutParams();
			// The centre button moves only vertically, starting yOffset + bottomMargin below its
			// spot.
			TranslateAnimation ta2 = new TranslateAnimation(0, 0, yOffset + mlpCenter.bottomMargin, 0);
			ta2.setFillAfter(true);
			ta2.setDuration(500);
			ta2.setInterpolator(new OvershootInterpolator(2F));
			main_consociation_btn_ll.startAnimation(ta2);
			
			// The centre button and its label stay GONE while the menu is open, so only the invest
			// and entrepreneurship buttons are shown.
			main_consociation_btn_ll.setVisibility(View.GONE);
			main_consociation_txt_tv.setVisibility(View.GONE);

			main_consociation_btn_ll.setEnabled(true);

			// 创业
			ViewGroup.MarginLayoutParams mlpRight = (ViewGroup.MarginLayoutParams) main_entrepreneurship_btn_ll.getLayoutParams();
			// The entrepreneurship button mirrors the invest one, starting xOffset − rightMargin
			// to the left, e.g. −(480 − 40) = −440 px.
			TranslateAnimation ta3 = new TranslateAnimation(-(xOffset- mlpRight.rightMargin), 0, yOffset + mlpRight.bottomMargin, 0);
			ta3.setFillAfter(true);
			ta3.setDuration(500);
			ta3.setInterpolator(new OvershootInterpolator(2F));
			main_entrepreneurship_btn_ll.startAnimation(ta3);
			
			main_entrepreneurship_btn_ll.setVisibility(View.VISIBLE);
			main_entrepreneurship_txt_tv.setVisibility(View.VISIBLE);

			main_entrepreneurship_btn_ll.setEnabled(true);

			isOpen = true;

		}

		private void closeMenu() {

			// Clickability is turned off first, so a button mid-animation cannot start a second
			// action; enabled stays true throughout.
			main_invest_btn_ll.setClickable(false);

			main_consociation_btn_ll.setClickable(false);

			main_entrepreneurship_btn_ll.setClickable(false);

			button_last.startAnimation(rotateStoryAddButtonOut);
			main_bg_iv.setVisibility(View.INVISIBLE);
			// Resets the root layout's background to the default theme colour each time the menu
			// closes.
			findViewById(R.id.rl_parent).setBackgroundColor(getResources().getColor(R.color.default_theme));

			// 投资
			ViewGroup.MarginLayoutParams mlpLeft = (ViewGroup.MarginLayoutParams) main_invest_btn_ll.getLayoutParams();
			// Runs the opening deltas in reverse, from the laid-out spot out to the starting
			// offset, without fillAfter.
			TranslateAnimation ta1 = new TranslateAnimation(0, xOffset + -mlpLeft.leftMargin, 0, yOffset + mlpLeft.bottomMargin);
			ta1.setDuration(500);
			ta1.setInterpolator(new OvershootInterpolator(2F));
			main_invest_btn_ll.startAnimation(ta1);

			main_invest_txt_tv.setVisibility(View.GONE);

			// The buttons and labels are set GONE right after their animations start.
			main_invest_btn_ll.setVisibility(View.GONE);
			
			main_invest_btn_ll.setEnabled(true);

			// 协社
			ViewGroup.MarginLayoutParams mlpCenter = (ViewGroup.MarginLayoutParams) main_consociation_btn_ll.getLayoutParams();
			TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, yOffset + mlpCenter.bottomMargin);
			ta2.setDuration(500);
			ta2.setInterpolator(new OvershootInterpolator(2F));
			main_consociation_btn_ll.startAnimation(ta2);
			
			main_consociation_txt_tv.setVisibility(View.GONE);

			main_consociation_btn_ll.setVisibility(View.GONE);

			main_consociation_btn_ll.setEnabled(true);

			// 创业
			ViewGroup.MarginLayoutParams mlpRight = (ViewGroup.MarginLayoutParams) main_entrepreneurship_btn_ll.getLayoutParams();
			TranslateAnimation ta3 = new TranslateAnimation(0, -(xOffset- mlpRight.rightMargin), 0, yOffset + mlpRight.bottomMargin);
			ta3.setDuration(500);
			ta3.setInterpolator(new OvershootInterpolator(2F));
			main_entrepreneurship_btn_ll.startAnimation(ta3);
			
			main_entrepreneurship_txt_tv.setVisibility(View.GONE);

			main_entrepreneurship_btn_ll.setVisibility(View.GONE);

			main_entrepreneurship_btn_ll.setEnabled(true);
			
			isOpen = false;
		}
	/**
	 * Fetches the header data; the TreeMap keeps keys in sorted order, which all requests here use
	 * when passing the params and NetUtil.sort(params). On status 1 the "msg" object becomes
	 * myCircleModel and is shown by setView; other statuses, JSON errors and failures leave the
	 * header and myCircleModel as they were.
	 */
	private void groupinfo(String userId){
		Map<String, String> params = new TreeMap<String, String>();
		params.put("groupId", circleId);
		params.put("userId", userId);
		params.put("time", System.currentTimeMillis() + "");
		NetUtil.getInstance().sendGet(this, MyApi.groupinfo, params, NetUtil.sort(params),new HttpResponseHandlerImpl() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int status = response.getInt("status");
							if (status == 1) {
								JSONObject json = response.getJSONObject("msg");
								if(json!=null){
									myCircleModel=JSONUtil.jsonToBean(json.toString(),MyCircleModel.class);
									if(myCircleModel!=null){
										setView(myCircleModel);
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
	 * Applies the circle model to the header: a circular picture, name, owner and count, and a
	 * button label chosen by isJoin, where 1 shows the leave text and any other value shows the
	 * join text.
	 */
	public void setView(MyCircleModel myCircleModel) {
		myimg.setCircular().build();
		NetUtil.getInstance().loadImage(myCircleModel.picture, myimg);
		circleName.setText(myCircleModel.name);
		circleMaster.setText("圈主："+myCircleModel.author);
		circleNum.setText("圈内人数："+myCircleModel.user_num);
		if(myCircleModel.isJoin==1){
			editCircle.setText("退出圈子");
		}else{
			editCircle.setText("加入圈子");
		}
		editCircle.setBackgroundResource(R.drawable.shape_main_color);
	}
	/**
	 * Sends the logged-in user's id with the group id; the handler only reads status, because
	 * onClick has already updated the model and header.
	 */
	private void joingroup(){
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", UserSp.getInstance().getUserId(this));
		params.put("groupId", circleId);
		params.put("time", System.currentTimeMillis() + "");
		NetUtil.getInstance().sendGet(this,MyApi.joingroup,params, NetUtil.sort(params),new HttpResponseHandlerImpl() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							response.getInt("status");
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
	// 获取圈子动态的网络请求
	private void postlist(final int type, int digest, int stick) {
		// Stick posts come in one request: page 1 with pageSize 30000, sorted by views_num
		// descending, with 3 replies each.
		int page = 1;
		Map<String, String> params = new TreeMap<String, String>();
		params.put("groupId", circleId);
		params.put("topicId", "");
		params.put("digest", digest + "");
		params.put("replyNum", "3");
		params.put("stick", stick + "");
		params.put("page", page + "");
		params.put("pageSize", "30000");
		params.put("orderBy", "views_num");
		params.put("sort", "DESC");
		params.put("time", System.currentTimeMillis() + "");
		NetUtil.getInstance().sendGet(this,MyApi.postlist, params,NetUtil.sort(params), new HttpResponseHandlerImpl() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int status = response.getInt("status");
							if (status == 1) {
								JSONArray json=response.getJSONArray("msg");
								if(json.length()==0){
									// An empty result hides the second divider line.
									circle_main_line2.setVisibility(View.GONE);
								}
								if(json!=null){
									// The parsed list is final so the item listener below reads
									// posts from this exact response by position.
									final ArrayList<RecommendModel> data=(ArrayList<RecommendModel>)JSONUtil.jsonToBeanList(json.toString(),RecommendModel.class);
									if(data!=null){
										// Only type 0 is handled; any other type parses the
										// response and shows nothing.
										switch (type) {
										case 0:
											circleListAdapter=new CircleListAdapter(CircleMainActivity.this,data);
											mylv.setAdapter(circleListAdapter);
											mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position,
														long id) {
													Intent intent = new Intent(CircleMainActivity.this,CirclePostDetailActivity.class);
													intent.putExtra("postId", data.get(position).id);
													intent.putExtra("position", position);
													startActivity(intent);
												}
											});
											break;
									default:
										break;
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
					}
				});
	}
	// 获取圈子话题的网络请求
	private void topiclist() {
		// Asks for up to 100 topics with group_recommend 1 and home_recommend 0, sorted by
		// user_num ascending.
		int page = 1;
		int pageSize = 100;
		Map<String, String> params = new TreeMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("group_id",circleId);
		params.put("home_recommend", "0");
		params.put("group_recommend", "1");
		params.put("orderBy", "user_num");
		params.put("sort", "ASC");
		params.put("time", System.currentTimeMillis() + "");
		NetUtil.getInstance().sendGet(this,MyApi.topiclist,params,NetUtil.sort(params),new HttpResponseHandlerImpl() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int status = response.getInt("status");
							if (status == 1) {
								JSONArray json=response.getJSONArray("msg");
								if(json.length()==0){
									// With no topics the first divider line is hidden.
									circle_main_line.setVisibility(View.GONE);
								}
								if(json!=null){
									ArrayList<TopicModel> list = new ArrayList<TopicModel>();
									ArrayList<TopicModel> data=(ArrayList<TopicModel>)JSONUtil.jsonToBeanList(json.toString(),TopicModel.class);
									if(data!=null){
										// Kept in topicModels so the item click listener reads the
										// same list the adapter shows.
										topicModels = data;
										circleTopicAdapter = new CircleTopicAdapter(CircleMainActivity.this, topicModels);
										rcy.setAdapter(circleTopicAdapter);
										circleTopicAdapter.notifyDataSetChanged();
									}
									// A click passes the topic's groupName and the whole
									// TopicModel to TopicDetailActivity.
									circleTopicAdapter.setMyCircleTopicOnItemClick(new CircleTopicAdapter.MyCircleTopicOnItemClick() {

										@Override
										public void onItemClick(View v, int position) {
											Intent intent = new Intent(CircleMainActivity.this, TopicDetailActivity.class);
											intent.putExtra("groupName", topicModels.get(position).groupName);
											intent.putExtra("topicModel", topicModels.get(position));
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
					public void onFaile(String error) {
						super.onFaile(error);
					}
				});
	}
	// 获取圈子动态最新帖子的网络请求
	private int isRefined = 0,page = 1,pageSize=10;
	/**
	 * Loads one feed page: digest 0 for all or 1 for digest, stick 0, pageSize 10 (a field), the
	 * current page, 3 replies each, newest first by created_at. Only a successful response
	 * advances page, so loadFirst, then a response, then a foot refresh, then a response requests
	 * pages 1 and 2 and leaves page at 3.
	 */
	private void circlepostlist(final int digest) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("groupId", circleId);
		params.put("topicId", "");
		params.put("digest", digest+""); // digest 0所有 1精华
		params.put("type", "");
		params.put("replyNum", "3");
		params.put("stick", "0");
		params.put("page", page + "");
		params.put("pageSize", pageSize+"");
		params.put("userId", UserSp.getInstance().getUserId(this));
		params.put("orderBy", "created_at");
		params.put("sort", "DESC");
		params.put("time", System.currentTimeMillis() + "");
		NetUtil.getInstance().sendGet(this,MyApi.postlist, params,NetUtil.sort(params),
				new HttpResponseHandlerImpl() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int status = response.getInt("status");
							if (status == 1) {
								JSONArray json=response.getJSONArray("msg");
								if(json!=null){
									List<RecommendModel> data = JSONUtil.jsonToBeanList(json.toString(),RecommendModel.class);
									// Page 1 means a fresh load: the list is replaced, a new
									// adapter is built (mode 1 for all, 3 for digest) and its
									// callbacks are attached again, and page becomes 2.
									if(page==1){
										// 重新获取的数据
										recommendModels = data;
										if(digest == 0){
											recommendAdapter=new RecommendAdapter(CircleMainActivity.this,recommendModels,1,null);
										}else{
											recommendAdapter=new RecommendAdapter(CircleMainActivity.this,recommendModels,3,null);
										}
										circle_mylv.setAdapter(recommendAdapter);
										// Stops the head-refresh spinner only on this branch; the
										// append branch stops the foot indicator instead.
										refreshLv.setRefreshing(false);
										page++;
										recommendAdapter.setRecommendOnItemClick(new RecommendAdapter.RecommendOnItemClick() {
											
											@Override
											public void share(View v,final int position) {
												// Every row's share button opens the circle share
												// popup, so the circle is shared, not the post at
												// that position.
												sharepopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
											}
											
											@Override
											public void praise(View v,final int position) {
												// The praise icon flips at once from the current
												// isLike ("0" shows the liked icon, anything else
												// the plain one); count and isLike change only in
												// addlike's success callback.
												if (UserSp.getInstance().isLogin(CircleMainActivity.this)) {
													final TextView textView=v.findViewById(R.id.praise_tv);
													final String postId=recommendModels.get(position).id;
													if(recommendModels.get(position).isLike.equals("0")){
														Drawable lefttop= getResources().getDrawable(R.mipmap.dianzandianji);
									        			lefttop.setBounds(0, 0, lefttop.getMinimumWidth(),
									        					lefttop.getMinimumHeight());
									        			textView.setCompoundDrawables(lefttop, null, null, null);
													}else{
														Drawable lefttop= getResources().getDrawable(R.mipmap.dianzan);
									        			lefttop.setBounds(0, 0, lefttop.getMinimumWidth(),
									        					lefttop.getMinimumHeight());
									        			textView.setCompoundDrawables(lefttop, null, null, null);
													}
													addlike(postId,position);
												}else{
													Intent intent = new Intent(CircleMainActivity.this, LoginActivity.class);
													startActivity(intent);
												}
											}
											
											@Override
											public void userimg(View v,int position) {
												Intent intent=new Intent(CircleMainActivity.this,MyMainActivity.class);
												intent.putExtra("userId", recommendModels.get(position).user_id);
												startActivity(intent);	
											}
											
											@Override
											public void from(View v,int position) {
												// Type "0" opens the post detail and any other type
												// the vote detail, both with isPop 1; the row click
												// below passes no isPop for a post and −1 for a
												// vote.
												if(recommendModels.get(position).type.equals("0")){
													Intent intent = new Intent(CircleMainActivity.this,CirclePostDetailActivity.class);
													intent.putExtra("postId",recommendModels.get(position).id);
													intent.putExtra("isPop", 1);
													startActivity(intent);
												}else{
													Intent intent = new Intent(CircleMainActivity.this,VoteDetailActivity.class);
													intent.putExtra("postId", recommendModels.get(position).id);
													intent.putExtra("isPop", 1);
													startActivity(intent);
												}
											}
											
											@Override
											public void comment(View v, int position) {
											}
										});

										circle_mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent, View view,
													final int position, long id) {
												if(recommendModels.get(position).type.equals("0")){
													Intent intent = new Intent(CircleMainActivity.this,CirclePostDetailActivity.class);
													intent.putExtra("postId",recommendModels.get(position).id);
													startActivity(intent);
												}else{
													Intent intent = new Intent(CircleMainActivity.this,VoteDetailActivity.class);
													intent.putExtra("postId", recommendModels.get(position).id);
													intent.putExtra("isPop", -1);
													startActivity(intent);
												}
											}
										});
									}else{
										// An empty later page shows the no-data toast and leaves
										// page as it was, so the next foot refresh asks for the
										// same page again.
										if(data.size()==0||data==null){
											 ViewUtil.showToast(R.string.no_data);
										}else{
											// 加载更多数据
											if(digest == 0){
												// Both filters append the same way and differ only
												// in the map key.
												recommendModels.addAll(data);
												map.put("0", recommendModels);
											}else{
												recommendModels.addAll(data);
												map.put("1", recommendModels);
											}
											recommendAdapter.notifyDataSetChanged();
											page++;
										}
										// Ends the foot-loading indicator for empty and non-empty
										// pages alike.
										refreshLv.setLoadMore(false);
									}
								}
							} else {
								// A status other than 1 stops both indicators, so the list stays
								// as it was and can be pulled again.
								refreshLv.setRefreshing(false);
								refreshLv.setLoadMore(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFaile(String error) {
						super.onFaile(error);
						// A network failure also stops both indicators.
						refreshLv.setRefreshing(false);
						refreshLv.setLoadMore(false);
					}
				});
	}
	
	// 点赞
	private void addlike(final String postId, final int position) {
		// The progress dialog stays up until either callback dismisses it.
		showProgressDialog();

		Map<String, String> params = new TreeMap<String, String>();
		// commentId "0" and type "1" are sent for every post like.
		params.put("postId", postId);
		params.put("commentId", "0");
		params.put("userId", UserSp.getInstance().getUserId(this));
		params.put("type", "1");
		params.put("time", System.currentTimeMillis() + "");

		NetUtil.getInstance().sendGet(this,MyApi.addlike, params, NetUtil.sort(params),new HttpResponseHandlerImpl() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						dissmissProgress();
						try {
							int status = response.getInt("status");
							if (status == 1) {
								// The toggle follows isLike at response time: "0" becomes "1" and
								// like_num goes up by one, e.g. "3" becomes "4"; otherwise
								// like_num goes down by one.
								if(recommendModels.get(position).isLike.equals("0")){
									ViewUtil.showToast("点赞成功");
									int num=Integer.parseInt(recommendModels.get(position).like_num);
									recommendModels.get(position).like_num=(num+1)+"";
									recommendModels.get(position).isLike="1";
									recommendAdapter.notifyDataSetChanged();
								}else{
									int num=Integer.parseInt(recommendModels.get(position).like_num);
									// Unliking at a count of 0 changes nothing and shows no toast,
									// so isLike stays as it was.
									if(num>0){
										ViewUtil.showToast("取消点赞");
										recommendModels.get(position).like_num=(num-1)+"";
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
}
