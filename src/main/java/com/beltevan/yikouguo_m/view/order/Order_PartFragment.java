/*
 * Shows one status group of orders in a paged pull-to-refresh list. initWidget builds the row
 * adapter over datas and starts the first load. method_getOrder sends the page, a page size of 10
 * and the status codes chosen by type, and its callback passes the parsed orders to showlistinfo,
 * which replaces or appends rows. Refresh, load-more and the event-bus subscribers all set
 * currentPage or type before calling method_getOrder, because the request reads them when it is
 * built. Row buttons accept or dispatch an order through HttpMethodUtil, and tapping a row opens
 * OrderDetailActivity.
 */
package com.beltevan.yikouguo_m.view.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.definewidget.RefreshListView;
import com.beltevan.yikouguo_m.pojo.PageInfo;
import com.beltevan.yikouguo_m.tools.DateFormat;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.tools.HttpMethodUtil;
import com.beltevan.yikouguo_m.tools.Logger;
import com.beltevan.yikouguo_m.view.BaseFragment;
import com.beltevan.yikouguo_m.view.adapter.CommonAdapter;
import com.beltevan.yikouguo_m.view.adapter.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * Android recreates fragments through the no-argument constructor, so a type passed to the other
 * constructor is lost then and type falls back to 0 until setType gives it again (MyOrderActivity).
 */
@SuppressLint("ValidFragment")
public class Order_PartFragment extends BaseFragment implements
		RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	private static final String TAG = "Order_PartFragment";

	private Activity mActivity;
	private List<Order> datas= new ArrayList<Order>();
	private RefreshListView list_order;
	private CommonAdapter<Order> adapter;
	private Gson gson;
	private SharedPreferences user_share;
    /**
     * Picks the status filter in method_getOrder; for example, type 1 asks for statuses 4 and 8,
     * and a value outside 0 to 4 adds no status parameter at all.
     */
    private int type = 0;//0待配送，1配送中，2已完成，3退款中，4待接单
	
	public Order_PartFragment() {
	}
	
	public Order_PartFragment(int type_id) {
		this.type = type_id;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setRetainInstance(true);//改变屏幕方向会话存在
		mActivity = getActivity();
		Logger.i(TAG,"oncreate");
		gson = new Gson();
		// Passed to MHandler as the store for the cached first page of each type.
		user_share = mActivity.getSharedPreferences(FinalVarible.USER_SHARE,Context.MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fresh_listview, null);
		initWidget(view);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A retained fragment is attached to each new activity without onCreate running again.
		mActivity = activity;
	}

	/**
	 * This is the 1-based page sent as "page"; the failure branch of the callback steps it back
	 * after a failed load-more.
	 */
	private int currentPage = 1;

	private void initWidget(View view) {
		list_order=(RefreshListView) view.findViewById(R.id.listview_order);
		list_order.setOnRefreshListener(this);
		list_order.setOnLoadMoreListener(this);
		// The adapter shares the datas list itself, so every change to datas must be followed by
		// notifyDataSetChanged.
		adapter = new CommonAdapter<Order>(mActivity,
				datas, R.layout.activity_order_item) {
			@Override
			public void convert( ViewHolder helper,
					final Order item) {
				TextView tv_time = helper.getView(R.id.tv_deliverytime);
                TextView tv_status = helper.getView(R.id.tv_status);
				LinearLayout ll =helper.getView(R.id.ll_dishesshow);
				TextView tv_money = helper.getView(R.id.tv_money);
				Button btn2 = helper.getView(R.id.btn_button2);
				
				// Both times are formatted with the same dateformat42 pattern and shown on two
				// lines in one TextView.
				String sendtime = DateFormat.getDateForSeconds(item.getCreateTime(), getString(R.string.dateformat42));
				sendtime=String.format(getString(R.string.create_time), sendtime);
				String deliverytime = DateFormat.getDateForSeconds(item.getDeliveryTime(), getString(R.string.dateformat42));
				String time=String.format(getString(R.string.delivery_time), deliverytime);
				tv_time.setText(sendtime+"\n"+time);
				
				String mony=getString(R.string.price_unit_doller)+item.getPayAmount();
				tv_money.setText(mony);
				
				ll.removeAllViews();//多层嵌套循环会产生冗余，必需要将上次的添加的内容先清空！
				HelperUtil.showGoods(mActivity, ll, item.getOrdersGoods());
				
				// Rows are recycled, so the button is hidden first; otherwise a row that once
				// showed status 2 or 3 would keep a visible button.
				btn2.setVisibility(View.GONE);
				// Only statuses 2 and 3 get an action button; for a status not listed here,
				// tv_status keeps whatever text the recycled row last had.
				switch (item.getStatus()) {
				case 0://未支付
					tv_status.setText(R.string.pay_no);
					break;
				case 2://待接单
					tv_status.setText(R.string.wait_rec);
					btn2.setText(R.string.new_order_rec);
					btn2.setVisibility(View.VISIBLE);
					break;
				case 3://准备中
					tv_status.setText(R.string.prepare_ing);
					btn2.setText(R.string.delivery_rightnow);
					btn2.setVisibility(View.VISIBLE);
					break;
				case 4://配送中
					tv_status.setText(R.string.delivery_ing);
					break;
				case 6://已完成
					tv_status.setText(R.string.new_order_finish1);
					break;
				case 7://已完成
					tv_status.setText(R.string.new_order_finish2);
					break;
				case 8://退款中
					tv_status.setText(R.string.tuikuang_ing);
					break;
				case 9://退款已完成
					tv_status.setText(R.string.tuikuang_over);
					break;
				case 10://已取消
					tv_status.setText("\u8ba2\u5355\u5df2\u53d6\u6d88");
					break;
				default:	
					break;
				}
				
				//月和年
				long createtime=item.getCreateTime();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(createtime);
				final String order_year=c.get(Calendar.YEAR)+"";
				final String order_month=(c.get(Calendar.MONTH)+1)+"";
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The status is read again when the button is clicked, not when the row
						// was bound.
						switch(item.getStatus()){
						case 2://待接单 
							HttpMethodUtil.method_recOrder(mActivity, item.getId(),order_year,order_month);
							break;
						case 3://准备中
							// Dispatch goes ahead only when getCanTran is "1", and then only after
							// the confirm dialog returns id 2; any other value shows a toast
							// instead.
							if(item.getCanTran().equals("1")){
			                    new DialogUtil(mActivity).commonDialog2(2, null,
			                            getString(R.string.cancel), getString(R.string.sure), null,
			                            getString(R.string.are_you_sure_to_delivery),new DialogUtil.DialogCallBack() {
												@Override
												public void resulthandlerI(int id) {
													if(id==2){
														HttpMethodUtil.method_deliveryOrder(mActivity,item.getId(),order_year,order_month);
													}
												}
											});
							}else{
								showToast(getString(R.string.delivery_order_fail_no_person));
							}
							break;
					}
				}});
						
				// The order is stored in the CommParam singleton rather than in the Intent before
				// the detail screen starts.
				helper.getConvertView().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), OrderDetailActivity.class);
						CommParam.getInstance().setTempObjec(item);
						startActivity(i);//统一跳转订单明细页面
					}
				});
			}
    		};
    		list_order.setAdapter(adapter); 
    		method_getOrder();
    	}
	
	/** 接收订单更新广播 */
	@Subscriber(tag=FinalVarible.TAG_FRESHORDER)
    private void rec_freshOrder(String status) {
	    		OnRefresh();
	    }
	/** 接收订单更新广播 */
	@Subscriber
    private void rec_freshOrder2(Order order) {
	    		OnRefresh();
	    }
	private void method_getOrder() {
		//showLoading
		final Dialog dialog = DialogUtil.loadingDialog(mActivity,null,false);
		RequestParams params = new RequestParams();
		params.add("open_id", getCode());
		params.add("page", currentPage+"");
		params.add("rows", "10");
		switch (type) {
		case 0:
			params.add("status[0]", "3");
			break;
		case 1:
			params.add("status[0]", "4");
			params.add("status[1]", "8");
			break;
		case 2:
			params.add("status[0]", "6");
			params.add("status[1]", "10");
			params.add("status[2]", "7");
			break;
		case 3:
			params.add("status[0]", "8");
			params.add("status[1]", "9");
			break;
            case 4:
                params.add("status[0]", "2");
                break;
		}
		
		String cachaname = null;
		SharedPreferences sp = null;
		// Only the first page is cached, under a key per type, such as "my_orderlist_part2" for
		// type 2; later pages pass null for both the store and the key.
		if(currentPage == 1){
			cachaname = "my_orderlist_part"+type;
			sp = user_share;
		}
		new MHandler(mActivity, FinalVarible.GETURL_ALLORDER,
				params,true,sp,cachaname, true,false,
				new MHandler.DataCallBack() {
			@Override
			public void returnMessage(Message msg) {
				// The refresh indicator and the loading dialog are closed on success and on
				// failure alike.
				list_order.onRefreshComplete();
				if(dialog != null)
					dialog.dismiss();
				switch(msg.what){ 
				case 0:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String data = bundle.getString("data");
						// Empty or missing data skips the list update, but the paging state below
						// is still updated.
						if (data != null && !data.equals("")) {
							List<Order> temps = gson.fromJson(
									data, new TypeToken<List<Order>>() {}.getType());
										
									if(temps != null){
										showlistinfo(temps,currentPage);
									}
								}
								if (bundle.containsKey("page")) {
									String paging = bundle.getString("page");
									PageInfo pageInfo = new Gson().fromJson(
											paging, PageInfo.class);
									if (pageInfo != null) {
										// onLoadMoreComplete(true) is called when the server
										// reports no next page, and also when no "page" entry
										// comes back.
										if (!pageInfo.next)
											list_order.onLoadMoreComplete(true);
										else
											list_order.onLoadMoreComplete(false);
									}
								}else{
									list_order.onLoadMoreComplete(true);
								}
							}
						break;
					default:
						// Undoes the increment made by OnLoadMore, so the next load-more asks for
						// the same page again; page 1 never drops below 1.
						if(currentPage > 1)
							currentPage-- ;
						list_order.onLoadMoreComplete(false);
						break;
				}	
			}
		});
	}
	/**已添加数据*/
	private void showlistinfo(final List<Order> temps,int page) {
		// Pages after the first are appended, and the list scrolls to the first new row. For
		// example, with 10 rows shown and 10 more arriving, datas holds 20 and the selection is 20
		// - 10 = 10. The scroll is posted so that it runs after the list has taken in the new
		// data.
		if(page > 1){
			datas.addAll(temps);
			adapter.notifyDataSetChanged();
			if(datas.size()>0){
				list_order.post(new Runnable() {
					@Override
					public void run() {
						int positon = datas.size()-temps.size();
						list_order.setSelection(positon);
					}
				});
			}
		}else{
			// Page 1 replaces all rows, so a refresh drops every page loaded before it.
			datas.clear();
			datas.addAll(temps);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/** 下拉列表--刷新数据*/
	@Override
	public void OnRefresh() {
		currentPage = 1;
		method_getOrder();
	}
	
	/** 下拉列表--加载更多*/
	@Override
	public void OnLoadMore() {
		// The page is increased before the request; the callback decrements it if the request
		// fails.
		currentPage++;
		method_getOrder();
	}
	/**
	 * Sets the filter without reloading; the new value applies from the next method_getOrder call.
	 */
	public void setType(int type){
		this.type=type;
	}
	/** 广播--通知更新*/
	@Subscriber
    private void method_notify(int type) {
		// Switches the filter and reloads at the current page, so when currentPage is above 1 the
		// new results are appended to the rows already shown.
		Logger.i(TAG,"method_notify");
		this.type=type;
		method_getOrder();
    }
}
