/*
 * Lists the user's suppliers and lets them add, pin to the top or delete entries, then returns the
 * tapped supplier to the caller as a result. The activity itself is the callback for
 * loadSuppliers: onSuccess2 replaces the adapter's contents and onError2 only refreshes the empty
 * view. Every change (add, top, delete) ends in reloadCallback, which reloads the whole list from
 * the server instead of editing the adapter locally. updateEmptyView switches between the list and
 * the placeholder based on the adapter count.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.SupplierAdapter;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Supplier;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class SupplierActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, HttpRequest.ResultCallback<List<Supplier>> {
    private SupplierAdapter adapter;
    @ViewInject(value = R.id.lv_supplier)
    private SwipeMenuListView listView;
    @ViewInject(value = R.id.none_supplier)
    private View emptyView;

    /**
     * Any successful change reloads the full list and ignores the returned string; errors are
     * ignored, so the list shown stays as it was.
     */
    private HttpRequest.ResultCallback<String> reloadCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String str) {
            BillApi.getInstance(currentActivity).loadSuppliers(SupplierActivity.this);
        }

        @Override
        public void onError2(int i, String str) {
        }
    };
    /**
     * Used for both the top and delete actions; on success it only delegates to reloadCallback.
     */
    private HttpRequest.ResultCallback<String> deleteCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String str) {
            reloadCallback.onSuccess2(null);
        }

        @Override
        public void onError2(int i, String str) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new SupplierAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_supplier);
        setBackTitleRes(R.string.back);
        listView.setAdapter(adapter);
        // The adapter is still empty here, so the placeholder shows until the first load returns.
        updateEmptyView();
        // Called with null just to trigger the initial load; the argument is not read.
        reloadCallback.onSuccess2(null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_add) {
            if (!AppUtils2.isNetworkAvailable(this)) {
                showToast(R.string.toast_net_not_available);
                return;
            }
            // Request code 65526 ties this dialog to the matching case in onActivityResult.
            InputDialogUtils.showInputDialog(this, R.string.title_add_supplier, R.string.hint_please_input_supplier_name, null, 65526);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or a missing result Intent is ignored.
        if (data == null || resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 65526:
                String name = InputDialogUtils.getInput(data);
                // A blank name is dropped without a request; otherwise addSupplier is called with
                // 0 as its first argument, and on success the list is reloaded.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                BillApi.getInstance(currentActivity).addSupplier(0, name, reloadCallback);
                break;
        }

    }

    @Override
    public void createMenu(SwipeMenu menu) {
        // Both menu items use this width, and their order here defines the index values handled in
        // onMenuItemClick.
        int width = getResources().getDimensionPixelSize(R.dimen.delete_item_width);
        // create "top" item
        SwipeMenuItem topItem = new SwipeMenuItem(this);
        // set item background
        topItem.setBackground(new ColorDrawable(0xFFCCD5DB));
        // set item width
        topItem.setWidth(width);
        // set item title
        topItem.setTitleColor(Color.WHITE);
        topItem.setTitle(R.string.lable_top);
        // set item title fontsize
        topItem.setTitleSize(16);
        // add to menu
        menu.addMenuItem(topItem);

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        // set item background
        deleteItem.setBackground(ColorResources.deleteBackground);
        // set item width
        deleteItem.setWidth(width);
        // set item title
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        // set item title fontsize
        deleteItem.setTitleSize(16);
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        Supplier supplier = adapter.getItem(position);
        // Index 0 is the first item added in createMenu (top) and index 1 is the second (delete);
        // only delete checks the network first.
        switch (index) {
            case 0://置顶
                BillApi.getInstance(this).topSupplier(supplier.getId(), deleteCallback);
                break;
            case 1://删除
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showToast(R.string.toast_net_not_available);
                    return false;
                }
                BillApi.getInstance(currentActivity).deleteSupplier(supplier.getId(), deleteCallback);
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Supplier supplier = (Supplier) adapterView.getItemAtPosition(position);
        Intent intent = new Intent();
        // putExtra accepts a Supplier, so the type is Serializable or Parcelable; the caller
        // receives it under the key "supplier" with RESULT_OK.
        intent.putExtra("supplier", supplier);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSuccess2(List<Supplier> data) {
        // Clearing before addAll replaces the list rather than appending, so after any change the
        // order shown is the server's.
        adapter.clear();
        adapter.addAll(data);
        updateEmptyView();
    }

    @Override
    public void onError2(int i, String str) {
        // On failure the previous items stay, and only the visibility is re-evaluated.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
