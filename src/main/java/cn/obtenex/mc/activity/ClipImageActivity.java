/*
 * Shows a picked image for cropping and returns the crop to the caller. On create, initViews
 * resolves the incoming content Uri to a file path through the media store and decodes that file
 * downsampled. It passes the bitmap and path to ImageTool.changeDirectionBitmap and puts the
 * result in the clip layout's zoom view. The right menu action clips the image, encodes the crop
 * as JPEG at quality 80 and hands the bytes back under the "images" extra with RESULT_OK; the left
 * menu just goes back.
 */
package cn.obtenex.mc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.customview.clipview.ClipImageLayout;
import cn.obtenex.mc.customview.clipview.ImageTool;

import java.io.ByteArrayOutputStream;

/**
 * 描述：图片裁剪
 */
public class ClipImageActivity extends BaseActivity {

    /**
     * Set in initViews, which onCreate runs before the menus are set up; onClickRightMenu reads it
     * to get the cropped bitmap.
     */
    private ClipImageLayout mClipImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        setLeftMenu(R.drawable.ic_back);
        setRightMenu(getResources().getString(R.string.use));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clip_image, menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void onClickLeftMenu() {
        super.onBackPressed();
    }

    @Override
    protected void onClickRightMenu() {
        Bitmap bitmap = mClipImageLayout.clip();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] datas = baos.toByteArray();
        Intent it = new Intent();
        it.putExtra("images", datas);
        // The result is set before super.onBackPressed closes the screen, so the caller receives
        // these bytes.
        setResult(RESULT_OK, it);
        super.onBackPressed();
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    private void initViews() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        String[] proj = { MediaStore.Images.Media.DATA };
        //ContentResolver方法 由Uri 转化为Cursor对象。
        Cursor c = getContentResolver().query(data, proj,null,null,null);
        c.moveToFirst();
        // The DATA column holds the image's file path; with inSampleSize 4 below, a 4000x3000
        // photo decodes to about 1000x750, a sixteenth of the pixels.
        String picturePath = c.getString(c.getColumnIndex(proj[0]));
        c.close();
        //不改变原图像 对图片进行二次编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置缩放比例
        options.inSampleSize = 4;
        //生成缩小后的Bitmap 减少内存占用量，减少OOM的概率。
        Bitmap bm = BitmapFactory.decodeFile(picturePath, options);

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        bm = ImageTool.changeDirectionBitmap(bm,picturePath,false);
        mClipImageLayout.mZoomImageView.setImageBitmap(bm);

    }

    @Override
    protected void initView() {

    }
}
