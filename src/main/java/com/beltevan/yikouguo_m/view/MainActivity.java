package com.beltevan.yikouguo_m.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.InitAppliction;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.dao.Msg;
import com.beltevan.yikouguo_m.dao.MsgDaoImpl;
import com.beltevan.yikouguo_m.pojo.Business;
import com.beltevan.yikouguo_m.pojo.BusinessType;
import com.beltevan.yikouguo_m.pojo.User;
import com.beltevan.yikouguo_m.tools.AnimationUtil;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.tools.Logger;
import com.beltevan.yikouguo_m.tools.ScreenObservice;
import com.beltevan.yikouguo_m.tools.StringUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;
import com.beltevan.yikouguo_m.view.home.AssementActivity;
import com.beltevan.yikouguo_m.view.home.MessageActivity;
import com.beltevan.yikouguo_m.view.home.MoreActivity;
import com.beltevan.yikouguo_m.view.home.MyOrderActivity;
import com.beltevan.yikouguo_m.view.home.NewOrderActivity;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 首页
 * 
 */
public class MainActivity extends BaseActivity{

	private static final String TAG = "MainActivity";

	private TextView tv_name, tv_mearchanttype,  tv_merchantaddr,
			tv_personprice,  tv_mark, tv_mark_order,tv_time;
	private RatingBar ratingBar_service;
	private ImageView img_heard, img_discount;
	private Business business;
	private int newmsg_num = 0,newmsg_order = 0;
	public static int value;
	private DialogUtil dc;
	private ScreenObservice screenObservice;
	private boolean islock = false;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		dc = new DialogUtil(this);
		//屏幕开关监听
		screenObservice = new ScreenObservice(this);
		screenObservice.requestScreenStateUpdate(new ScreenObservice.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				Logger.i(TAG,"onScreenOn");
				if(islock){
					islock = false;
				}
			}
			@Override
			public void onScreenOff() {
				Logger.i(TAG,"onScreenOff");
				islock = true;
			}
		});
		// 检测网络状态
		if (!SystemUtil.isNetworkConnected(MainActivity.this)) {
			DialogUtil dia_wifi = new DialogUtil(this);
			dia_wifi.commonDialog2(2, null,
					getString(R.string.sure), getString(R.string.open_wifi),
					null,
					getString(R.string.no_wifi_prompt),
					new DialogUtil.DialogCallBack() {

						@Override
						public void resulthandlerI(int val) {
							if (val == 2) {
								SystemUtil.open_wifi(MainActivity.this);
							}
						}
					});
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_pic) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 构建完成

	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void initHeaderBar() {
		super.initHeaderBar();
		((TextView) findViewById(R.id.bar_title)).setText(R.string.home);
		findViewById(R.id.bar_left_button).setVisibility(View.GONE);
		Button btn_more = (Button) findViewById(R.id.bar_right_button);
		btn_more.setText(R.string.app_list_footer_more);
		btn_more.setOnClickListener(this);

	}

	@Override
	public void initWidget() {
		setContentLayout(R.layout.tab1);
		findViewById(R.id.tv_neworder).setOnClickListener(this);
		findViewById(R.id.tv_myassement).setOnClickListener(this);
		findViewById(R.id.tv_finishorder).setOnClickListener(this);
		findViewById(R.id.tv_messagecenter).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_marchantname);
		tv_mark = (TextView) findViewById(R.id.tv_mark);
		tv_mark_order = (TextView) findViewById(R.id.tv_mark_order);
		tv_mearchanttype = (TextView) findViewById(R.id.tv_mearchanttype);
		tv_time = (TextView)findViewById(R.id.tv_mearchanttime);
		ratingBar_service = (RatingBar) findViewById(R.id.ratingBar_service);
		tv_merchantaddr = (TextView) findViewById(R.id.tv_mearchantaddrees);
		tv_personprice = (TextView) findViewById(R.id.tv_merchantprice_person);
		img_discount = (ImageView) findViewById(R.id.img_discount);
		img_heard = (ImageView) findViewById(R.id.img_merchantImg);
		method_getUserInfo();
		checkNewMsg();
		checkAPPVersionData();
	}
	 // 接收新消息数
    @Subscriber(tag = FinalVarible.TAG_MSG)
    private void rec_newMsg(int value) {
    	newmsg_num  +=value;
    	showMark();
	}
    
    // 接收新订单消息数
    @Subscriber(tag = FinalVarible.TAG_MSG_NEWORDER)
    private void rec_newMsg_NewOrder(int value) {
    	newmsg_order +=value;
    	showMarkOrder();
	}
    
	/***
	 * 版本检测并更新
	 */
	private void checkAPPVersionData() {
		RequestParams params = new RequestParams();
		params.add("business", "1");
		new HelperUtil(MainActivity.this, null, true).checkNewApp(params);
	}

	private void showBaseinfo() {
		Logger.i(TAG,"showBaseinfo");
		if (business != null) {
			tv_name.setText(StringUtil.setStringArgument(business.name));
			BusinessType type = business.businessType;
			if (type != null) {
				tv_mearchanttype.setText(StringUtil
						.setStringArgument(type.getName()));
			}
			String time = String.format(getString(R.string.merchant_businesstimeT), business.deliveryStartTime,business.deliveryEndTime);
			tv_time.setText(time);
			tv_merchantaddr.setText(StringUtil
					.setStringArgument(business.address));
			String price = business.consumptionLevel + "";
			String showprice = String.format(
					getString(R.string.merchant_consume_price), price);
			tv_personprice.setText(showprice);
			int start = showprice.indexOf(price);
			HelperUtil
					.changeTextpartColor(tv_personprice, getResources()
							.getColor(R.color.themecolor_text), start, start
							+ price.length());
			ratingBar_service.setRating(business.favourableComment / 20);
			ratingBar_service.setEnabled(false);
			if (business.discount / 10 < 10) {
				img_discount.setVisibility(View.VISIBLE);
			} else {
				img_discount.setVisibility(View.GONE);
			}
			img_heard = (ImageView) findViewById(R.id.img_merchantImg);
			ImageLoader.getInstance().displayImage( "http://203.0.113.10/"
						+ business.icoPath, img_heard, InitAppliction.getInstance().getOptions());
		}
	}

	/***
	 * 检测是否有未查看消息，如果有修改提示标志
	 */
	private void checkNewMsg() {
		newmsg_num = 0;
		newmsg_order = 0;
		tv_mark.setVisibility(View.GONE);
		tv_mark_order.setVisibility(View.GONE);
		if (CommParam.getInstance().getUserInfo() != null) {
			User user = CommParam.getInstance().getUserInfo();
			MsgDaoImpl msgDao = new MsgDaoImpl(this);
			List<Msg> old_data = msgDao.rawQuery(
					"select * from t_msg where uid=? and msgState='1'",
					new String[] { user.getId().trim() });
			if (old_data.size() > 0) {
				newmsg_num  = old_data.size();
				for (Msg msg : old_data) {
					if(msg.getId().startsWith("*")){
						newmsg_order ++ ;
					}
				}
				if(newmsg_order>0){
					showMarkOrder();
				}
			}
			showMark();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.i(TAG,"onRestoreInstanceState");
		if (savedInstanceState.containsKey("data")) {
			business = (Business) savedInstanceState.getSerializable("data");
			if(business!=null){
				CommParam.getInstance().setBusiness(business);
				showBaseinfo();
			}
		}
		if (savedInstanceState.containsKey("data2")) {
			CommParam.getInstance().setUid(savedInstanceState.getString("data2"));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.i(TAG,"onSaveInstanceState");
		outState.putSerializable("data", business);
		outState.putSerializable("data2", CommParam.getInstance()
				.getUid());
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 显示未读消息标志
	 */
	private void showMark(){
		if(newmsg_num>0){
			Logger.i(TAG,"showMark");
			tv_mark.setText(newmsg_num+"");
			tv_mark.setVisibility(View.VISIBLE);
		}else{
			tv_mark.setText("");
			tv_mark.setVisibility(View.GONE);
		}
	}

	private void showMarkOrder() {
		if(newmsg_order>0){
			Logger.i(TAG,"showMark");
			tv_mark_order.setText(newmsg_order+"");
			tv_mark_order.setVisibility(View.VISIBLE);
		}else{
			tv_mark_order.setText("");
			tv_mark_order.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.bar_right_button:
			intent = new Intent(MainActivity.this, MoreActivity.class);
			break;
		case R.id.tv_neworder:
			newmsg_order = 0;
			tv_mark_order.setVisibility(View.GONE);
			intent = new Intent(MainActivity.this, NewOrderActivity.class);
			break;
		case R.id.tv_myassement:
			if(business!=null){
				intent = new Intent(MainActivity.this, AssementActivity.class);
				intent.putExtra("data", business.id);
			}
			break;
		case R.id.tv_finishorder:
			intent = new Intent(MainActivity.this, MyOrderActivity.class);
			break;
		case R.id.tv_messagecenter:
			newmsg_num = 0;
			tv_mark.setVisibility(View.GONE);
			intent = new Intent(MainActivity.this, MessageActivity.class);
			break;
		default:
		}
		if (intent != null) {
			AnimationUtil.startAnimation(MainActivity.this, intent,
					R.anim.transalte_right_in, R.anim.keep);
		}
	}

	/**
	 * 手机物理键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dc.showInfoExit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		screenObservice.stopScreenStateUpdate();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	
	public void method_getUserInfo(){
		User user = HelperUtil.getUserInfo(MainActivity.this);
		RequestParams params = new RequestParams();
		SharedPreferences share = this.getSharedPreferences(FinalVarible.USER_SHARE, Context.MODE_PRIVATE);
		params.add("open_id", CommParam.getInstance().getUid());
		params.setHttpEntityIsRepeatable(true);
		new MHandler(MainActivity.this, FinalVarible.GETURL_GETUSERINFO, params,true, share, "user_detail_"+user.getPhoneNum(), false, false, new MHandler.DataCallBack() {
			
			@Override
			public void returnMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Bundle bundle = msg.getData();
					if(bundle!=null){
						String infos = bundle.getString("data");
						if(infos!=null&&!infos.equals("")){
							business = new Gson().fromJson(infos, Business.class);
							showBaseinfo();
						}
					}
					
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 接收登录成功的消息，重新加载商家信息和消息
	 */
    @Subscriber(tag = FinalVarible.TAG_LOGINFRESH)
    private void rec_UserLogin(String s) {
    	method_getUserInfo();
    	checkNewMsg();
	}
    
}
