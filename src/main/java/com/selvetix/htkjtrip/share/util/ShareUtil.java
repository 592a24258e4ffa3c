/*
 * Static helpers behind the share feature: they prepare images, build file URIs, show toasts and
 * decide which share buttons to offer. getShareBitmap sends URLs starting with "http" to
 * getShareIconFromWeb. That method keeps downloads on disk under getShareRootPath, named by md5 of
 * the URL, and reads the cached copy on later calls. Local files are decoded at ever coarser
 * sample sizes until their JPEG form, measured by bmpToByteArray, fits 32768 bytes. The only
 * mutable shared state is the root path, cached in a static field on first use.
 */
package com.selvetix.htkjtrip.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.selvetix.htkjtrip.share.wxwork.WXWorkApi;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShareUtil {

    /**
     * Cached share directory; stays null until getShareRootPath is called with a non-null Context,
     * then never changes.
     */
    private static String mRootPath = null;
    /**
     * Marks files named by generatorFileName so that trimShareFile deletes only those.
     */
    private static final String PREFIX_FILE_NAME = "shareBitmap";
    /**
     * Lowercase digits indexed by a 4-bit value in toHexString.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};


    /**
     * Encodes at JPEG quality 100, so the array length is used elsewhere as a size measure. With
     * needClean the bitmap is recycled after encoding and must not be used again.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needClean) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needClean) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Chooses LENGTH_LONG when the message, measured with the TextView's paint, is wider than the
     * screen minus 50dp and 24px of margins; otherwise LENGTH_SHORT.
     */
    private static int computeMsgLength(Context context, TextView tv, String message) {
        Paint p = tv.getPaint();
        if (p != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = ShareUtil.getScreenSize(dm)[0];
            int mPadding = ShareUtil.getPixelFromDip(dm, 50) + 24;    // 左右边距之和
            int width = screenWidth - mPadding;
            if (p.measureText(message) > width)
                return Toast.LENGTH_LONG;

        }
        return Toast.LENGTH_SHORT;
    }

    /**
     * Copies in 10 KB chunks. On success it closes both streams and returns true; an IOException
     * is printed and gives false.
     */
    public static boolean copyFile(InputStream inputStream, FileOutputStream outputStream) {
        byte[] buffer = new byte[10 * 1024];
        int length;
        try {
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();

            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Two calls in the same millisecond under one parent return the same path.
     */
    public static String generatorFileName(File parent) {
        return new File(parent, PREFIX_FILE_NAME + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Empty or null path gives null. inSampleSize 2 halves each dimension, so a 4000x3000 file
     * decodes to 2000x1500.
     */
    public static Bitmap getBitmap(String path, int inSampleSize) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * From API 24 a content URI is built through FileProvider, whose authority is the package name
     * plus ".fileprovider"; older versions use a plain file URI.
     */
    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(CorpContextHolder.getContext(), CorpContextHolder.getContext().getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest: 50dp at density 1.5 gives 75.0, so 75.
     */
    public static int getPixelFromDip(DisplayMetrics dm, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm) + 0.5f);
    }

    public static int[] getScreenSize(DisplayMetrics dm) {
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * A null path throws on startsWith and is caught, giving null, as does a missing local file or
     * a failed decode.
     */
    public static Bitmap getShareBitmap(String shareImagePath) {
        Bitmap shareThumbBitmap = null;
        try {
            // 网络地址则下载图标；本地地址若存在则加载，并以2的指数增大缩放比缩小图片，直到小于32k为止
            if (shareImagePath.startsWith("http")) {
                shareThumbBitmap = getShareIconFromWeb(CorpContextHolder.getContext(), shareImagePath);
            } else {
                if ((new File(shareImagePath)).exists()) {
                    // 计算合适的thumb图
                    int currentScale = 1;
                    shareThumbBitmap = getBitmap(shareImagePath, currentScale);
                    int textSize = bmpToByteArray(shareThumbBitmap, false).length;
                    // Doubles the sample size until the quality-100 JPEG is at most 32768 bytes,
                    // so the scale steps 1, 2, 4, 8 and each step quarters the pixel count.
                    while (textSize > 32768) {
                        currentScale *= 2;
                        shareThumbBitmap = getBitmap(shareImagePath, currentScale);
                        textSize = bmpToByteArray(shareThumbBitmap, false).length;
                    }
                }
            }// 本地图标不存在，为空
        } catch (Exception e) {
            e.printStackTrace();
            shareThumbBitmap = null;
        }
        return shareThumbBitmap;
    }

    /**
     * Width and height of 0 skip resampling and decode the icon at full size.
     */
    public static Bitmap getShareIconFromWeb(Context context, String iconUrl) {
        return getShareIconFromWeb(context, iconUrl, 0, 0);
    }

    /**
     * Any exception, including a failed download, is swallowed and null is returned.
     */
    public static Bitmap getShareIconFromWeb(Context context, String iconUrl, float width, float height) {
        Bitmap shareIcon = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The cache key is the 32-character MD5 hex of the URL, so repeated calls with one URL
            // reuse the same file.
            String imgPath = getShareRootPath(context) + md5(iconUrl) + ".jpg";
            File file = new File(imgPath);
            file.getParentFile().mkdirs();
            if (file.exists()) {
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } else {
                // Runs the request synchronously, so this must not be called on the main thread.
                Response<File> response = OkGo.<File>get(iconUrl).converter(new FileConvert(file.getParentFile().getAbsolutePath(), file.getName())).adapt().execute();
                // Any status other than 200, or a null response, deletes what was written and
                // returns null without decoding.
                if (response != null && response.code() == 200) {
                    file = response.body();
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } else {
                    file.delete();
                    return null;
                }
            }
            // The first decode only filled outWidth and outHeight; these pick a sample size before
            // the real decode.
            if (width > 0 || height > 0) {
                float scale = 1f;
                float scaleWidth = 1f;
                if (width > 0) {
                    scaleWidth = (float) width / (float) options.outWidth;
                }
                float scaleHeight = 1f;
                if (height > 0) {
                    scaleHeight = (float) height / (float) options.outHeight;
                }
                scale = Math.max(scaleWidth, scaleHeight);
                // Uses the larger of the two ratios: a target width of 100 on a 400-pixel-wide
                // image gives 0.25, so inSampleSize becomes 4.
                options.inSampleSize = (int) (scale > 0 ? (1 / scale) : 1);
            }
            options.inJustDecodeBounds = false;
            shareIcon = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
        }
        return shareIcon;
    }

    /**
     * The first call with a context fixes the path as external storage root, package name, then
     * "Share", each followed by a separator; later contexts are ignored.
     */
    public static String getShareRootPath(Context context) {
        if (mRootPath == null && context != null) {
            StringBuilder path = new StringBuilder();
            path.append(Environment.getExternalStorageDirectory()).append(File.separator);
            path.append(context.getPackageName()).append(File.separator).append("Share").append(File.separator);
            mRootPath = path.toString();
        }
        return mRootPath;
    }

    private static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns true for each type not listed, so only the share types named here can be hidden.
     */
    public static boolean isShowShareBtWithShareType(ShareType shareType) {
        switch (shareType) {
            case ShareTypeWeixinFriend:
            case ShareTypeWeixinCircle:
                return WeChatApi.generate(null).isInstalled() && !TextUtils.isEmpty("WECHAT_APP_ID_PLACEHOLDER");
            case ShareTypeSinaWeibo:
                try {
                    // Weibo also needs external storage mounted.
                    return isSdCardExist() && WeiboApi.generate(null).isInstalled() && !TextUtils.isEmpty("WEIBO_APP_KEY_PLACEHOLDER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case ShareTypeQQ:
            case ShareTypeQQZone:
                return QQApi.generate(null).isInstalled() && !TextUtils.isEmpty("QQ_APP_ID_PLACEHOLDER");
            case ShareTypeWXWork:
                return WXWorkApi.generate(null).isInstalled();
            default:
                return true;
        }
    }

    /**
     * Returns 32 lowercase hex characters of the UTF-8 bytes, or "" when MD5 is unavailable.
     */
    public static String md5(String string) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try {
                digest.update(string.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return toHexString(hash);
    }

    /**
     * Creates missing parent directories, overwrites any existing file and writes the bitmap as
     * JPEG at quality 90.
     */
    public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
        File f = new File(bitName);
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut != null) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty messages show nothing. The toast is centred and uses the custom layout, with
     * its duration chosen from the text width.
     */
    public static void showToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast mToast = new Toast(context);
            View root = LayoutInflater.from(context).inflate(R.layout.common_share_sdk_toast, null);
            TextView toastMsg = (TextView) root.findViewById(R.id.toast_message);
            toastMsg.setText(msg);
            mToast.setView(root);
            mToast.setDuration(computeMsgLength(context, toastMsg, msg));
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(2 * bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is masked then shifted unsigned, so byte -1 (0xFF) gives "ff" and
            // 0x0A gives "0a".
            hex.append(HEX_DIGITS[(bytes[i] & 240) >>> 4]);
            hex.append(HEX_DIGITS[bytes[i] & 15]);
        }

        return hex.toString();
    }

    /**
     * Deletes only files whose name starts with the prefix, leaving the cached web icons in place.
     */
    public static void trimShareFile(File parent) {
        if (parent != null && parent.isDirectory()) {
            File[] files = parent.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(ShareUtil.PREFIX_FILE_NAME);
                }
            });
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

    }
}
