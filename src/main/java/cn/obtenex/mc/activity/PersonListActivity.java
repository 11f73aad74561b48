/*
 * Lists one speaker's videos page by page from Api.getVedioBySpeaker in a SingleLayoutListView
 * that supports pull-to-refresh and automatic load-more. getIntent(context, name) builds the
 * launch intent. initView reads the name, wires the list listeners and an empty-state image, and
 * calls loadData to create the shared videos list and its adapter. A refresh resets currentPage to
 * 1; each successful response replaces the list when currentPage is 1 and appends to it otherwise,
 * then sets currentPage from the server's page number. Tapping a row opens VideoInfoActivity with
 * that video's id.
 */
package cn.obtenex.mc.activity;

import android.content.Context;
import android.content.Intent;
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
import cn.obtenex.mc.util.UmengWrapper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class PersonListActivity extends BaseActivity implements SingleLayoutListView.OnRefreshListener,
		SingleLayoutListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.list_person)
	SingleLayoutListView mPersonLv;
	private VideoAdapter adapter;
	/**
	 * Next page to request. It is reset to 1 by refresh and otherwise rewritten from each
	 * response, not counted up locally.
	 */
	private int currentPage = 1;
	private ImageView mEmptyPersonIv;
	/**
	 * False until the first load-more. Only that first request passes a non-empty progress tip to
	 * HttpResult; later ones pass an empty tip.
	 */
	private boolean isLoad = false;
	/**
	 * Backing list for the adapter. getData fills it and onItemClick indexes into it, so it must
	 * stay the same object the adapter was given.
	 */
	private List<VideoInfo> videos;
	private String name;

	/**
	 * Puts the speaker name under the extra key "name", which initView reads back for the title
	 * and every request.
	 */
	public static Intent getIntent(Context context, String name) {
		Intent intent = new Intent(context, PersonListActivity.class);
		intent.putExtra("name", name);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.person_list, menu);
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_person_list;
	}

	@Override
	protected void initView() {
		name = getIntent().getStringExtra("name");
		setTitle(name);
		setLeftMenu(R.drawable.ic_back);

		mPersonLv.setCanLoadMore(true);
		mPersonLv.setCanRefresh(true);
		mPersonLv.setAutoLoadMore(true);
		mPersonLv.setOnLoadListener(this);
		mPersonLv.setOnRefreshListener(this);

		// Inflated with no parent and then added to the list's parent at full size, so it has a
		// place in the layout before it becomes the list's empty view.
		mEmptyPersonIv = (ImageView) LayoutInflater.from(this).inflate(R.layout.bg_empty_view, null);
		mEmptyPersonIv.setImageResource(R.drawable.ic_data_empty);
		mEmptyPersonIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup) mPersonLv.getParent()).addView(mEmptyPersonIv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPersonLv.setEmptyView(mEmptyPersonIv);
		loadData();
	}

	@Override
	protected void onViewClick(int viewId) {
	}

	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Each call creates a fresh list and adapter and rebinds them. In this class only initView
		// calls it.
		videos = new ArrayList<VideoInfo>();
		adapter = new VideoAdapter(this, videos, true);
		mPersonLv.setAdapter(adapter);
		mPersonLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one, so position 1 maps to videos[0].
		UmengWrapper.onEvent(this, "lecture", videos.get(position - 1).getTitle());
		Bundle extras = new Bundle();
		extras.putString("videoId", videos.get(position - 1).getId());

		showActivity(this, VideoInfoActivity.class, extras);
	}

	@Override
	public void onLoadMore(SingleLayoutListView pullToRefreshLayout, boolean isInit) {
		if (isLoad) {
			// Requests the page in currentPage with no tip after the first load-more.
			getData(currentPage, false, "");
		} else {
			getData(currentPage, false, "加载中");
			isLoad = true;
		}
	}

	@Override
	public void onUpSlideLoadMore() {
	}

	@Override
	public void onRefresh(SingleLayoutListView pullToRefreshLayout) {
		// The reset makes the success handler clear the list before adding page 1.
		currentPage = 1;
		getData(currentPage, true, "refresh");
	}

	private void getData(final int page, final boolean isRefresh, String tip) {
		Api.getVedioBySpeaker(name, page + "", PersonListActivity.this, new HttpResult(PersonListActivity.this, tip) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// Tests the field rather than the page argument. A refresh or the first load, both
				// with page 1, replaces the list instead of appending to it.
				if (currentPage == 1) {
					videos.clear();
				}

				Gson gson = new Gson();
				try {
					VideoMsg videoMsg = gson.fromJson(response.toString(), VideoMsg.class);
					// Example: a response reporting page 2 sets currentPage to 3, so the next
					// load-more asks for page 3.
					currentPage = videoMsg.getPage() + 1;
					List<VideoInfo> videoList = videoMsg.getData();
					for (VideoInfo mVideo : videoList) {
						PersonListActivity.this.videos.add(mVideo);
					}
					adapter.notifyDataSetChanged();
					// Ends whichever indicator started the request: refresh for pull-down and
					// load-more otherwise.
					if (isRefresh) {
						mPersonLv.onRefreshComplete();
					} else {
						mPersonLv.onLoadMoreComplete();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// A parsing failure is passed to onFailure with code -1 and the raw response
					// text.
					onFailure(e, -1, response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e, -1, response.toString());
				}
			}

			@Override
			public void onError(int errCode) {
				super.onError(errCode);
				// Redraws the list and ends the load-more indicator.
				adapter.notifyDataSetChanged();
				mPersonLv.onLoadMoreComplete();
			}

		});
	}
}
