/*
 * Lets the user send a text feedback message. initView binds the submit click, sets the title and
 * back menu, and loads the stored user's avatar through ImageLoaderSub. A click on the submit view
 * is handled in onViewClick, which calls doSubmitFeedBack. That method sends non-empty text with
 * Api.feedBack and closes the screen only when the request succeeds; with no text it shows a
 * centred toast instead.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.UserBean;
import cn.obtenex.mc.customview.CircleImageView;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.Textutil;
import cn.obtenex.mc.util.ViewInjects;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

/**
 * 描述：意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    @ViewInject(id = R.id.edtFeedback)
    EditText mFeedContentEdt;
    @ViewInject(id = R.id.circleViewAvatar)
    CircleImageView mAvatar;
    @ViewInject(id = R.id.tvSubmitFeedback)
    TextView mSubmitFeedBckTv;


    //图片加载相关字段
    private ImageLoaderAbs imageLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feed_back, menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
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

        switch (viewId) {
            case R.id.tvSubmitFeedback:
                doSubmitFeedBack();
                break;
        }
    }

    private void doSubmitFeedBack() {
        String content = mFeedContentEdt.getText().toString();
        // checkNullText is true here when there is text to send; only then is the request made,
        // and the screen finishes in onSuccess, so a failed request leaves the typed text in
        // place.
        if (Textutil.checkNullText(content)) {
            Api.feedBack(content, this, new HttpResult(this, "") {
                @Override
                public void onSuccess(JSONArray response) {
                    super.onSuccess(response);
                    FeedBackActivity.this.finish();
                }
            });
        } else {
            ViewInjects.toastCenter(this, getResources().getString(R.string.my_feedback_empty));
        }
    }

    @Override
    protected void initView() {

        //加载头像
        imageLoader = new ImageLoaderSub();
        // The same drawable is given for both placeholder arguments.
        imageLoader.setShowStubImage(R.drawable.moren, R.drawable.moren);
        //设置监听事件
        mSubmitFeedBckTv.setOnClickListener(this);

        setTitle(getResources().getString(R.string.title_activity_feed_back));
        setLeftMenu(R.drawable.ic_back);

        UserBean uBean = Config.getUserBean(this);
        // With no saved user, the avatar keeps whatever the layout shows.
        if (uBean != null){
            imageLoader.displayImage(uBean.getAvatar(),mAvatar);
        }


    }

}
