/*
 * Searches videos by the entered text and shows the results, page by page, in a pull-to-refresh
 * list; tapping a result opens VideoInfoActivity with that video's id. initView wires the views
 * and listeners, then loadData binds an adapter to the shared videos list, which getData's success
 * callback clears or appends to before notifying the adapter. The right action-bar button starts a
 * search from page 1 when the text passes Textutil.checkNullText and goes back otherwise, while a
 * text watcher switches its label between search and cancel. currentPage holds the next page to
 * request and is updated from each response, and load-more fetches only once a search has been
 * started.
 */
package cn.obtenex.mc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.VideoAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.VideoMsg;
import cn.obtenex.mc.db.model.VideoInfo;
import cn.obtenex.mc.pullrefresh.SingleLayoutListView;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.Textutil;
import cn.obtenex.mc.util.UmengWrapper;
import cn.obtenex.mc.util.ViewInjects;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own refresh, load-more, item-click and click listener.
 */
public class SearchVideoActivity extends Activity implements
		SingleLayoutListView.OnRefreshListener,
		SingleLayoutListView.OnLoadMoreListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private SingleLayoutListView mSearchLv;

	/**
	 * Backing list shared with the adapter: created in loadData and changed only in getData's
	 * success callback, so adapter.notifyDataSetChanged redraws it.
	 */
	private List<VideoInfo> videos;
	private VideoAdapter adapter;
	/**
	 * Next page to request: reset to 1 for a new search or a refresh, and set to the response's
	 * page plus one after each success, so a response for page 2 leaves 3.
	 */
	private int currentPage = 1;
	/**
	 * Query of the last search started from the button; load-more and refresh reuse it, and it is
	 * null until the first such search.
	 */
	private String contentSerch;

	private ImageView mEmptySearchIv;
	private TextView mRightMenuTv;
	private FormEditText mSearchContentTv;
	private TextView mSearchResultTv;
	private ImageView mLeftMenuIv;
	/**
	 * Set true by the first button search and checked in onLoadMore, so auto load-more sends
	 * nothing before a query exists.
	 */
	private boolean isInitData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_video);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_video, menu);
		return true;
	}

	protected void initView() {

		mSearchLv = (SingleLayoutListView) findViewById(R.id.list_search);
		mLeftMenuIv = (ImageView) findViewById(R.id.iv_search_actionbar_left);
		// The placeholder image is inflated without a parent and added to the list's parent at
		// full size; it is then registered as the list's empty view so it shows while the adapter
		// has no rows.
		mEmptySearchIv = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.bg_empty_view, null);
		mEmptySearchIv.setImageResource(R.drawable.bg_empty_search);
		mEmptySearchIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup) mSearchLv.getParent()).addView(mEmptySearchIv,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSearchContentTv = (FormEditText) findViewById(R.id.search_etSearchText);
		mRightMenuTv = (TextView) findViewById(R.id.tv_search_actionbar_right);
		mSearchResultTv = (TextView) findViewById(R.id.tvSearchResult);
		mSearchLv.setCanLoadMore(true);
		mSearchLv.setCanRefresh(true);
		mSearchLv.setAutoLoadMore(true);
		mSearchLv.setOnLoadListener(this);
		mSearchLv.setOnRefreshListener(this);

		mLeftMenuIv.setOnClickListener(this);
		mRightMenuTv.setOnClickListener(this);

		mLeftMenuIv.setVisibility(View.GONE);
		mRightMenuTv.setText(getResources().getString(R.string.edit_cancel));
		mRightMenuTv.setVisibility(View.VISIBLE);
		mSearchLv.setEmptyView(mEmptySearchIv);
		mSearchContentTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text passing the check makes the right button offer search; otherwise it offers
				// cancel and the result label is hidden. The left icon stays hidden in both cases.
				if (Textutil.checkNullText(s.toString())) {
					mLeftMenuIv.setVisibility(View.GONE);
					mRightMenuTv.setText(getResources().getString(
							R.string.btn_search));
					mRightMenuTv.setVisibility(View.VISIBLE);
				} else {
					mLeftMenuIv.setVisibility(View.GONE);
					mRightMenuTv.setText(getResources().getString(
							R.string.edit_cancel));
					mRightMenuTv.setVisibility(View.VISIBLE);
					mSearchResultTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// loadData runs last so that videos and adapter exist before any getData callback uses
		// them.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengWrapper.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_actionbar_left:
			onBackPressed();
			hideKeyboard();
			break;
		case R.id.tv_search_actionbar_right:
			String result = mSearchContentTv.getText().toString();
			if (Textutil.checkNullText(result)) {
				// The left icon is shown and the right button hidden until the text is edited,
				// when the watcher brings the button back.
				mLeftMenuIv.setVisibility(View.VISIBLE);
				mRightMenuTv.setVisibility(View.GONE);
				contentSerch = result;
				isInitData = true;
				UmengWrapper.onEvent(this, "search", contentSerch);
				// a new search starts again from the first page
				currentPage = 1;
				getData(result, currentPage, false);

			}else{
				// Text failing the check makes the button act as cancel.
				onBackPressed();
			}
			hideKeyboard();
			break;
		default:
			break;
		}
	}

	protected void onClickLeftMenu() {
		super.onBackPressed();
	}

	protected void loadData() {

		videos = new ArrayList<VideoInfo>();
		adapter = new VideoAdapter(this, videos, false);
		mSearchLv.setAdapter(adapter);
		mSearchLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is offset by one, so position 1 reads videos index 0.
		UmengWrapper.onEvent(this, "lecture", videos.get(position - 1).getTitle());
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("videoId", videos.get(position - 1).getId());
		intent.putExtras(b);
		intent.setClass(this, VideoInfoActivity.class);
		startActivity(intent);
	}

	@Override
	public void onLoadMore(SingleLayoutListView pullToRefreshLayout,
			boolean isInit) {
		// Skipped until a search has been started, so scrolling the empty screen sends no request.
		if (isInitData) {
			getData(contentSerch, currentPage, false);
		}

	}

	@Override
	public void onUpSlideLoadMore() {

	}

	@Override
	public void onRefresh(SingleLayoutListView pullToRefreshLayout) {
		// A refresh starts again at page 1 with the stored query, and the success handler then
		// clears the list before adding.
		currentPage = 1;
		getData(contentSerch, currentPage, true);
	}

	/**
	 * A request is sent only when searchText passes Textutil.checkNullText; otherwise the search
	 * hint error is shown as a toast. isRefresh picks which list indicator to finish after a
	 * success.
	 */
	private void getData(String searchText, int page, final boolean isRefresh) {
		Mylog.d("===============TestsearchText" + searchText);
		if (Textutil.checkNullText(searchText)) {
			Api.getVideoBySearch(searchText, page + "",
					SearchVideoActivity.this, new HttpResult(
							SearchVideoActivity.this, "") {

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							// Checked before currentPage is advanced below, so only a first-page
							// result replaces the list. Example: a new search requests page 1, the
							// list is cleared and filled, and currentPage becomes 2; the next
							// load-more then appends page 2 and sets 3.
							if (currentPage == 1)
								videos.clear();
							Gson gson = new Gson();
							try {
								VideoMsg videoMsg = gson.fromJson(
										response.toString(), VideoMsg.class);
								currentPage = videoMsg.getPage() + 1;
								List<VideoInfo> videoList = videoMsg.getData();
								for (VideoInfo mVideo : videoList) {
									videos.add(mVideo);
								}
								adapter.notifyDataSetChanged();
								if (isRefresh) {
									mSearchLv.onRefreshComplete();
								} else {
									mSearchLv.onLoadMoreComplete();
								}
								setEmptyIsVisible();
							} catch (NumberFormatException e) {
								e.printStackTrace();
								onFailure(e, -1, response.toString());
							} catch (Exception e) {
								e.printStackTrace();
								onFailure(e, -1, response.toString());
							}

						}

						@Override
						public void onError(int errCode) {
							super.onError(errCode);
							// On error the adapter is notified and the load-more footer is
							// finished, so the list can request again.
							adapter.notifyDataSetChanged();
							mSearchLv.onLoadMoreComplete();
						}

					});
		} else {
			ViewInjects.toastCenter(SearchVideoActivity.this,
					getString(R.string.search_hint_error));
		}

	}

	private void setEmptyIsVisible() {
		// The result label shows only when at least one video is listed.
		if (videos.size() == 0 || videos == null) {

			mSearchResultTv.setVisibility(View.GONE);
		} else {
			mSearchResultTv.setVisibility(View.VISIBLE);
		}

	}

	protected void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the window's soft input mode isn't
			// SOFT_INPUT_STATE_HIDDEN and a view has focus; any exception is printed and
			// swallowed.
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
