/*
 * Lists the users linked to one bill, for picking who a bill is passed to, reusing the colleague
 * chooser it extends. onRefresh fetches the users for the "billId" extra; showUsers gives each
 * user a one-letter header and keeps one entry per easemob id. A search click opens
 * SearchPassToUserActivity for a result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.text.TextUtils;
import android.view.View;

import com.easemob.util.HanziToPinyin;
import com.yodoo.crec.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.entity.User;

public class PassToUserActivity extends ChooseColleaguesActivity {

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess2(Object result) {
        showUsers((List<User>) result);
    }

    @Override
    public void onRefresh() {
        showLoadingDialog(this).show();
        String billId = getIntentBundle().getString("billId");
        BillApi.getInstance(this).getBillUsers(billId, this);
    }

    @Override
    public void showUsers(List<User> users) {
        dismissLoadingDialog();
        // The map keeps one user per easemob id; a later duplicate replaces an earlier one.
        // HashMap.values() does not keep the server's order.
        Map<String, User> map = new HashMap<String, User>();
        for (User user : users) {
            String easemobId = user.getEasemobId();
            PassToUserActivity.setHeaderLetter(easemobId, user);
            map.put(easemobId, user);
        }
        setUsers(map.values());
    }

    @Override
    public void onError2(int errCode, String msg) {
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_search) {
            // The current bundle, with its billId, goes to the search page; 63 is the request
            // code.
            openActivityForResult(SearchPassToUserActivity.class, getIntentBundle(), 63);
        }
    }

    public static void setHeaderLetter(String easemobId, User user) {
        String header = user.getRemark();

        // The header comes from the user's remark. The special id "item_new_friends" gets an empty
        // header, and a remark starting with a digit gets "#".
        if (easemobId.equals("item_new_friends")) {
            user.setHeader("");
        } else if (!TextUtils.isEmpty(header) && Character.isDigit(header.charAt(0))) {
            user.setHeader("#");
        } else {
            if (TextUtils.isEmpty(header)) {
                header = "#";
            } else {
                // The first character, after spaces are removed, is converted with HanziToPinyin,
                // and the first letter of the token, upper-cased, becomes the header. Any
                // exception here falls back to "#".
                try {
                    header = ((HanziToPinyin.Token) HanziToPinyin.getInstance()
                            .get(header.replaceAll(" ", "").substring(0, 1)).get(0))
                            .target.substring(0, 1).toUpperCase(Locale.getDefault());
                } catch (Exception e) {
                    e.printStackTrace();
                    header = "#";
                }
            }

            char headerChar = header.toLowerCase(Locale.getDefault()).charAt(0);
            // Only a letter a–z (in either case) is kept as the header; anything else becomes "#".
            user.setHeader((headerChar >= 'a' && headerChar <= 'z') ? header : "#");
        }
    }
}
