/*
 * Lists an order's goods in a grid, each with its quantity, original price and discounted price,
 * and shows the summed original total, struck through, beside the discounted total.
 * OrderDetailActivity hands the goods list over through CommParam's temporary object. It is read
 * only when the launching intent carries the "flat" extra; without it the grid stays empty and
 * both totals are zero.
 */
package com.beltevan.yikouguo_m.view.order;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.CommParam;
import com.beltevan.yikouguo_m.common.InitAppliction;
import com.beltevan.yikouguo_m.definewidget.scrollview_util.GridView_inScrollView;
import com.beltevan.yikouguo_m.pojo.Goods;
import com.beltevan.yikouguo_m.tools.BitmapUtil;
import com.beltevan.yikouguo_m.tools.StringUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;
import com.beltevan.yikouguo_m.view.BaseActivity;
import com.beltevan.yikouguo_m.view.adapter.CommonAdapter;
import com.beltevan.yikouguo_m.view.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderDishesShowActivity extends BaseActivity {
    private GridView_inScrollView grid_dishes;
    private TextView tv_pricenow;
    private TextView tv_pricetotal;
    private List<Goods> datas = new ArrayList<Goods>();
    private CommonAdapter<Goods> adapter;
    private ImageLoader imageLoader;
    @Override
    public void initHeaderBar() {
        TextView title = (TextView)findViewById(R.id.bar_title);
        title.setText(getString(R.string.order_dishes));
        findViewById(R.id.bar_left_button).setOnClickListener(this);
        findViewById(R.id.bar_right_button).setVisibility(View.GONE);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        setContentLayout(R.layout.activity_order_dishes);
        grid_dishes = (GridView_inScrollView)findViewById(R.id.grid_dishes);
        tv_pricenow = (TextView)findViewById(R.id.tv_pricenow);
        tv_pricetotal = (TextView)findViewById(R.id.tv_pricetotal);
        // Strike-through marks the total before discount; ANTI_ALIAS_FLAG is included because
        // setFlags replaces every existing paint flag.
        tv_pricetotal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        imageLoader = ImageLoader.getInstance();
        datas.clear();
        // The slot is read only when the "flat" extra is present and is cleared afterwards; its
        // items are copied into datas, the list the adapter below holds.
        if (getIntent().hasExtra("flat") ) {
            datas.addAll((List<Goods>)CommParam.getInstance().getTempObjec());
            CommParam.getInstance().setTempObjec(null);
        }
        adapter = new CommonAdapter<Goods>(OrderDishesShowActivity.this, datas, R.layout.activity_order_dishes_item) {
            @Override
            public void convert(ViewHolder helper, Goods item) {
                TextView tv_name = helper.getView(R.id.tv_dishname);
                TextView tv_pricenow = helper.getView(R.id.tv_pricenow);
                TextView tv_priceold = helper.getView(R.id.tv_priceold);
                // The name is followed by the quantity in parentheses; the old price shows the
                // unit money and the new price the unit discountMoney.
                tv_name.setText(StringUtil.setStringArgument(item.name) + "(" + item.getNum() + "份)");
                tv_priceold.setText(getString(R.string.price_unit_doller) + item.money);
                tv_pricenow.setText(getString(R.string.price_unit_doller) + item.discountMoney);

                ImageView img_dish = helper.getView(R.id.img_dish);
                // The image URL is a fixed server prefix plus the item's icoPath, and the view is
                // tagged with it. The listener gets the view, the no_pic drawable three times and
                // a size of 80dp converted to pixels.
                String url = "http://203.0.113.10/" + item.icoPath;
                img_dish.setTag(url);
                ImageLoader.getInstance().loadImage(url, InitAppliction.getInstance().getOptions(), new BitmapUtil.ImageLoadingListener_ClickShowImg(img_dish, R.drawable.no_pic, R.drawable.no_pic, R.drawable.no_pic,SystemUtil.dip2px(OrderDishesShowActivity.this,80)));
            }
        };
        grid_dishes.setAdapter(adapter);
        // Totals multiply each unit price by the quantity; two items at 10 (discounted 8) plus one
        // at 5 (discounted 5) give 25 original and 21 discounted.
        float goods_money = 0f;
        float goods_discounttotalmony = 0f;
        for (Goods goods : datas) {
            goods_money = goods_money + goods.money * goods.getNum();
            goods_discounttotalmony = goods_discounttotalmony + goods.discountMoney * goods.getNum();
        }
        tv_pricenow.setText(getString(R.string.discount_total_money) + getString(R.string.price_unit_doller) + goods_discounttotalmony);
        tv_pricetotal.setText(getString(R.string.total_price)  +
                getString(R.string.price_unit_doller) + goods_money);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header's back button closes the screen.
            case R.id.bar_left_button:
                finish();
                break;
        }
    }
}
