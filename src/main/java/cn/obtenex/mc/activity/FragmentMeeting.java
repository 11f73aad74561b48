/*
 * Shows a paged list of meetings fetched from the server, with pull-to-refresh and automatic
 * load-more on the same list view. Refresh and load-more both go through getData, and they share
 * currentPage with it. A refresh resets currentPage to 1, and each successful response sets it to
 * the page after the one the server returned, so the next load-more asks for that page. Tapping a
 * row opens either the meeting's detail screen or its video list, depending on the meeting's start
 * status.
 */
package cn.obtenex.mc.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.obtenex.mc.BaseFragment;
import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.MeetAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.MeetingMsg;
import cn.obtenex.mc.db.model.MeetingInfo;
import cn.obtenex.mc.pullrefresh.SingleLayoutListView;
import cn.obtenex.mc.util.UmengWrapper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentMeeting extends BaseFragment implements
		AdapterView.OnItemClickListener, SingleLayoutListView.OnLoadMoreListener,
		SingleLayoutListView.OnRefreshListener {

	/**
	 * Next page to request; while it is 1, the next successful response replaces the list instead
	 * of extending it.
	 */
	private int currentPage = 1;
	private MeetAdapter adapter;
	private List<MeetingInfo> meetingList;
	private SingleLayoutListView mMeetingLv;
	private ImageView mEmptyMeetingIv;
	
	/**
	 * False until the first load-more, which is the only one that passes a loading message to the
	 * request.
	 */
	private boolean isLoad = false;

	@Override
	protected int getFragmentId() {
		return R.layout.ui_meet;
	}

	@Override
	protected void fragmentInit() {
		// Resetting here makes each init start again from page 1 with the first-load message.
		isLoad = false;
		currentPage = 1;
		setTitle(getString(R.string.title_fragment_meeting));
		mMeetingLv = (SingleLayoutListView) mView.findViewById(R.id.list_meetting);
		// The empty-state image is inflated without a parent, then added to the list's own parent
		// at full size so setEmptyView can show it while the adapter holds no meetings.
		mEmptyMeetingIv = (ImageView)LayoutInflater.from(getActivity()).inflate(R.layout.bg_empty_view, null);
		mEmptyMeetingIv.setImageResource(R.drawable.ic_data_empty);
		mEmptyMeetingIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup)mMeetingLv.getParent()).addView(mEmptyMeetingIv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mMeetingLv.setEmptyView(mEmptyMeetingIv);
		mMeetingLv.setCanLoadMore(true);
		mMeetingLv.setCanRefresh(true);
		mMeetingLv.setAutoLoadMore(true);
		mMeetingLv.setOnLoadListener(this);
		mMeetingLv.setOnRefreshListener(this);
		mMeetingLv.setOnItemClickListener(this);
		// The adapter wraps this same list object, so later clear and add calls on meetingList,
		// followed by notifyDataSetChanged, are what update the rows.
		meetingList = new ArrayList<MeetingInfo>();
		adapter = new MeetAdapter(getActivity(), meetingList);
		mMeetingLv.setAdapter(adapter);
	}

	@Override
	protected void onTitleClick(View v) {

	}

	@Override
	protected void onViewClick(int viewId) {

	}

	@Override
	public void onRefresh(SingleLayoutListView pullToRefreshLayout) {
		currentPage = 1;
		getData(currentPage, true, "refresh");
	}

	@Override
	public void onLoadMore(SingleLayoutListView pullToRefreshLayout, boolean isInit) {
		if(isLoad){
			getData(currentPage, false, "");
		}else{
			// Only the first load-more sends this message; the flag set below makes every later
			// one pass an empty message.
			getData(currentPage, false, "加载中");
			isLoad = true;
		}
	}

	@Override
	public void onUpSlideLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of list indexes here: position 1 reads meetingList index 0.
		MeetingInfo mtInfo = meetingList.get(position - 1);
		// is_start is a numeric string, and a value that does not parse throws
		// NumberFormatException. Statuses 0 and 1 open the detail screen with the id and the raw
		// status string, 2 opens the meeting's video list, and any other value does nothing.
		int status = Integer.parseInt(mtInfo.getIs_start());
		switch (status) {
		case 0:
		case 1:
			UmengWrapper.onEvent(getActivity(), "meeting", mtInfo.getTitle());
			Intent intent = new Intent();
			intent.setClass(getActivity(), MeetingDetailActivity.class);
			intent.putExtra("mid", mtInfo.getId());
			intent.putExtra("status", mtInfo.getIs_start());
			getActivity().startActivity(intent);			
			break;
		case 2:
			startActivity(VideoListByMeetingActivity.getIntent(getActivity(), mtInfo.getId(), mtInfo.getTitle()));			
			break;

		default:
			break;
		}

	}

	private void getData(final int page, final boolean isRefresh, String dialogMsg) {
		Api.getMeetingList(String.valueOf(page), getActivity(),
				new HttpResult(getActivity(), dialogMsg) {

					@Override
					public void onSuccess(JSONObject response) {
						Gson gson = new Gson();
						// Checks the shared field rather than the page argument, so a refresh
						// (which set it to 1) clears the old rows before the new ones are
						// appended.
						if(currentPage == 1){
							meetingList.clear();
						}
						try {
							MeetingMsg meetMsg = gson.fromJson(response.toString(),
									MeetingMsg.class);
							// Example: if the server reports page 3, the next load-more requests
							// page 4.
							currentPage = meetMsg.getPage() + 1;
							List<MeetingInfo> meetList = meetMsg.getData();
							for (MeetingInfo mMeet : meetList) {
								meetingList.add(mMeet);
							}
							adapter.notifyDataSetChanged();
							// Only the gesture that started this request is told it has finished.
							if(isRefresh){
								mMeetingLv.onRefreshComplete();
							}else{
								mMeetingLv.onLoadMoreComplete();
							}
						} catch (Exception e) {
							// A parse failure, including a response whose data list is null, goes
							// to onFailure with code -1 and the raw JSON; super.onSuccess still
							// runs afterwards.
							onFailure(e, -1, response.toString());
						}
						super.onSuccess(response);
					}

					@Override
					public void onError(int errCode) {
						super.onError(errCode);
						adapter.notifyDataSetChanged();
						mMeetingLv.onLoadMoreComplete();
					}

				});
	}
}
