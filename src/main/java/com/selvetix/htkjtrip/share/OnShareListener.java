/*
 * Lets callers react to a share item being picked and to the chosen channel's app being absent.
 */
package com.selvetix.htkjtrip.share;

public interface OnShareListener {
    /**
     * 当分享点击window消失之前
     */
    public void onJumpToShareView();

    /**
     * 当指定app未安装了,调用方可以实现此方法返回给用户等提示
     *
     * @param type 未安装的app所属的分享类型
     */
    public void onAppNotInstalled(int type);
}
