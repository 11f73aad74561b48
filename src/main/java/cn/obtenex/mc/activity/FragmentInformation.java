/*
 * Shows a news list under an auto-scrolling banner header, with pull-to-refresh and paged
 * load-more. Every load starts with the banner request: fetchBanner stores the banners, sets
 * isReady and asks for the current news page. getData does nothing until isReady is set. A news
 * response replaces the list on page 1 or appends to it, and advances currentPage from the
 * server's page number. It then goes to setDatas, which creates or updates NewsAdapter with both
 * lists and, through isShowBanner, attaches the header and renders the pager.
 */
package cn.obtenex.mc.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.obtenex.mc.BaseFragment;
import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.BannerPagerAdapter;
import cn.obtenex.mc.adapter.NewsAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.BannerBean;
import cn.obtenex.mc.bean.NewsMsg;
import cn.obtenex.mc.customview.AutoScrollViewPager;
import cn.obtenex.mc.pullrefresh.SingleLayoutListView;
import cn.obtenex.mc.util.ListUtils;
import cn.obtenex.mc.util.Mylog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯页面
 */
public class FragmentInformation extends BaseFragment implements AdapterView.OnItemClickListener,
        SingleLayoutListView.OnLoadMoreListener, SingleLayoutListView.OnRefreshListener {

    private SingleLayoutListView mNewsListLv;
    private ImageView mEmptyNewsIv;
    private AutoScrollViewPager mViewPager;

    private NewsAdapter adapter;
    private View itemView;
    /**
     * mNewsList backs the adapter and is indexed by onItemClick; mBannerList is replaced on every
     * successful banner response.
     */
    private List<BannerBean> mNewsList, mBannerList;
    /**
     * Next page to request; getData sets it to the server's page plus one.
     */
    private int currentPage = 1;
    /**
     * Never changed here, so setDatas always takes isShowBanner's header path.
     */
    private boolean isBanner = true;
    private boolean isReady = false;// 是否完成加载
    /**
     * False until the first load-more, which alone passes the "加载中" text to HttpResult.
     */
    private boolean isLoad = false;

    @Override
    protected int getFragmentId() {
        return R.layout.ui_information;
    }

    @Override
    protected void fragmentInit() {
        isLoad = false;
        setTitle(getString(R.string.ui_news_title), 0);
        mNewsListLv = (SingleLayoutListView) mView.findViewById(R.id.list_news);

        // The empty view is added to the list's parent at full size because a ListView empty view
        // only shows when it is in the layout.
        mEmptyNewsIv = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.bg_empty_view, null);
        mEmptyNewsIv.setImageResource(R.drawable.ic_data_empty);
        mEmptyNewsIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup) mNewsListLv.getParent()).addView(mEmptyNewsIv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mNewsListLv.setEmptyView(mEmptyNewsIv);

        currentPage = 1;
        mNewsListLv.setAutoLoadMore(true);
        mNewsListLv.setOnLoadListener(this);
        mNewsListLv.setOnRefreshListener(this);
        mNewsListLv.setOnItemClickListener(this);
        mNewsListLv.setCanRefresh(true);
        mNewsListLv.setDoRefreshOnUIChanged(true);

        // Inflated once and kept, so isShowBanner adds and removes the same header view.
        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_information_header, null);
        mViewPager = (AutoScrollViewPager) itemView.findViewById(R.id.mViewpager);
        fetchBanner("");

    }

    @Override
    protected void onTitleClick(View v) {

    }

    @Override
    protected void onViewClick(int viewId) {

    }

    private void isShowBanner(boolean isRefresh, int size) {
        // 是下拉刷新
        if (isRefresh) {
            // Exactly one header means the banner header is not yet attached; this check keeps
            // repeated refreshes from adding it twice.
            if (mNewsListLv.getHeaderViewsCount() == 1) {
                mNewsListLv.addHeaderView(itemView);
            }
            render();
        } else {
            mNewsListLv.removeHeaderView(itemView);
        }
    }

    @Override
    public void onRefresh(SingleLayoutListView pullToRefreshLayout) {
        currentPage = 1;
        // Clearing isReady makes the next banner response request page 1 again; until then,
        // load-more calls do nothing.
        isReady = false;
        fetchBanner("refresh");
    }

    @Override
    public void onLoadMore(SingleLayoutListView pullToRefreshLayout, boolean isInit) {
        // isInit is not used; only the first call passes a loading text.
        if (isLoad) {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Minus two skips the list's two headers: list position 2 is mNewsList item 0.
        BannerBean newBean = mNewsList.get(position - 2);
        getActivity().startActivity(WebActivity.getIntent(getActivity(), newBean.getTitle(), newBean.getUrl()));
    }

    private void getData(int page, final boolean isRefresh, String str) {
        // 参数page
        if (isReady) {
            Api.getNewsList(page + "", getActivity(), new HttpResult(getActivity(), str) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    Mylog.d("=====Testnews--list" + response.toString());
                    Gson gson = new Gson();
                    // This checks the field, not the page argument: after a refresh currentPage is
                    // 1, so old items are cleared before the new ones are added.
                    if (currentPage == 1) {
                        if (mNewsList != null) {
                            mNewsList.clear();
                        } else {
                            mNewsList = new ArrayList<BannerBean>();
                        }
                    }
                    try {
                        NewsMsg newsMsg = gson.fromJson(response.toString(), NewsMsg.class);
                        // If the response says page 1, currentPage becomes 2 and the next
                        // load-more asks for page "2".
                        currentPage = newsMsg.getPage() + 1;
                        List<BannerBean> newsList = newsMsg.getData();

                        for (BannerBean mNews : newsList) {
                            mNewsList.add(mNews);
                        }
                        Mylog.d("=====Testnews---list" + isBanner);
                        setDatas(mNewsList, isBanner);
                        if (isRefresh) {
                            mNewsListLv.onRefreshComplete();
                        } else {
                            mNewsListLv.onLoadMoreComplete();
                        }
                    } catch (Exception e) {
                        // A parse or data error goes to onFailure with code -1; the refresh or
                        // load-more completion calls above are then skipped.
                        onFailure(e, -1, response.toString());
                    }
                }

                @Override
                public void onError(int errCode) {
                    super.onError(errCode);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The load-more state is ended even when the failing request was a refresh.
                    mNewsListLv.onLoadMoreComplete();
                }
            });
        }
    }

    private void fetchBanner(String tag) {
        Api.getBannerList(getActivity(), new HttpResult(getActivity(), "") {

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                Mylog.d("=====Testnews--banner" + response.toString());
                Gson gson = new Gson();
                mBannerList = gson.fromJson(response.toString(), new TypeToken<ArrayList<BannerBean>>() {
                }.getType());
                Mylog.d("=====Testnews---banner" + mBannerList.size());

                // Only the first banner success after isReady is cleared triggers the news
                // request; later banner responses just replace mBannerList.
                if (!isReady) {
                    isReady = true;
                    getData(currentPage, true, tag);
                }
            }

            @Override
            public void onError(int errCode) {
                super.onError(errCode);
                // A banner failure still sets isReady, so later load-more calls can fetch news,
                // but no page is requested now.
                isReady = true;
                mNewsListLv.onLoadMoreComplete();
            }
        });
    }

    public void render() {
        Mylog.d("=====Testnews---进来banner--D");
        // The banner count picks the pager mode: none hides it, two or more loop and scroll every
        // 2000 ms, and exactly one shows a static page.
        if (ListUtils.isListEmpty(adapter.getBannerList())) {
            Mylog.d("=====Testnews---进来banner--E");
            mViewPager.setVisibility(View.GONE);
        } else if (adapter.getBannerList().size() >= 2) {
            Mylog.d("=====Testnews---进来banner" + adapter.getBannerList().size());
            Mylog.d("========mBannerListrender" + mBannerList.size());
            mViewPager.setAdapter(new BannerPagerAdapter(getActivity(), adapter.getBannerList()).setInfiniteLoop(true));
            mViewPager.setInterval(2000);
            mViewPager.startAutoScroll();
        } else {
            Mylog.d("=====Testnews---进来banner--F");
            mViewPager.setAdapter(new BannerPagerAdapter(getActivity(), adapter.getBannerList()));
        }

    }

    public void setDatas(List<BannerBean> newList, boolean isRefresh) {
        assert (newList != null);
        if (newList != null) {

            // The first data creates the adapter; later calls pass the same mNewsList and both
            // lists to the existing one.
            if (mNewsListLv.getAdapter() == null) {
                adapter = new NewsAdapter(getActivity(), newList);
                adapter.setBannerList(mBannerList);
                mNewsListLv.setAdapter(adapter);
            } else {
                Mylog.d("========mBannerListsetData" + mBannerList.size());
                adapter.setBannerList(mBannerList);
                adapter.upDatas(newList);
            }
            isShowBanner(isRefresh, newList.size());

        }
    }

}
