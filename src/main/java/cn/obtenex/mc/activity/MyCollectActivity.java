/*
 * Lists the user's collected videos in a pull-to-refresh list with automatic load-more, and opens
 * the video screen for a tapped item. Each onResume rebuilds the list and adapter, fetches page 1,
 * then sets isLoad so load-more requests are allowed. getData requests one page. On success it
 * clears the list when currentPage is 1, appends that page's videos and sets currentPage to the
 * returned page plus one, the page the next load-more will ask for.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.VideoAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.VideoMsg;
import cn.obtenex.mc.db.model.VideoInfo;
import cn.obtenex.mc.pullrefresh.SingleLayoutListView;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.UmengWrapper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements SingleLayoutListView.OnRefreshListener, SingleLayoutListView.OnLoadMoreListener , AdapterView.OnItemClickListener{

	@ViewInject(id=R.id.list_collecttion)
	SingleLayoutListView mCollectLv;
	private VideoAdapter adapter;
	private List<VideoInfo> videos;
	/**
	 * Next page to request; reset to 1 on refresh and advanced from the server's page number after
	 * each successful response.
	 */
	private int currentPage=1;
	/**
	 * Stays false until the first onResume has run loadData, so a load-more the list fires before
	 * videos and the adapter exist is ignored.
	 */
	private boolean isLoad=false;
	private ImageView mEmptyCollectIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		isLoad=true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_collect, menu);
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_collect;
	}
	
	@Override
	protected void initView() {
		setTitle(getResources().getString(R.string.title_activity_my_collect));
		setLeftMenu(R.drawable.ic_back);
		mCollectLv.setCanLoadMore(true);
		mCollectLv.setCanRefresh(true);
		mCollectLv.setAutoLoadMore(true);
		mCollectLv.setOnLoadListener(this);
		mCollectLv.setOnRefreshListener(this);
		// The empty-state image is added to the list's parent at full size so that setEmptyView
		// can show it whenever the adapter has no rows.
		mEmptyCollectIv=(ImageView) LayoutInflater.from(this).inflate(R.layout.bg_empty_view, null); 
		mEmptyCollectIv.setImageResource(R.drawable.ic_data_empty);
		mEmptyCollectIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup) mCollectLv.getParent()) .addView(mEmptyCollectIv, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		mCollectLv.setEmptyView(mEmptyCollectIv);
	}
	
	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}
	
	@Override
	protected void onClickRightMenu() {
		
	}
	
	@Override
	protected void onViewClick(int viewId) {
		
	}

	@Override
	protected void loadData() {
		// A new list and adapter are created on every call, so returning to this screen drops
		// earlier pages and starts again from page 1.
		videos=new ArrayList<VideoInfo>();
		adapter=new VideoAdapter(this, videos,false);
		mCollectLv.setAdapter(adapter);
		getData(1,true);
		mCollectLv.setOnItemClickListener(MyCollectActivity.this);
	}
	
	@Override
	public void onLoadMore(SingleLayoutListView pullToRefreshLayout,
			boolean isInit) {
		if(isLoad){
			Mylog.d("----------收藏onLoad");
			getData(currentPage,false);
		}
	}

	@Override
	public void onUpSlideLoadMore() {
	}

	@Override
	public void onRefresh(SingleLayoutListView pullToRefreshLayout) {
		currentPage=1;
		getData(currentPage,true);
	}
	
	/**
	 * @param page
	 * @param isRefresh 用来控制加载完成后的动作，是刷新操作还是加载更多操作
	 */
	private void getData(int page,final boolean isRefresh){
		Api.getCollection(page+"", this, new HttpResult(MyCollectActivity.this,"") {
			
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// The check reads currentPage, not the page argument; after a refresh it is 1, so
				// old rows are dropped before the new page is appended.
				if(currentPage==1){
					if(videos!=null){
						videos.clear();
					}
				}
				Gson gson=new Gson();
				try{
					VideoMsg videoMsg=gson.fromJson(response.toString(), VideoMsg.class);
					// For example, a response reporting page 2 sets currentPage to 3 for the next
					// load-more.
					currentPage=videoMsg.getPage()+1;
					List<VideoInfo> videoList=videoMsg.getData();
					for(VideoInfo mVideo:videoList){
						videos.add(mVideo);
					}
					adapter.notifyDataSetChanged();
					if(isRefresh){
						mCollectLv.onRefreshComplete();
					}else{
						mCollectLv.onLoadMoreComplete();
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
					onFailure(e, -1, response.toString());
				}catch(Exception e){
					e.printStackTrace();
					onFailure(e, -1, response.toString());
				}
			 }

			@Override
			public void onError(int errCode) {
				super.onError(errCode);
				adapter.notifyDataSetChanged();
				mCollectLv.onLoadMoreComplete();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is shifted down by one to index videos, so position 1 opens videos.get(0).
		UmengWrapper.onEvent(this, "lecture", videos.get(position-1).getTitle());
		Bundle b=new Bundle();
		b.putString("videoId", videos.get(position-1).getId());
		showActivity(this, VideoInfoActivity.class,b);
	}

}
