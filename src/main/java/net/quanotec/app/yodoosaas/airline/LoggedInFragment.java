/*
 * Builds a plain vertical layout in code with the already-logged-in prompt and one confirm button.
 * The button gets the btn_confirm id so onClick can recognise it, and tapping it only closes the
 * hosting activity without sending any request.
 */
package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/** Tells the user that the web console is already logged in with this account. */
public class LoggedInFragment extends BaseListFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView promptText = new TextView(getActivity());
        promptText.setText(R.string.toast_web_logined);
        layout.addView(promptText);
        Button confirmButton = new Button(getActivity());
        confirmButton.setId(R.id.btn_confirm);
        confirmButton.setText(R.string.btn_sure);
        confirmButton.setOnClickListener(this);
        layout.addView(confirmButton);
        return layout;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button uses this listener, and the id check keeps any other view that
        // shares it from closing the screen.
        if (v.getId() == R.id.btn_confirm) {
            getActivity().finish();
        }
    }
}
