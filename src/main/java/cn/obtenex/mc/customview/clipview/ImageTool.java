/*
 * Static image helpers: one reports whether external storage is mounted, the other turns a bitmap
 * upright using the EXIF orientation tag of the file it came from.
 */
package cn.obtenex.mc.customview.clipview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.IOException;

/**
 * 图片工具：SD 卡检查、按 EXIF 方向把图片转正。
 */
public class ImageTool {

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 按图片文件的 EXIF 方向旋转位图；无方向信息或读不到时原样返回。
     * @param recycle 旋转后是否回收原位图
     */
    public static Bitmap changeDirectionBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degree;
        try {
            // A file with no orientation tag reads as normal and falls to the default branch.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Normal, flipped and transposed orientations all return the input untouched.
                default:
                    return bitmap;
            }
        } catch (IOException | RuntimeException e) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        // For 90 or 270 degrees the width and height swap, so 400x300 becomes 300x400; filtering
        // is on.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // Only a distinct new bitmap allows recycling the source; if createBitmap returned the
        // same object, recycling would destroy the result.
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
