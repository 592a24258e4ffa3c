/*
 * Shows a QR code for joining a group, together with the group's avatar, name and member count.
 * The "qrcode" extra holds the group's IM id and is used as the DAO key, and the avatar is loaded
 * by that id. The encoded text is "groupQrcode:" followed by JSON holding the group's numeric id,
 * that IM id and the "inviteBy" extra.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.QrBitmapFactory;
import net.quanotec.app.yodoosaas.util.ViewInject;

import org.json.JSONObject;

/**
 * 分享群二维码
 */
public class GroupQrcodeActivity extends BaseActivity {

    // 视图对象
    @ViewInject(R.id.iv_qrcode)
    private ImageView qrcodeView;
    @ViewInject(R.id.iv_group_avatar)
    private ImageView avatarView;
    @ViewInject(R.id.tv_group_name)
    private TextView nameView;
    @ViewInject(R.id.tv_group_count)
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 设置标题
        setTitle(R.string.title_group_qrcode);
        setBackTitleRes(R.string.back);

        // 生成二维码并填充界面
        String qrcode = getIntentBundle().getString("qrcode");
        // The group is looked up by its IM id, and the lines below dereference it directly.
        Group group = GroupDao2.getInstance(currentActivity).getGroup(qrcode);
        String inviteBy = getIntentBundle().getString("inviteBy");
        try {
            JSONObject jsonObject = new JSONObject();
            // The numeric id is stored as a string, so id 12 becomes "12" in the JSON.
            jsonObject.put("groupQrcodeId", group.getId() + "");
            jsonObject.put("groupEMcode", qrcode);
            jsonObject.put("inviteBy", inviteBy);
            // The QR payload is the fixed prefix directly followed by the JSON text, with no
            // separator other than the colon.
            Bitmap bitmap = QrBitmapFactory.createBitmap("groupQrcode:"
                    + jsonObject.toString());
            // Any failure while building the JSON or the bitmap is swallowed, which leaves the QR
            // image empty while the rest of the screen still fills.
            qrcodeView.setImageBitmap(bitmap);
        } catch (Exception ignored) {
        }

        AvatarLoader.loadAvatar(this, qrcode, avatarView);
        // 填充群名称
        String groupName = group.getGroupName();
        nameView.setText(groupName);
        // 填充群成员总数
        countView.setText(getString(R.string.lable_group_total_people,
                                       group.getUserCount()));

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }
}
