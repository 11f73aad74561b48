/*
 * Shows a download list with two tabs selected by buttons, with the tab kept in condition (0 for
 * isLoading, 1 for loaded). initView calls refreshView, which creates DownloadAdapter on its first
 * call and starts a handler loop that runs refreshView again every second; later calls pass the
 * current tab to adapter.setData. Tab clicks update the button backgrounds and condition, then
 * update the adapter at once instead of waiting for the next tick. onDestroy removes pending
 * messages to end the loop.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.DownloadAdapter;

import net.tsz.afinal.annotation.view.ViewInject;

public class VideoDownLoadActivity extends BaseActivity {

    @ViewInject(id = R.id.mDownloadlist)
    private ListView mDownLoadListView;
    @ViewInject(id = R.id.isLoading)
    private Button mLoadBtn;
    @ViewInject(id = R.id.loaded)
    private Button mLoadedBtn;
    @ViewInject(id = R.id.relLoading)
    private View mLoadingView;
    @ViewInject(id = R.id.relLoaded)
    private View mLoadedView;

    private DownloadAdapter mDownloadAdapter;
    /**
     * Selected tab: 0 for the isLoading button, 1 for the loaded button; each refresh tick reads
     * it.
     */
    private int condition = 0;
    /**
     * Each message refreshes the list and queues the next one 1000 ms later, so a single initial
     * send keeps the loop going until its messages are removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshView();
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the what-0 messages stops the self-reposting loop; without it the handler keeps
        // firing after the activity is gone.
        handler.removeMessages(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_down_load, menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_down_load;
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.title_activity_video_down_load));
        setLeftMenu(R.drawable.ic_back);

        mLoadBtn.setBackgroundResource(R.drawable.loadingpress);
        // The container views also get this listener, but onViewClick handles only the two button
        // ids, and other ids fall to default.
        mLoadingView.setOnClickListener(this);
        mLoadedView.setOnClickListener(this);
        mLoadBtn.setOnClickListener(this);
        mLoadedBtn.setOnClickListener(this);
        refreshView();
    }

    @Override
    protected void onClickLeftMenu() {
        super.onBackPressed();
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {

            case R.id.isLoading:
                mLoadBtn.setBackgroundResource(R.drawable.loadingpress);
                mLoadedBtn.setBackgroundResource(R.drawable.loaded);
                condition = 0;
                setViewData(condition);
                break;
            case R.id.loaded:
                mLoadBtn.setBackgroundResource(R.drawable.loading);
                mLoadedBtn.setBackgroundResource(R.drawable.loadedpress);
                condition = 1;
                setViewData(condition);
                break;
            default:
                break;
        }
    }

    private void refreshView() {
        setViewData(condition);
    }

    private void setViewData(int condition) {
        // Both branches call operateMv, which reads the condition field rather than this
        // parameter.
        if (condition == 0) {
            operateMv();
        } else {
            operateMv();
        }
    }

    private void operateMv() {
        // The first call builds the adapter with the current condition and sends the one message
        // that starts the loop; after that the adapter is non-null, so the loop is never started
        // twice.
        if (mDownloadAdapter == null) {
            mDownloadAdapter = new DownloadAdapter(this, this, condition);
            mDownLoadListView.setAdapter(mDownloadAdapter);
            handler.sendEmptyMessage(0);
        } else {
            if (condition == 0) {
                // Later calls pass the selected tab and false to setData.
                mDownloadAdapter.setData(0, false);
            } else {
                mDownloadAdapter.setData(1, false);
            }
        }
    }
}
