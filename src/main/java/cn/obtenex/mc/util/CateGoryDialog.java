/*
 * Shows a full-screen dialog listing video categories fetched from the server and reports the one
 * the user taps. onCreate builds the view, wires up the list and the back button, sizes the
 * window, and then calls iniData. iniData requests the categories through Api.getCategory and
 * fills the list from the JSON reply. A tap highlights the chosen row, passes the category's id
 * and name to the OnCateGoryChoose listener and closes the dialog. setOnCateGoryChoose must
 * therefore be called before the user can tap a row.
 */
package cn.obtenex.mc.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.CategoryAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.CateBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CateGoryDialog extends Dialog
{
    private Context mContext;
    private TextView cateTitleTv;
    private ImageView cateBackIv;
    private ListView mCateLv;
    private CategoryAdapter mAdapter;
    
    /**
     * Stays null until the category reply arrives. Rows exist only after that, so a click never
     * sees this list unset.
     */
    private List<CateBean> cateBeanList;
    
    /**
     * Set by setOnCateGoryChoose and called without a null check on every row tap.
     */
    private OnCateGoryChoose onCateGoryChoose;
    
    public interface OnCateGoryChoose
    {
        void onToExcuteCategory(String categoryId, String categoryName);
    }
    
    public CateGoryDialog(Context context, int theme)
    {
        super(context, theme);
        
        this.mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A plain white wrapper; the inflated layout is added to it at full size, and the wrapper
        // becomes the dialog's content.
        LinearLayout scrollView = new LinearLayout(mContext);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.viewcatedialog, null);
        scrollView.setBackgroundColor(Color.WHITE);
        
        mCateLv = (ListView) contentView.findViewById(R.id.lvCateGory);
        cateBackIv = (ImageView) contentView.findViewById(R.id.iv_actionbar_left);
        cateTitleTv = (TextView) contentView.findViewById(R.id.text_actionbar_center);
        cateBackIv.setVisibility(View.VISIBLE);
        cateTitleTv.setVisibility(View.VISIBLE);
        cateTitleTv.setText(mContext.getResources().getString(R.string.video_cate_title));
        mCateLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                for (int i = 0; i < parent.getChildCount(); i++)
                {
                    // The ListView has child views only for visible rows, so the tapped position
                    // is converted to a child index. For example, if the first visible position is
                    // 5 and the user taps position 7, child 2 is highlighted and every other
                    // visible child is reset.
                    if (i == position - parent.getFirstVisiblePosition())
                    {
                        // Each row is cast to RelativeLayout with TextViews at child indices 0 and
                        // 2. The CategoryAdapter row layout must keep that shape, or these casts
                        // throw.
                        parent.getChildAt(i).setBackgroundColor(
                                mContext.getResources().getColor(R.color.cn_color_catebg));
                        ((TextView) ((RelativeLayout) parent.getChildAt(i)).getChildAt(0)).setTextColor(mContext
                                .getResources().getColor(R.color.white));
                        ((TextView) ((RelativeLayout) parent.getChildAt(i)).getChildAt(2)).setTextColor(mContext
                                .getResources().getColor(R.color.white));
                        
                    }
                    else
                    {
                        parent.getChildAt(i).setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        ((TextView) ((RelativeLayout) parent.getChildAt(i)).getChildAt(0)).setTextColor(mContext
                                .getResources().getColor(R.color.cn_color_33));
                        ((TextView) ((RelativeLayout) parent.getChildAt(i)).getChildAt(2)).setTextColor(mContext
                                .getResources().getColor(R.color.cn_color_cate_num));
                    }
                }
                // Unlike the child index above, position counts from the top of the full list, so
                // it indexes cateBeanList directly.
                CateBean cateBean = cateBeanList.get(position);
                onCateGoryChoose.onToExcuteCategory(cateBean.getId(), cateBean.getName());
                dismiss();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(contentView, lp);
        
        setContentView(scrollView);
        
        cateBackIv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        
        // Makes the window fill the screen, anchors it to the bottom and dims whatever is behind
        // it by 0.2.
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.2f;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        
        iniData();
    }

    private void iniData()
    {
       // The reply is handled in a callback after onCreate returns, and the list stays empty until
       // then.
       Api.getCategory(mContext, new HttpResult(mContext, "")
       {
           @Override
           public void onSuccess(JSONArray response)
           {
               super.onSuccess(response);
               Gson gson = new Gson();
               // The TypeToken carries the generic element type that erasure would otherwise lose,
               // so Gson builds CateBean objects rather than maps.
               cateBeanList = gson.fromJson(response.toString(), new TypeToken<ArrayList<CateBean>>(){}.getType());
               mAdapter = new CategoryAdapter(mContext, cateBeanList);
               mCateLv.setAdapter(mAdapter);
           }
       });
    }
    
    public void setOnCateGoryChoose(OnCateGoryChoose _onCateGoryChoose)
    {
        this.onCateGoryChoose = _onCateGoryChoose;
    }
}
