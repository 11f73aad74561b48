/*
 * Shows one meeting's details and lets the user open its schedule, read its description or apply
 * to join it. initView reads the meeting id and a status flag from the intent, then loadData
 * fetches the detail JSON, parses it into MeetDetailInfo and fills title, time and cover. Clicks
 * are ignored until that fetch succeeds, because all three actions read mDetailMeet. The join
 * button's look is set by showStatus, first from the server's isApply value and then to 1 after a
 * successful application.
 */
package cn.obtenex.mc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.db.model.MeetDetailInfo;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.Textutil;
import cn.obtenex.mc.util.UmengWrapper;
import cn.obtenex.mc.util.ViewInjects;
import cn.obtenex.mc.util.ViewUtils;

import com.google.gson.Gson;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingDetailActivity extends BaseActivity {

	@ViewInject(id=R.id.ivMeetingCover)
	ImageView mCoverIv;
	@ViewInject(id=R.id.tvMeettitle)
	TextView mTitleTv;
	@ViewInject(id=R.id.tvMeetDescTime)
	TextView mTimeTv;
	@ViewInject(id=R.id.tvSchedule)
	TextView mScheduleTv;
	@ViewInject(id=R.id.tvJoinUs)
	TextView mJoinUsTv;
	@ViewInject(id=R.id.tvMeetingDesc)
	TextView mMeetingDescTv;
	
	private String meeting_id;
	private String mStatus;
	private ImageLoaderAbs imageLoader;
	private MeetDetailInfo mDetailMeet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meeting_detail, menu);
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_meeting_detail;
	}

	@Override
	protected void initView() {
		setTitle(getResources().getString(R.string.title_activity_meeting_detail));
		setLeftMenu(R.drawable.ic_back);
		mJoinUsTv.setOnClickListener(this);
		mScheduleTv.setOnClickListener(this);
		mMeetingDescTv.setOnClickListener(this);
		// meeting_id is sent with both the detail and the apply request; an mStatus of "1" hides
		// the join button and also makes showStatus do nothing.
		meeting_id=getIntent().getStringExtra("mid");
		mStatus=getIntent().getStringExtra("status");
		imageLoader=new ImageLoaderSub();
		imageLoader.setShowStubImage(R.drawable.ic_meet_image_failure, R.drawable.ic_meet_image_failure);
		if("1".equals(mStatus)){
			mJoinUsTv.setVisibility(View.GONE);
		}else{
			mJoinUsTv.setVisibility(View.VISIBLE);
		}
		loadData();
	}

	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}
	
	/**
	 * Set only in the detail success callback; until then mDetailMeet is null and onViewClick does
	 * nothing, which keeps goSchedule, goDesc and doJoinUs from dereferencing it.
	 */
	private boolean isReady=false;

	@Override
	protected void onViewClick(int viewId) {
		if(isReady){
			switch (viewId) {
			case R.id.tvSchedule:
				goSchedule();
				break;
			case R.id.tvMeetingDesc:
				goDesc();
				break;
			case R.id.tvJoinUs:
				doJoinUs();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		Api.getMeetingDetail(meeting_id, this, new HttpResult(MeetingDetailActivity.this,"") {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Gson gson=new Gson();
				mDetailMeet=gson.fromJson(response.toString(), MeetDetailInfo.class);
				Mylog.d("Detail="+response.toString());
				// The flag is set before fillData, so clicks work as soon as the parsed model is
				// stored.
				isReady=true;
				fillData(mDetailMeet);
			};
		});
	}
	
	/**
	 * 填充会议数据
	 * @param meetMsg
	 */
	private void fillData(MeetDetailInfo meetMsg){
		Mylog.d("Detail=name"+meetMsg.getTitle());
		Mylog.d("Detail=title"+meetMsg.getTime());
		mTitleTv.setText(meetMsg.getTitle());
		mTimeTv.setText(meetMsg.getTime());
		mTitleTv.setText(getResources().getString(R.string.meeting_title, meetMsg.getTitle()));
		mTimeTv.setText(getResources().getString(R.string.meeting_time, meetMsg.getTime()));
		imageLoader.displayImage(meetMsg.getCover(), mCoverIv);
		// isApply picks the join button state: 0 shows the active apply button, 1 the disabled
		// applied state, and any other value leaves the button unchanged.
		showStatus(meetMsg.getIsApply());
	}
	
	private void doJoinUs(){
		// The apply request is sent only after the user confirms the dialog, and the analytics
		// event is recorded with the meeting title at that point, before the request's outcome is
		// known.
		ViewUtils.getCommonDialog(this, getString(R.string.my_joinus_tiltle), getString(R.string.sure), true, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UmengWrapper.onEvent(MeetingDetailActivity.this, "apply", mDetailMeet.getTitle());
				Api.applyUs(meeting_id, MeetingDetailActivity.this, new HttpResult(MeetingDetailActivity.this,"") {
					@Override
					public void onSuccess(JSONArray response) {
						super.onSuccess(response);
						// On success the button switches to the applied state locally, without
						// fetching the details again.
						showStatus(1);
						ViewInjects.toast(MeetingDetailActivity.this, getResources().getString(R.string.meeting_booking_success));
					}
				});
			}
		});
		
	}
	
	private void goSchedule(){
		// An empty schedule list shows a toast instead of opening ScheduleActivity; otherwise the
		// whole list travels as an intent extra.
		if(mDetailMeet.getSchedule().size()==0){
			ViewInjects.toastCenter(this, getResources().getString(R.string.schedule_none));
		}else{
			Intent i=new Intent(getApplicationContext(), ScheduleActivity.class);
			i.putExtra("schedule_list", mDetailMeet.getSchedule());
			showActivity(this, i);
		}
	}
	
	private void goDesc(){
		// checkNullText is treated as "has text", as on the login fields, so a blank description
		// shows desc_none instead of opening MeetingDescActivity.
		if(!Textutil.checkNullText(mDetailMeet.getDesc())){
			ViewInjects.toastCenter(this, getResources().getString(R.string.desc_none));
		}else{
			Intent i=new Intent(getApplicationContext(), MeetingDescActivity.class);
			i.putExtra("meet_desc", mDetailMeet.getDesc());
			showActivity(this, i);
		}
	}
	
	private void showStatus(int status){
		// When the intent's status is "1" the button was hidden in initView, so no state is
		// applied.
		if(!"1".equals(mStatus)){
			switch (status) {
			case 0://未报名
				mJoinUsTv.setBackgroundResource(R.drawable.bg_btn_submit);
				mJoinUsTv.setClickable(true);
				mJoinUsTv.setText(getString(R.string.meeting_joinus));
				break;
			case 1://已报名
				mJoinUsTv.setBackgroundColor(getResources().getColor(R.color.text_join_enable));
				mJoinUsTv.setClickable(false);
				mJoinUsTv.setText(getString(R.string.meeting_joinused));
				break;
			default:
				break;
			}
		}
	}

}
