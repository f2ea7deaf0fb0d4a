/*
 * Constants shared across the app. Interface fields are implicitly public static final, so
 * implementing or importing the interface exposes them. They cover request codes for image and
 * camera results, message codes for refresh handlers, preference and intent keys, local storage
 * folders, and server endpoint paths.
 */
package com.beltevan.yikouguo_m.common;

public  interface FinalVarible {
	int IMAGE_REQUEST_CODE = 0;
	int CAMERA_REQUEST_CODE = 1;
	int RESULT_REQUEST_CODE = 2;
	/**
	 * FRESH through FRESH_UPDATE are consecutive message codes, 16 to 20. They stay clear of the
	 * request codes 0 to 2 above.
	 */
	int FRESH = 16;
	int GETDATA = 17;
	int FRESH_AD = 18;
	int FRESH_TIME = 19;
	int FRESH_UPDATE = 20;
	
	String TAG_STOPWARN = "tag_stop_warn";
	String TAG_MSG_NEWORDER = "tag_recMsg_neworder";
	String TAG_LOGINFRESH = "login_suc";
	String APK_NAME = "一口锅.apk";
	String IMAGE_FILE_NAME = "face.png";
	String USER_SHARE = "user_share";
	String BASE_SHARE = "base_share";
	String TAG_EXIT = "exit";
	String RESULT = "Result";
	String TAG_TIMELIMIT = "time_limit";
	String CURR_NAME = "current_username";
	String CURR_PWD = "current_pwd";
	String ISAUTOLOGIN = "is_Autologin";
	String USERDETAIL = "user_detail";
	String ISFIRS = "is_first";
	String TAG_MSG = "tag_recMsg";
	String TAG_FRESH_RECHARGE="recharege_refresh";//充值界面刷新标志
	String MY_ACCOUNT="my_account";//我的余额
	String MY_ORDERLIST="my_orderlist";//我的订单
	String REC_CACHE="Rec_cache";//CACHE
	String PUSH_ID="push_id";//推送id
	String PARAMS_NAME = "param_name";//名字
	String OPENID="openId";//openId
	String PAGE_TAG="tag";//页面标识
	String TAG_FRESHORDER="tag_freshorder";//订单列表是否需要刷新标志
	String LOCATION="location";//定位位置
	String SEED = "0123456789ABCDEF";                           //加密中用到的种子
	String DATA = "data";
	String LOADURL="loading_url";
    String URL = "http://203.0.113.1/";                  		//服务器Url地址
    String PROJECT_PATH="/YiKouGuo_m";//项目文件夹名字
    /**
     * The folder paths are built from PROJECT_PATH. For example, PIC_PATH is "/YiKouGuo_m/pic/"
     * and Log_PATH is "/YiKouGuo_m/crashlog/".
     */
    String PIC_PATH=PROJECT_PATH+"/pic/";//下载图片路径
    String TAKE_PIC_PATH=PROJECT_PATH+"/photos";//照相存贮路径
    String Log_PATH=PROJECT_PATH+"/crashlog/";//log路径
    
    
    //请求服务器接口地址
    String GETURL_ADORCHECKUPDATE= "Android/SystemConfig/getSoftwareUpgrade.do";
    /**
     * Each endpoint is a relative path, so it has to be appended to a server base such as URL
     * before it is requested.
     */
    String GETURL_LOGIN = "Android/Login/business.do";
    String GETURL_GETVERIFYCODE_RE = "Android/PhoneCode/send.do";
    /**
     * This has the same value as GETURL_GETVERIFYCODE_RE, so both constants send to the same
     * endpoint.
     */
    String GETURL_GETVERIFYCODE ="Android/PhoneCode/send.do";
    String GETURL_MODIFYPWD = "Android/User/updatePass.do";
    
    String GETURL_GETUSERINFO="Android/Business/getByOpenId.do";//获取商家信息
    String GETURL_MESSAGELIST = "Android/Message/getBusinessMessage.do";//商家消息列表
    String GETURL_COMMENTLIST="Android/Business/selectBusiness_Comment.do";//商家评论列表
    String GETURL_ALLORDER="Android/Orders/selectByBusiness.do";//商家订单列表
    String GETURL_ORDERDETAIL="Android/Orders/getById.do";//商家订单详情
    String GETURL_SUREORDER="Android/Orders/ok.do";//确认订单
    String GETURL_DELIVERYORDER="Android/Orders/tran.do";//发货了
    
	/**
	 * A nested class in an interface is implicitly public and static, so these codes are reached
	 * as FinalVarible.PlayerMag.PAUSE.
	 */
	class PlayerMag {
		public final static int PLAY_MAG = 1;
		public final static int PAUSE = 2;
	}
}
