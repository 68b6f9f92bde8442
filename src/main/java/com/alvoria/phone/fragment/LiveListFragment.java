/*
 * Drives the live-stream home screen: a banner pager with dot indicators, a horizontal strip of
 * live categories and a paged vertical list of live rooms, each filled by an authenticated HTTP
 * request that initData() starts. Each response is handled in a callback that builds or updates
 * its view; the list request also stores the chosen category in liveTypeId and moves currentPage,
 * which pull-to-refresh, load-more and category clicks then reuse. The banner advances by an
 * animated fake drag driven by a Timer that touch and view destruction cancel and that lifting the
 * finger restarts. Tapping a banner or list item opens the live room, and focusing the search box
 * opens the search screen.
 */
package com.alvoria.phone.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.widget.ViewPager2;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnFocusChange;

import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.activity.SearchLiveActivity;
import com.alvoria.phone.adapter.LiveBannerAdapter;
import com.alvoria.phone.adapter.LiveListAdapter;
import com.alvoria.phone.adapter.LiveTypeAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.LiveTypeModel;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.view.BannerPageTransformer;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.LiveInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播列表
 * 分轮播图、直播类型标签、直播列表
 */
public class LiveListFragment extends BaseFragment {

    @BindView(R.id.vp_banner)
    ViewPager2 vpBanner;
    @BindView(R.id.ll_indicators)
    LinearLayout llIndicators;
    @BindView(R.id.group_banner)
    Group groupBanner;
    @BindView(R.id.rv_live_category)
    RecyclerView rvListCategory;
    @BindView(R.id.rv_live_list)
    XRecyclerView rvLiveList;
    @BindView(R.id.et_live_search)
    EditText etSearch;

    /**
     * Last page loaded; a non-append response resets it to 1 and an appended page increments it,
     * so a load-more that fails leaves it unchanged.
     */
    private int currentPage = 1;
    /**
     * Sent as rows in every list request; load-more asks for currentPage + 1 at this size.
     */
    private int pageSize = 20;
    /**
     * Category filter last passed to requestLiveList; it starts null and is overwritten when a
     * request is sent, before its response arrives.
     */
    private String liveTypeId;

    /**
     * 一次拖动动画过程中回调值
     */
    private int fakeDragOffset;

    /**
     * 用于轮播图自动轮播的定时器
     */
    private Timer refreshTimer;

    /**
     * 用于轮播图自动轮播的定时器任务
     */
    private TimerTask refreshTask;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_list;
    }

    @Override
    public void initData() {

        // The three requests are asynchronous and independent, so their callbacks may fill the
        // banner, categories and list in any order.
        requestBanners();
        requestLiveTypes();
        requestLiveList(currentPage, pageSize, liveTypeId, false);

    }

    @Override
    public void initViews() {
        // 使etSearch不可编辑
        etSearch.setInputType(InputType.TYPE_NULL);
    }

    @Override
    public void onDestroyView() {
        // The auto-play timer must not outlive the banner it scrolls.
        cancelBannerTimer();
        super.onDestroyView();
    }

    /**
     * 初始化直播列表
     */
    private void initLiveList(final List<LiveInfo> liveList) {
        // A null list leaves the current adapter in place, but an empty list still replaces it and
        // clears the rows.
        if (liveList == null) {
            return;
        }

        Log.d("LiveListFragment", "initLiveList: ");

        // Every non-append response makes a new adapter and sets the layout manager and loading
        // listener again, so a refresh or category change drops any pages appended earlier.
        BaseRecyclerAdapter liveListAdapter = new LiveListAdapter(liveList);
        liveListAdapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<LiveInfo>() {
            @Override
            public void onItemClick(View view, LiveInfo liveInfo, int i) {
                openLiveRoom(liveInfo.getId());
            }

            @Override
            public boolean onItemLongClick(View view, LiveInfo liveInfo, int i) {
                return false;
            }
        });
        rvLiveList.setAdapter(liveListAdapter);
        // 纵向列表布局
        rvLiveList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // 下拉刷新及加载回调
        rvLiveList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh reloads banners and categories too, then asks for page 1 of the
                // category held in liveTypeId.
                requestBanners();
                requestLiveTypes();
                requestLiveList(1, pageSize, liveTypeId, false);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one loaded; currentPage advances only in the
                // response handler, after the rows arrive.
                requestLiveList(currentPage + 1, pageSize, liveTypeId, true);
            }
        });
    }

    /**
     * 在LiveList中追加直播列表
     */
    private void appendLiveList(final List<LiveInfo> liveList) {
        // Appends only when the list already has a LiveListAdapter, so rows that arrive before the
        // first list load are dropped.
        if (liveList == null) {
            return;
        }

        Log.d("LiveListFragment", "addLiveList: ");

        if (rvLiveList.getAdapter() instanceof LiveListAdapter) {
            ((LiveListAdapter) rvLiveList.getAdapter()).addItems(liveList);
        }

    }

    /**
     * 展示轮播图
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showBanner(final List<LiveInfo> liveList) {

        // An empty or missing banner list hides the whole banner group, pager and dots together.
        if (liveList == null || liveList.size() == 0) {
            groupBanner.setVisibility(View.GONE);
            return;
        }
        groupBanner.setVisibility(View.VISIBLE);

        // On later refreshes the existing adapter just takes the new data; the touch listener,
        // page callback, transformer and timer below are set up only when the adapter is first
        // built.
        if (vpBanner.getAdapter() != null) {
            ((LiveBannerAdapter) vpBanner.getAdapter()).setData(liveList);
            return;
        }
        final LiveBannerAdapter adapter = new LiveBannerAdapter(activity, liveList, this::loadBannerCover);
        adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<LiveInfo>() {
            @Override
            public void onItemClick(View view, LiveInfo liveInfo, int i) {
                openLiveRoom(liveInfo.getId());
            }

            @Override
            public boolean onItemLongClick(View view, LiveInfo liveInfo, int i) {
                return false;
            }
        });
        vpBanner.setAdapter(adapter);
        // Returns false so ViewPager2 still gets the touch and can scroll; the listener only
        // pauses auto-play while a finger is down and restarts it on ACTION_UP.
        vpBanner.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // 触碰到轮播图时取消自动轮播
                    cancelBannerTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    // 手指抬起后重新开启自动轮播
                    startBannerTimer();
                    break;
            }
            return false;
        });

        // Only onPageSelected does work here: it keeps the dots in step with the shown page,
        // including pages reached by auto-play.
        vpBanner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // 设置当前指示器
                updateIndicatorSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
        vpBanner.setPageTransformer(new BannerPageTransformer());
        // 将viewPager2定位到中间
        animateBannerTo(vpBanner, adapter.getItemCount() / 2, 1000);
        // Auto-play's first step comes after the 3-second delay set in startBannerTimer.
        startBannerTimer();
    }

    /**
     * 显示轮播图指示器
     *
     * @param size 轮播图列表
     */
    private void showIndicators(final List<LiveInfo> size) {
        // Removes old dots first so a refresh does not add a second set; a null list leaves the
        // row empty.
        llIndicators.removeAllViews();
        if (size == null) {
            return;
        }
        // One 6 dp dot per banner item, with a 10 dp left margin and a 6 dp bottom margin; the
        // selector drawable shows the selected state that updateIndicatorSelection switches.
        for (int i = 0; i < size.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(activity, 6.0F),
                    DensityUtils.dpToPx(activity, 6.0F));
            params.leftMargin = DensityUtils.dpToPx(activity, 10.0F);
            params.bottomMargin = DensityUtils.dpToPx(activity, 6.0F);

            View indicator = new View(activity);
            indicator.setBackgroundResource(R.drawable.selector_indicator_dot);
            indicator.setLayoutParams(params);
            llIndicators.addView(indicator);
        }
    }

    /**
     * 显示类型标签
     *
     * @param liveTypeList 所有类型列表
     */
    private void showCategories(final List<LiveTypeModel> liveTypeList) {
        // The adapter, item animator setting, layout manager and click listener are all set up
        // again on every category response.
        final LiveTypeAdapter adapter = new LiveTypeAdapter(liveTypeList);
        rvListCategory.setAdapter(adapter);
        if (rvListCategory.getItemAnimator() != null) {
            // 状态改变后不需要改变动画
            ((SimpleItemAnimator) rvListCategory.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The super call starts the default scroll, and startSmoothScroll below stops that running
        // scroller and starts the slower one in its place.
        rvListCategory.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                super.smoothScrollToPosition(recyclerView, state, position);
                // 设置滚动到可见条目以外的item时的速度
                final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    //返回：滑过1px时经历的时间(ms)。
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns 150 / densityDpi ms per pixel: at 480 dpi that is about 0.31 ms,
                        // so a 1000 px scroll takes about 310 ms.
                        return (float) 150 / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        });
        adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<LiveTypeModel>() {
            @Override
            public void onItemClick(View itemView, LiveTypeModel item, int position) {
                // Marks the item, scrolls the strip toward it and reloads page 1 for its id, which
                // requestLiveList then stores as liveTypeId.
                adapter.selectPosition(position);
                scrollCategoryTo(position);
                requestLiveList(1, pageSize, item.getId(), false);
            }

            @Override
            public boolean onItemLongClick(View itemView, LiveTypeModel item, int position) {
                return false;
            }
        });
        // 比较已选定的类型与列表中各项，并显示选定
        adapter.selectPosition(indexOfLiveType(liveTypeList));
    }

    /**
     * Returns the first position whose id equals liveTypeId (TextUtils.equals counts two nulls as
     * equal), or 0 when nothing matches, so the entry that requestLiveTypes puts at index 0 is the
     * fallback.
     */
    private int indexOfLiveType(final List<LiveTypeModel> categoryList) {
        int index = 0;
        for (int i = 0; i < categoryList.size(); i++) {
            if (TextUtils.equals(categoryList.get(i).getId(), liveTypeId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Moves one page past the current item over one second; updateIndicatorSelection maps any page
     * index back to a dot with a modulo.
     */
    private void scrollBannerNext() {

        // 轮播图到下一页
        final int currentPager = vpBanner.getCurrentItem();
        animateBannerTo(vpBanner, currentPager + 1, 1000);
    }

    private void startBannerTimer() {

        // Cancels first so repeated starts, such as one per ACTION_UP, never leave two timers
        // running; a cancelled Timer takes no new tasks, so a new one is made each time.
        cancelBannerTimer();

        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own background thread, so the page change is
                // posted to the UI thread.
                activity.runOnUiThread(() -> {
                    scrollBannerNext();
                });
            }
        };
        // The first advance comes 3 s after the start, then one every 4 s.
        refreshTimer.schedule(refreshTask, 3000, 4000);
    }

    private void cancelBannerTimer() {

        // Does nothing when no timer is scheduled, so it can run on every touch event.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * The animated value is the total distance so far, and fakeDragOffset holds the previous
     * value, so each frame drags only the change: values 0, 300, 700 drag by 0, -300 and -400 px.
     */
    private void onFakeDragUpdate(final ViewPager2 viewPager, final ValueAnimator animation) {
        int dragValue = (int) animation.getAnimatedValue();
        int dragPosition = dragValue - fakeDragOffset;
        // fakeDragBy()系统是通过拖动距离来实现起效的，所以这里取负值
        viewPager.fakeDragBy(-dragPosition);
        fakeDragOffset = dragValue;
    }

    /**
     * 轮播到指定位置后初始化，or 滑动到指定位置
     *
     * @param target       目标位置
     * @param milliseconds 滑动时间
     */
    public void animateBannerTo(final ViewPager2 pager, final int target, final long milliseconds) {

        // Reset so the first frame's step is measured from zero, not from the end of an earlier
        // animation.
        fakeDragOffset = 0;

        int currentItem = pager.getCurrentItem();

        // Distance is the page gap times the pager width: from item 3 to item 4 on a 1080 px pager
        // it animates 0 to 1080, and a target before the current item gives a negative range.
        ValueAnimator animator = ValueAnimator.ofInt(0, (target - currentItem) * pager.getWidth());
        animator.addUpdateListener(valueAnimator -> onFakeDragUpdate(pager, valueAnimator));

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The fake drag begins before the first update frame and ends after the last, so
                // every fakeDragBy call falls inside it and ViewPager2 then settles on a page.
                pager.beginFakeDrag();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                pager.endFakeDrag();
            }

            // Left empty because ValueAnimator.cancel() also calls onAnimationEnd, so endFakeDrag
            // still runs.
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Eases in and out, so the page starts and stops slowly within the given duration.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(milliseconds);
        animator.start();
    }

    /**
     * 滚动分类到指定位置
     */
    private void scrollCategoryTo(int currentPosition) {

        // The steps below reduce to finalPos = currentPosition + visibleItemCount - 3, aiming to
        // leave the selected item about third from the start; for example, with 5 visible, last
        // visible 6 and 7 selected: startPos 2, location 5, scrollCount 3, finalPos 9.
        LogUtils.logDebug("LiveListFragment", "select: " + currentPosition);

        // 获取当前可见的item个数
        int visibleItemCount = rvListCategory.getChildCount();
        // 获取最后一个可见的 View.的位置
        int lastVisiblePosition = ((LinearLayoutManager) rvListCategory.getLayoutManager()).findLastVisibleItemPosition();
        // 用last＋1－当前可见的item个数，得出当前的position
        int startPos = lastVisiblePosition + 1 - visibleItemCount;
        // 算出指定的item相对当前position的差值
        int location = currentPosition - startPos;
        // 需要滚动的item个数
        int scrollCount = location - 2;
        // 计算需要滑动到的目标position
        int finalPos = lastVisiblePosition + scrollCount;
        // 判断是否溢出。小于0则变为0；大于 总item数 则变为最后一项
        if (finalPos < 0) {
            // With 2 or fewer visible items and a low selection the formula can go below zero; for
            // example, selecting 0 with 2 visible gives -1, which becomes 0.
            finalPos = 0;
        } else if (rvListCategory.getAdapter() != null) {
            // Clamped to the last index: with 8 categories, a finalPos of 9 scrolls to 7.
            if (finalPos >= rvListCategory.getAdapter().getItemCount() - 1) {
                finalPos = rvListCategory.getAdapter().getItemCount() - 1;
            }
        }
        // 执行滚动
        rvListCategory.smoothScrollToPosition(finalPos);

        // Locale.CHINESE only affects number formatting in this debug message.
        LogUtils.logDebug("LiveListFragment", String.format(Locale.CHINESE,
                "当前可见item数量：%d, 选中item的实际位置：%d，需要滚动item个数：%d",
                visibleItemCount, location, scrollCount
        ));
    }

    /**
     * 加载封面
     */
    private void loadBannerCover(LiveInfo liveInfo, int position, ImageView imageView) {
        // Center-crops first, then rounds the corners with a 25 px radius; the same default image
        // shows while loading and when loading fails.
        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(25)))
                .placeholder(R.mipmap.default_live_video_bg)
                .error(R.mipmap.default_live_video_bg);
        // Glide will not start a load for a destroyed activity, so the cover is skipped once the
        // host is finishing or gone.
        if (!isActivityGone(activity)) {
            Glide.with(activity)
                    .applyDefaultRequestOptions(options)
                    .load(liveInfo.getCoverUrl())
                    .into(imageView);
        }
    }

    /**
     * Also returns true for a null activity, so callers need no separate null check.
     */
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 从服务器获取直播类型
     */
    private void requestLiveTypes() {
        // Sends the token from Config as the Authorization header; a failure is ignored and leaves
        // the strip as it was.
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getAllLiveType")
                .addHeader("Authorization", Config.getVmsToken())
                .async(true)
                .responseType(new TypeToken<Result<List<LiveTypeModel>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<LiveTypeModel>>>() {

                    @Override
                    public void onFailure(int code, String error) {
                        // 获取直播类型失败
                    }

                    @Override
                    public void onSuccess(Result<List<LiveTypeModel>> model) {
                        // Only code 0 is handled; an entry with just a name set is inserted at
                        // index 0 before the strip is shown.
                        if (model.getCode() == 0) {
                            List<LiveTypeModel> list = model.getData();
                            LiveTypeModel liveTypeModel = new LiveTypeModel();
                            liveTypeModel.setName("全部");
                            list.add(0, liveTypeModel);
                            // 显示标签，初始化adapter中的选择位置
                            showCategories(model.getData());
                        }
                    }
                });
    }

    /**
     * 从服务器获取轮播图列表
     */
    private void requestBanners() {
        // Banners and dots are built from the same list, so the dot count equals the banner data
        // size that updateIndicatorSelection uses as its modulus; a failure leaves the current
        // banner as it was.
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getBannerLiveList")
                .addHeader("Authorization", Config.getVmsToken())
                .async(true)
                .responseType(new TypeToken<Result<List<LiveInfo>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<LiveInfo>>>() {

                    @Override
                    public void onFailure(int code, String error) {
                        // 获取轮播图失败
                    }

                    @Override
                    public void onSuccess(Result<List<LiveInfo>> model) {
                        if (model.getCode() == 0) {
                            // 展示轮播图
                            showBanner(model.getData());
                            // 初始化轮播图指示器数量
                            showIndicators(model.getData());
                        }
                    }

                });
    }

    /**
     * 从服务器获取直播列表
     */
    private void requestLiveList(int page, int pageSize, final String fkLiveType, final boolean loadMore) {
        // Stored before the request is sent, so the filter is kept even if the call fails, and
        // later refreshes and load-mores reuse it.
        liveTypeId = fkLiveType;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("rows", pageSize);
            jsonObject.put("status", -1);
            // org.json's put removes the key for a null value, so a null category sends no
            // fkLiveType field at all.
            jsonObject.put("fkLiveType", fkLiveType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveList")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(jsonObject.toString())
                .async(true)
                .build()
                .enqueue(new StringListener() {

                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The rows are expected at data.data; a non-zero code or a missing
                            // level counts as no result.
                            if (jsonObject.optInt("code") == 0 && jsonObject.optJSONObject("data") != null
                                    && jsonObject.optJSONObject("data").optJSONArray("data") != null) {
                                JSONArray dataArr = jsonObject.optJSONObject("data").optJSONArray("data");
                                Type type = new TypeToken<List<LiveInfo>>() {
                                }.getType();
                                // The page counter changes only here, after rows arrive: load-more
                                // raises it by one and any other load resets it to 1.
                                if (loadMore) {
                                    currentPage++;
                                    appendLiveList(JsonUtils.fromJson(dataArr.toString(), type));
                                } else {
                                    currentPage = 1;
                                    initLiveList(JsonUtils.fromJson(dataArr.toString(), type));
                                }
                            } else if (!loadMore) {
                                // An empty first-page result replaces the list with an empty
                                // adapter, while a load-more with no rows leaves the shown rows
                                // alone.
                                initLiveList(new ArrayList<>());
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // 获取直播列表失败
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // 完成刷新
                        rvLiveList.refreshComplete();
                        // Clears the load-more state as well as the refresh state, because this
                        // one handler serves both kinds of request.
                        rvLiveList.loadMoreComplete();
                    }
                });
    }


    /**
     * Opens the live room, passing the id under the extra key ulink_confid.
     */
    private void openLiveRoom(String liveRoomConferenceID) {
        Intent intent = new Intent(activity, LivingAcitivity.class);
        intent.putExtra("ulink_confid", liveRoomConferenceID);
        startActivity(intent);
    }

    @OnFocusChange(R.id.et_live_search)
    public void searchSelected(EditText editText, boolean hasFocus) {
        // The box takes no typing because initViews sets TYPE_NULL; gaining focus only clears the
        // focus again and opens the search screen, so the next tap can fire this again.
        if (hasFocus) {
            editText.clearFocus();
            startActivity(new Intent(activity, SearchLiveActivity.class));
        }
    }

    /**
     * 当轮播图切换页面时，更新指示器状态
     */
    private void updateIndicatorSelection(int position) {
        // 获取轮播图原始数据量
        int dataCount = llIndicators.getChildCount();
        // With no dots yet, such as before the banner data loads, there is nothing to select, and
        // this also avoids a modulo by zero.
        if (dataCount == 0) {
            return;
        }
        // 对数据量取模，得到当前position对应指示器，选中该指示器
        int curIndex = position % dataCount;
        // Example: with 3 dots, page 7 selects dot 1; after each call exactly one dot is selected.
        for (int i = 0; i < dataCount; i++) {
            if (i == curIndex) {
                llIndicators.getChildAt(i).setSelected(true);
            } else {
                llIndicators.getChildAt(i).setSelected(false);
            }
        }
    }
}
