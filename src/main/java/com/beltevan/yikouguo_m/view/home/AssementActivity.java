/*
 * Shows one business's comments in a pull-to-refresh, load-more list, ten per request. The
 * business id comes from the "data" intent extra, and without it no request is ever sent. Refresh
 * sets currentPage to 1 and load-more raises it by one. Each fetch sends the page number as it
 * stood when the request was made, and showlistinfo replaces the rows for page 1 or appends them
 * for later pages. The server's page info decides whether load-more stays open, and a failed
 * response steps currentPage back so the same page can be asked for again.
 */
package com.beltevan.yikouguo_m.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.common.InitAppliction;
import com.beltevan.yikouguo_m.common.MHandler;
import com.beltevan.yikouguo_m.definewidget.RefreshListView;
import com.beltevan.yikouguo_m.definewidget.RoundImageView;
import com.beltevan.yikouguo_m.pojo.PageInfo;
import com.beltevan.yikouguo_m.pojo.User;
import com.beltevan.yikouguo_m.tools.BitmapUtil;
import com.beltevan.yikouguo_m.tools.DateFormat;
import com.beltevan.yikouguo_m.tools.DialogUtil;
import com.beltevan.yikouguo_m.tools.HelperUtil;
import com.beltevan.yikouguo_m.tools.StringUtil;
import com.beltevan.yikouguo_m.tools.SystemUtil;
import com.beltevan.yikouguo_m.view.BaseActivity;
import com.beltevan.yikouguo_m.view.adapter.CommonAdapter;
import com.beltevan.yikouguo_m.view.adapter.ViewHolder;
import com.beltevan.yikouguo_m.view.order.Business_Comment;
import com.beltevan.yikouguo_m.view.order.Comment_Images;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评界面
 * 
 */
public class AssementActivity extends BaseActivity implements
		RefreshListView.IOnLoadMoreListener, RefreshListView.IOnRefreshListener {
	/**
	 * @Fields datas 显示数据源
	 */
	private List<Business_Comment> datas = new ArrayList<Business_Comment>();
	/**
	 * @Fields list_assessment 显示listview
	 */
	private RefreshListView list_assessment;
	/**
	 * @Fields adapter 适配器
	 */
	private CommonAdapter adapter;
	/**
	 * @Fields businessid 当前商家ID
	 */
	private String businessid;
	/**
	 * Both are created in initHeaderBar, which has to run before the adapter binds a row or a
	 * response is parsed, or they are still null.
	 */
	private ImageLoader imageLoader;
	private Gson gson;
	// 当前页码
	private int currentPage = 1;

	@Override
	public void initHeaderBar() {
		super.initHeaderBar();
		((TextView) findViewById(R.id.bar_title)).setText(R.string.tb_assement);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);

		gson = new Gson();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void initWidget() {
		setContentLayout(R.layout.fresh_listview);
		list_assessment = (RefreshListView) findViewById(R.id.listview_order);
		// Binds one Business_Comment per row; showlistinfo edits datas and then calls
		// notifyDataSetChanged to redraw.
		adapter = new CommonAdapter<Business_Comment>(this, datas,
				R.layout.activity_merchant_assessment) {

			@Override
			public void convert(ViewHolder helper, Business_Comment item) {
				RoundImageView img_assement_heard = helper.getView(R.id.img_assement_heard);
				TextView tv_assement_name = helper.getView(R.id.tv_assement_name);
				TextView tv_assement_time = helper.getView(R.id.tv_assement_time);
				TextView tv_assement_content = helper.getView(R.id.tv_assement_content);
				RatingBar ratingBar_service = helper.getView(R.id.ratingBar_serviceComment);
				LinearLayout ll_commentpices = helper.getView(R.id.ll_dishes);

				// Avatar and name come from the comment's user; a recycled row without one is cleared.
				if (item.user != null) {
					// 获得用户信息
					User user = item.user;
					imageLoader.displayImage("http://203.0.113.10/"
							+ user.getHeadPath(), img_assement_heard,
							InitAppliction.getInstance().getOptions());
					tv_assement_name.setText(StringUtil.setStringArgument(user.getName()));
				} else {
					imageLoader.displayImage(null, img_assement_heard,
							InitAppliction.getInstance().getOptions());
					tv_assement_name.setText("");
				}

				// 显示时间
				String commenttime = DateFormat.getDateForSeconds(item.createTime,
						getString(R.string.dateformat44));
				tv_assement_time.setText(commenttime);
				//设置评论内容
				tv_assement_content.setText(StringUtil.setStringArgument(item.comment));
				//设置评分
				ratingBar_service.setRating(item.favourableComment);
				// Disabling the bar makes the rating display-only, so a tap cannot change the
				// shown score.
				ratingBar_service.setEnabled(false);

				// 显示图片
				if (item.comment_Images != null && item.comment_Images.size() > 0) {
					// Rows are recycled, so the thumbnails of the comment shown before are removed
					// first; without this a reused row would keep them and add new ones after
					// them.
					ll_commentpices.removeAllViews();
					ll_commentpices.setVisibility(View.VISIBLE);
					for (Comment_Images images : item.comment_Images) {
						// Each thumbnail is a 75dp square; the full image URL is stored as the
						// view's tag.
						ImageView view = HelperUtil.createImageview(
								AssementActivity.this, SystemUtil.dip2px(
										AssementActivity.this, 75),
								SystemUtil.dip2px(AssementActivity.this, 75));
						String url = "http://203.0.113.10/" + images.path;
						view.setTag(url);
						// The listener gets the view, the no_pic drawable for all three of its
						// image arguments and a 100dp size.
						ImageLoader.getInstance().loadImage(
								url,
								InitAppliction.getInstance().getOptions(),
								new BitmapUtil.ImageLoadingListener_ClickShowImg(view,
										R.drawable.no_pic, R.drawable.no_pic,
										R.drawable.no_pic, SystemUtil.dip2px(
												AssementActivity.this, 100)));
						ll_commentpices.addView(view);
					}
				} else {
					// The old thumbnails stay in the hidden layout until a row with images clears
					// them.
					ll_commentpices.setVisibility(View.GONE);
				}
			}
		};
		list_assessment.setOnRefreshListener(this);
		list_assessment.setOnLoadMoreListener(this);
		list_assessment.setAdapter(adapter);
		// 传值过来的businessid
		if (getIntent().hasExtra("data")) {
			businessid = getIntent().getStringExtra("data");
			if (businessid != null) {
				method_getCommentList();
			}
		}
	}

	@Override
	public void OnLoadMore() {
		// Raised before the request; a failed response lowers it again, so a failed page 2 returns
		// it to 1.
		currentPage++;
		method_getCommentList();
	}

	@Override
	public void OnRefresh() {
		currentPage = 1;
		method_getCommentList();
	}

	/**
	 * 
	 * @Description: 获取点评列表
	 */
	private void method_getCommentList() {
		if (businessid != null) {
			final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
			RequestParams params = new RequestParams();
			params.add("business_id", businessid);
			// Page size is fixed at ten rows per request.
			params.add("rows", "10");
			// A final copy, so the callback can pass on the page this request sent.
			final int page = currentPage;
			params.add("page", page + "");
			new MHandler(this,
					FinalVarible.GETURL_COMMENTLIST,
					params, false, null, null, false, false,
					new MHandler.DataCallBack() {

						@Override
						public void returnMessage(Message msg) {
							// Refresh state and the loading dialog are ended first, whatever the
							// outcome.
							list_assessment.onRefreshComplete();
							if (dialog != null) {
								dialog.dismiss();
							}
							switch (msg.what) {
							case 0:
								Bundle data = msg.getData();
								if (data != null) {
									// A missing or empty data string leaves the shown rows
									// unchanged, but the page info below is still applied.
									String comments = data.getString("data");
									if (comments != null
											&& !comments.equals("")) {
										List<Business_Comment> temps = gson
												.fromJson(comments,
														new TypeToken<List<Business_Comment>>() {
														}.getType());
										if (temps != null) {
											// The page is the one the request asked for, not
											// currentPage when the response arrives.
											showlistinfo(temps, page);
										}
									}
									// next true keeps load-more open (false); next false or no
									// page key at all closes it (true).
									if (data.containsKey("page")) {
										String pageinfo = data.getString("page");
										PageInfo userpage = new Gson()
												.fromJson(pageinfo,
														PageInfo.class);
										// If the page info parses to null, the load-more state is
										// left as it was.
										if (userpage != null) {
											if (userpage.next) {
												list_assessment
														.onLoadMoreComplete(false);
											} else {
												list_assessment
														.onLoadMoreComplete(true);
											}
										}
									} else {
										list_assessment
												.onLoadMoreComplete(true);
									}
								}
								break;
							default:
								// Any non-zero what is a failure; the page counter never drops
								// below 1, and load-more stays open for a retry.
								if (currentPage > 1)
									currentPage--;
								list_assessment.onLoadMoreComplete(false);
								break;
							}

						}
					});
		}
	}

	// 当前显示的数据
	private void showlistinfo(final List<Business_Comment> temps, int page) {

		// Page 1 replaces the whole list; any later page is appended.
		if (page > 1) {
			datas.addAll(temps);
			adapter.notifyDataSetChanged();
			if (datas.size() > 0) {
				// Posted so the selection runs after the list has taken in the new rows. Example:
				// 10 rows shown and 10 arrive, so datas holds 20 and position 20 - 10 = 10 selects
				// the first new row.
				list_assessment.post(new Runnable() {

					@Override
					public void run() {
						int positon = datas.size() - temps.size();
						list_assessment.setSelection(positon);
					}
				});
			}
		} else {
			datas.clear();
			datas.addAll(temps);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's left button closes the screen.
		case R.id.bar_left_button:
			this.finish();
			break;
		default:
			break;
		}
	}

}
