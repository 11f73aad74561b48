/*
 * Shows one row per keyword, with the keyword name above a CustomLinearLayout that holds a nested
 * WordsAdapter of that keyword's latest videos. Clicks inside any nested adapter are passed up to
 * the single KeyWordcallBack registered on this adapter. The host therefore learns of a video
 * click without seeing the nested adapters.
 */
package cn.obtenex.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.bean.Keywords;
import cn.obtenex.mc.customview.CustomLinearLayout;

import java.util.List;

/**
 * 关键词列表的适配器，每个关键词下展示对应的视频
 */
public class KeyWordAdapter extends BaseAdapter{

	private Context mContext;
	private List<Keywords> mkeyWordsList;
	
	
	public KeyWordAdapter(Context mContext , List<Keywords> mkeyWordsList){
		this.mContext = mContext;
		this.mkeyWordsList = mkeyWordsList;
	}
	
	@Override
	public int getCount() {
		return mkeyWordsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mkeyWordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_linear_keywords, null);

			mHolder.mTextKeywords = (TextView) convertView
					.findViewById(R.id.tvKeywors);
			mHolder.mKeywordsDetail = (CustomLinearLayout) convertView
					.findViewById(R.id.cusLinear_detail);

			convertView.setTag(mHolder);
		} else {

			mHolder = (ViewHolder) convertView.getTag();

		}
		// Binding is done in setData for both new and recycled rows, so every row gets a fresh
		// nested adapter.
		setData(mHolder,mkeyWordsList.get(position));

		return convertView;
	}

	
	private void setData(ViewHolder mHolder ,Keywords mWords){
		mHolder.mTextKeywords.setText(mWords.getName());
		// A new WordsAdapter is built on every bind and replaces whatever the recycled layout
		// showed before.
		WordsAdapter adapter = new WordsAdapter(mContext, mWords.getLast_videos());
		mHolder.mKeywordsDetail.setCustomAdapter(adapter);
		adapter.setOnClickCallBack(new WordsAdapter.OnClickCallBack() {
			
			@Override
			public void onClickCallBack() {
				// Calls the field directly, so setOnKeyWordCallBack must be called before any
				// nested item can be clicked.
				_keyWordcallBack.onKeyWordCallBack();
			}

		});
	}
	
	
	
	private class ViewHolder {
		private TextView mTextKeywords;
		private CustomLinearLayout mKeywordsDetail;
	}
	private KeyWordcallBack _keyWordcallBack;
	public void setOnKeyWordCallBack (KeyWordcallBack _keyWordcallBack){
		this._keyWordcallBack = _keyWordcallBack;
	}
	public interface KeyWordcallBack{
		 void onKeyWordCallBack();
	}
}
