/*
 * One static, mutable list of image paths, shared by every user of the class.
 */
package net.quanotec.app.yodoosaas.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图时当前相册的全部图片路径，供大图预览页翻页使用
 */
public class PicturePaths {

    public static List<String> paths = new ArrayList<String>();
}
