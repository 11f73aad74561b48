/*
 * Shows a paged, auto-loading list of videos, filtered by a category and sorted by one of two
 * tabs, "new" or "hot". The category id and name, the tab choice (isHot) and the next page
 * (currentPage) are fields shared by the tab clicks, the category dialog opened from the title,
 * and load-more, and all three feed getVideoHttpData. Switching tab or category resets currentPage
 * to 1 so that the next response replaces the list, and each response then sets it to the page
 * after the one returned. Tapping a row opens that video's details, and the right menu opens
 * search.
 */
package cn.obtenex.mc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.obtenex.mc.BaseFragment;
import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.VideoAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.VideoMsg;
import cn.obtenex.mc.db.model.VideoInfo;
import cn.obtenex.mc.pullrefresh.SingleLayoutListView;
import cn.obtenex.mc.util.CateGoryDialog;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.UmengWrapper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentVideo extends BaseFragment implements AdapterView.OnItemClickListener,
        SingleLayoutListView.OnLoadMoreListener {

    private SingleLayoutListView mListView;

    /**
     * Category name shown as the title; when it is null or empty at init, it becomes the "all"
     * string.
     */
    private String cateName;

    private int currentPage = 1;

    private List<VideoInfo> videos;
    private VideoAdapter adapter;

    private RadioButton tab1;
    private RadioButton tab2;
    private ImageView ivCursor;

    private CateGoryDialog mCateDialog;

    /**
     * Status values sent to the server for the first and second tab.
     */
    private String NEW = "new";
    private String HOT = "hot";
    /**
     * True while the hot tab is selected; load-more and category changes read it to keep
     * requesting the same sort.
     */
    private boolean isHot = false;

    private ImageView mEmptyVideoIv;
    /**
     * False until the first load-more, which is the only one that passes the loading message.
     */
    private boolean isLoad = false;

    @Override
    protected int getFragmentId() {
        return R.layout.ui_video;
    }

    @Override
    protected void fragmentInit() {
        isLoad = false;
        currentPage = 1;
        // A name kept from an earlier category choice survives re-init; only null or empty falls
        // back.
        if (cateName == null || "".equals(cateName)) {
            cateName = getString(R.string.all);
        }
        setTitle(cateName, R.drawable.ic_video_cate);
        setRightMenu(R.drawable.ic_search);
        mListView = (SingleLayoutListView) mView.findViewById(R.id.list_video);
        tab1 = (RadioButton) mView.findViewById(R.id.rb_tab_1);
        tab2 = (RadioButton) mView.findViewById(R.id.rb_tab_2);
        ivCursor = (ImageView) mView.findViewById(R.id.iv_cursor);
        // The empty-state image is added to the list's parent at full size so setEmptyView can
        // show it while no videos are loaded.
        mEmptyVideoIv = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.bg_empty_view, null);
        mEmptyVideoIv.setImageResource(R.drawable.ic_data_empty);
        mEmptyVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup)mListView.getParent()).addView(mEmptyVideoIv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setEmptyView(mEmptyVideoIv);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
        mListView.setOnLoadListener(this);
        videos = new ArrayList<VideoInfo>();
        mListView.setOnItemClickListener(this);
        adapter = new VideoAdapter(getActivity(), videos, false);
        mListView.setAdapter(adapter);
    }

	@Override
	protected void onTitleClick(View v) {
		setTitle(cateName, R.drawable.ic_video_cate);
		showCategoryTypeDialog();
	}
	
	@Override
	protected void onClickRightMenu() {
		getActivity().startActivity(new Intent(getActivity(), SearchVideoActivity.class));
	}
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rb_tab_1:
				currentPage = 1;
				// Example: with a cursor width of 200, the first tab slides the cursor from 100 to
				// 0, and the second tab slides it from 0 to 150.
				setAnimation(ivCursor, ivCursor.getWidth() / 2, 0);
				getVideoHttpData(NEW, currentPage, getString(R.string.http_dialog_mag_loading));
				// isHot is updated after the request goes out; the response handler never reads
				// it, so this order does not affect the request.
				isHot = false;
				break;
			case R.id.rb_tab_2:
				currentPage = 1;
				setAnimation(ivCursor, 0, (ivCursor.getWidth() / 2 + 50));
				getVideoHttpData(HOT, currentPage, getString(R.string.http_dialog_mag_loading));
				isHot = true;
				break;
		}
	}
    
    /**
     * Builds a horizontal-only translation from fromX to toX lasting 300 ms; fill-after keeps the
     * view at toX once the animation ends.
     */
    private void setAnimation(View v, int fromX, int toX){
		//利用平移动画实现移动效果，参数指定了起止的横向位置
		Animation animation = new TranslateAnimation(fromX, toX, 0.0F, 0.0F);
		//动画结束后保持状态
		animation.setFillAfter(true);
		//设置动画持续的时间
		animation.setDuration(300);
		//关键，组件开始动画
		v.setAnimation(animation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions run one ahead of list indexes: position 1 reads videos index 0.
        UmengWrapper.onEvent(getActivity(), "lecture", videos.get(position - 1).getTitle());
        Bundle extras = new Bundle();
        extras.putString("videoId", videos.get(position - 1).getId());
        showActivity(getActivity(), VideoInfoActivity.class, extras);
    }

    private void getVideoHttpData(String status, int page, String dialogMsg) {
    	Mylog.d("============获取数据第一个");
    	
        // cateId is "0" until a category is chosen in the dialog.
        Api.getVideoList(cateId, status, String.valueOf(page), getActivity(), new HttpResult(
                getActivity(), dialogMsg) {

            @Override
            public void onSuccess(JSONObject response) {
                // Unlike the meeting list, super.onSuccess runs here before the response is
                // parsed.
                super.onSuccess(response);
                // A tab switch, category change or first load has set currentPage to 1, so the old
                // rows are cleared before new ones are appended.
                if(currentPage == 1){
                	videos.clear();
                }
                Gson gson = new Gson();
                try {
                    VideoMsg videoMsg = gson.fromJson(response.toString(), VideoMsg.class);
                    // Example: if the server reports page 2, the next load-more requests page 3.
                    currentPage = videoMsg.getPage() + 1;
                    List<VideoInfo> videoList = videoMsg.getData();
                    for (VideoInfo mVideo : videoList) {
                        videos.add(mVideo);
                    }
                    adapter.notifyDataSetChanged();
                    // Load-more completion is signalled on both success and error, so the list can
                    // load again.
                    mListView.onLoadMoreComplete();
                } catch (Exception e) {
                    // A parse failure, including a null data list, goes to onFailure with code -1
                    // and the raw JSON.
                    onFailure(e, -1, response.toString());
                }
            }

            @Override
            public void onError(int errCode) {
                super.onError(errCode);
                adapter.notifyDataSetChanged();
                mListView.onLoadMoreComplete();
            }

        });
    }

    @Override
    public void onLoadMore(SingleLayoutListView pullToRefreshLayout, boolean isInit) {
        // The status comes from isHot, so load-more continues the currently selected tab's sort.
        if(isLoad){
			if (isHot) {
				getVideoHttpData(HOT, currentPage, "");
			} else {
				getVideoHttpData(NEW, currentPage, "");
			}
		}else{
			if (isHot) {
				getVideoHttpData(HOT, currentPage, getString(R.string.http_dialog_mag_loading));
			} else {
				getVideoHttpData(NEW, currentPage, getString(R.string.http_dialog_mag_loading));
			}
			isLoad = true;
		}
    }

    @Override
    public void onUpSlideLoadMore() {

    }

    /**
     * Category id sent with every list request.
     */
    private String cateId = "0";

    private void showCategoryTypeDialog() {
        mCateDialog = new CateGoryDialog(getActivity(), R.style.DialogSlideAnim);
        mCateDialog.setOnCateGoryChoose(new CateGoryDialog.OnCateGoryChoose() {

            @Override
            public void onToExcuteCategory(String cateIds, String cateNames) {
                // Keeps the current tab's sort, restarts at page 1, shows the new name as the
                // title and refetches.
                cateId = cateIds;
                cateName = cateNames;
                String status = isHot ? HOT : NEW;
                currentPage = 1;
                setTitle(cateName,R.drawable.ic_video_cate);
                getVideoHttpData(status, currentPage,
						getString(R.string.http_dialog_mag_loading));
            }
        });
        mCateDialog.show();

    }

}
