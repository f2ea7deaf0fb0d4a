/*
 * Shows the details of one order and offers button actions that depend on the order's status. The
 * order arrives as CommParam's temporary object. initWidget takes that object, clears the slot and
 * draws it through showOrderInfo, then method_orderDetail requests the full detail; each reply
 * replaces the order field and is drawn again. The same refresh runs whenever the TAG_FRESHORDER
 * event is posted. The order and the CommParam uid go into the saved-state bundle and are read
 * back on restore. The year and month taken from the order's create time go with the detail
 * request and with both button actions.
 */
package com.beltevan.yikouguo_m.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.pojo.Address;
import com.beltevan.yikouguo_m.tools.DateFormat;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.tools.HttpMethodUtil;
import com.beltevan.yikouguo_m.tools.Logger;
import com.beltevan.yikouguo_m.tools.StringUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;
import com.beltevan.yikouguo_m.view.BaseActivity;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.simple.eventbus.Subscriber;

public class OrderDetailActivity extends BaseActivity {
    private Button button1;
    private Button button2;

    private TextView tv_ordernum;
    private TextView tv_order_time;
    private TextView tv_order_paymethod;
    private TextView tv_order_deliverytime;
    private TextView tv_order_pay_status;
    private TextView tv_contact;
    private TextView tv_detailaddr;
    private TextView tv_r_contacttel;
    private LinearLayout ll_dishesshow;
    private LinearLayout ll_remark;
    private TextView tv_content;
    private TextView tv_goodsmoney;
    private TextView tv_servicemoney;
    private TextView tv_totalprice;
    /**
     * Order on screen; set from CommParam in initWidget or from the saved bundle on restore, and
     * replaced by each successful detail response.
     */
    private Order order;
    private String TAG = "OrderDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Header title; showOrderInfo overwrites it with a status text, so initHeaderBar must assign
     * it before showOrderInfo runs.
     */
    private TextView title_bar;

    @Override
    public void initHeaderBar() {
        title_bar = (TextView) findViewById(R.id.bar_title);
        title_bar.setText(getString(R.string.order_detail));
        findViewById(R.id.bar_left_button).setOnClickListener(this);
        findViewById(R.id.bar_right_button).setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.i(TAG, "onRestoreInstanceState");
        // Restores and redraws the order saved under "data", so the screen is filled even when the
        // order handed over through CommParam is no longer available.
        if (savedInstanceState.containsKey("data")) {
            order = (Order)savedInstanceState.getSerializable("data");
            if (order != null) {
                showOrderInfo();

            }
        }
        // Puts the uid that onSaveInstanceState wrote under "data2" back into the CommParam
        // singleton.
        if (savedInstanceState.containsKey("data2")) {
            CommParam.getInstance().setUid(savedInstanceState.getString("data2"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.i(TAG, "onSaveInstanceState");
        // These keys must match the ones onRestoreInstanceState reads back.
        outState.putSerializable("data", order);
        outState.putSerializable("data2", CommParam.getInstance().getUid());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initWidget() {
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentLayout(R.layout.activity_order);
        button1 = (Button)findViewById(R.id.btn_handle1);
        button2 = (Button)findViewById(R.id.btn_handle2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        tv_ordernum = (TextView)findViewById(R.id.tv_ordernum);
        tv_order_time = (TextView)findViewById(R.id.tv_order_time);
        tv_order_paymethod = (TextView)findViewById(R.id.tv_order_paymethod);
        tv_order_deliverytime = (TextView)findViewById(R.id.tv_delivery_time);
        tv_order_pay_status = (TextView)findViewById(R.id.tv_order_pay_status);
        tv_contact = (TextView)findViewById(R.id.tv_contact);
        tv_detailaddr = (TextView)findViewById(R.id.tv_detailaddr);
        tv_r_contacttel = (TextView)findViewById(R.id.tv_r_contacttel);
        tv_r_contacttel.setOnClickListener(this);
        ll_dishesshow = (LinearLayout)findViewById(R.id.ll_dishesshow2);
        // The outer ll_dishesshow and the inner ll_dishesshow2 both open the dish list; onClick
        // handles the two ids together.
        findViewById(R.id.ll_dishesshow).setOnClickListener(this);
        ll_dishesshow.setOnClickListener(this);
        ll_remark = (LinearLayout)findViewById(R.id.ll_remark);
        tv_content = (TextView)findViewById(R.id.tv_content);
        tv_goodsmoney = (TextView)findViewById(R.id.tv_goodsmoney);
        tv_servicemoney = (TextView)findViewById(R.id.tv_servicemoney);
        tv_totalprice = (TextView)findViewById(R.id.tv_totalprice);
        // Takes the order handed over through the CommParam temporary slot, then clears the slot
        // so the handoff happens once.
        order = (Order)CommParam.getInstance().getTempObjec();
        CommParam.getInstance().setTempObjec(null);
        // Draws the passed order at once, which also sets order_year and order_month, then asks
        // the server for the full detail, which sends those two fields.
        showOrderInfo();
        method_orderDetail();
    }

    /**
     * Year and month of the order's creation, as strings; set by showOrderInfo and sent with the
     * detail, accept and delivery requests.
     */
    private String order_year,order_month;

    private void showOrderInfo() {
        if (order != null) {
            // Both buttons start hidden; the status switch below shows button1 again only for
            // statuses 2 and 3.
            button2.setVisibility(View.GONE);
            button1.setVisibility(View.GONE);
            tv_ordernum.setText(StringUtil.setStringArgument(order.getOrderNo()));
            String deliverytime = DateFormat.getDateForSeconds(order.getDeliveryTime(),getString(R.string.dateformat42));
            tv_order_deliverytime.setText(deliverytime);
            String ordertime = DateFormat.getDateForSeconds(order.getCreateTime(),getString(R.string.dateformat42));
            tv_order_time.setText(ordertime);
            // Create time is read here as epoch milliseconds. Calendar.MONTH counts from zero, so
            // adding 1 gives 1 to 12; a March timestamp yields order_month "3".
            long createtime = order.getCreateTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createtime);
            order_year = calendar.get(Calendar.YEAR) + "";
            order_month = (calendar.get(Calendar.MONTH) + 1) + "";
            int paytype = order.getPayType();
            // Pay types outside 0 to 5 leave the previous text in place.
            switch (paytype) {
                case 0:
                    tv_order_paymethod.setText(R.string.huodaofukuan);
                    break;
                case 1:
                    tv_order_paymethod.setText(R.string.alipay_pay);
                    break;
                case 2:
                    tv_order_paymethod.setText(R.string.xunizhanghuzhifu);
                    break;
                case 3:
                    tv_order_paymethod.setText(getString(R.string.alipay_pay) + "+" + getString(R.string.jifen));
                    break;
                case 4:
                    tv_order_paymethod.setText(getString(R.string.huodaofukuan) + "+" + getString(R.string.jifen));
                    break;
                case 5:
                    tv_order_paymethod.setText(getString(R.string.xunizhanghuzhifu) + "+" + getString(R.string.jifen));
                    break;
            }
            int paystatus = order.getPayStatus();
            // Statuses 0 and 1 share one text and 3 has another; any other value leaves the view
            // unchanged.
            switch (paystatus) {
                case 0:
                    tv_order_pay_status.setText(R.string.pay_wrong);
                    break;
                case 1:
                    tv_order_pay_status.setText(R.string.pay_wrong);
                    break;
                case 3:
                    tv_order_pay_status.setText(R.string.pay_ok);
                    break;
            }
            // Without an address, the contact, address and phone views keep whatever text they
            // already had.
            if (order.getAddress() != null) {
                Address address = order.getAddress();
                tv_contact.setText(address.getName());
                tv_detailaddr.setText(address.getSiteName() + "," +
                        address.getAddress());
                tv_r_contacttel.setText(address.getPhoneNum());
            }
            // Emptied before refilling, because this method runs again after every refresh.
            ll_dishesshow.removeAllViews();
            HelperUtil.showGoods(this, ll_dishesshow, order.getOrdersGoods());
            ll_dishesshow.setOnClickListener(this);
            // An empty remarks string hides the remark row.
            if (!order.getRemarks().equals("")) {
                ll_remark.setVisibility(View.VISIBLE);
            } else {
                ll_remark.setVisibility(View.GONE);
            }
            tv_content.setText(order.getRemarks());
            // Goods amount is the residual amount minus the transport money; for example 25.5 − 3
            // gives 22.50 after two-decimal formatting.
            float goodsmoney = order.getResidualAmount() - order.getTransportMoney();
            tv_goodsmoney.setText(getString(R.string.price_unit_doller) + HelperUtil.getTwoDecimal(Double.valueOf(goodsmoney)));
            tv_servicemoney.setText(getString(R.string.price_unit_doller) + order.getTransportMoney());

            // Discount is the residual amount minus the amount paid; for example 25.5 − 20 = 5.5,
            // shown in parentheses after the paid total.
            float youhuimongy = order.getResidualAmount() - order.getPayAmount();
            String youhuijine = "(" + String.format(getString(R.string.orderdisn_youhui), HelperUtil.getTwoDecimal(Double.valueOf(youhuimongy))) + ")";
            String showtotal = getString(R.string.price_unit_doller) + order.getPayAmount() + youhuijine;
            // start marks where the discount text begins, so only the bracketed discount, up to
            // the end of the string, turns red.
            int start = showtotal.indexOf(youhuijine);
            tv_totalprice.setText(showtotal);
            HelperUtil.changeTextpartColor(tv_totalprice, getResources().getColor(R.color.theme_red), start, showtotal.length());

            // Status 2 offers the accept action on button1 and status 3 the delivery action.
            // Statuses without a case leave the title as set by initHeaderBar or by an earlier
            // draw.
            switch (order.getStatus()) {
                case 0:
                    title_bar.setText(R.string.pay_no);
                    break;
                case 2:
                    title_bar.setText(R.string.wait_rec);
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(getString(R.string.new_order_rec));
                    break;
                case 3:
                    title_bar.setText(R.string.prepare_ing);
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(R.string.sure_to_delivery);
                    break;
                case 4:
                    title_bar.setText(R.string.delivery_ing);
                    break;
                case 6:
                    title_bar.setText(R.string.new_order_finish1);
                    break;
                case 7:
                    title_bar.setText(R.string.new_order_finish2);
                    break;
                case 8:
                    title_bar.setText(R.string.tuikuang_ing);
                    break;
                case 9:
                    title_bar.setText(R.string.tuikuang_over);
                    break;
                case 10:
                    title_bar.setText("订单已取消");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_r_contacttel:
                // Dials only when a phone number is shown.
                if (!tv_r_contacttel.getText().equals("")) {
                    SystemUtil.callTel(OrderDetailActivity.this, tv_r_contacttel.getText().toString().trim());
                }
                break;
            case R.id.ll_dishesshow2:
            case R.id.ll_dishesshow:
                // The goods list goes through the CommParam temporary slot, and
                // OrderDishesShowActivity reads it only when the "flat" extra is present, so both
                // must be set.
                Intent intent = new Intent(OrderDetailActivity.this, OrderDishesShowActivity.class);
                intent.putExtra("flat", 1);
                CommParam.getInstance().setTempObjec(order.getOrdersGoods());
                startActivity(intent);
                break;
            case R.id.bar_left_button:
                finish();
                break;
            case R.id.btn_handle1:
                // The action follows the current status, matching the button text set in
                // showOrderInfo; other statuses do nothing.
                switch (order.getStatus()) {
                    case 2:
                        HttpMethodUtil.method_recOrder(OrderDetailActivity.this, order.getId(), order_year, order_month);
                        break;
                    case 3:
                        // Delivery needs canTran equal to "1"; otherwise a toast is shown and no
                        // request is sent.
                        if (order.getCanTran().equals("1")) {
                            new DialogUtil(OrderDetailActivity.this).commonDialog2(2, null, getString(R.string.cancel),
                                    getString(R.string.sure), null, getString(R.string.are_you_sure_to_delivery), new DialogUtil.DialogCallBack() {
                                        @Override
                                        public void resulthandlerI(int id) {
                                            // Only callback id 2 sends the delivery request.
                                            if (id == 2) {
                                                HttpMethodUtil.method_deliveryOrder(OrderDetailActivity.this, order.getId(), order_year, order_month);
                                            }
                                        }
                                    });
                        } else {
                            showToast(getString(R.string.delivery_order_fail_no_person));
                        }
                        break;
                }
                break;
        }
    }

    private void method_orderDetail() {
        // Nothing is fetched without an order, because its id is the request key.
        if (order != null) {
            RequestParams params = new RequestParams();
            params.add("orders_id", order.getId());
            params.add("open_id", getCode());
            params.add("year",order_year);
            params.add("month",order_month);
            // The request goes to the order-detail URL with the parameters above, and the result
            // comes back through returnMessage.
            new MHandler(this, FinalVarible.GETURL_ORDERDETAIL, params, false, null, null, false, false, new MHandler.DataCallBack() {
                @Override
                public void returnMessage(Message message) {
                    switch (message.what) {
                        // what 0 carries JSON in the bundle's "data" entry; it is parsed into a
                        // new Order that replaces the field and is drawn again. Other codes, or
                        // empty data, keep the current order.
                        case 0:
                            Bundle bundle = message.getData();
                            String data = bundle.getString("data");
                            if (data != null && !data.equals("")) {
                                order = new Gson().fromJson(data, Order.class);
                                if (order != null) {
                                    showOrderInfo();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Event-bus subscriber: each post under TAG_FRESHORDER reloads the order from the server.
     */
    @Subscriber(tag = FinalVarible.TAG_FRESHORDER)
    public void rec_freshOrder(String data) {
        Logger.i(TAG, "rec_freshOrder");
        method_orderDetail();
    }
}
