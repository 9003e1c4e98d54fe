/*
 * Lets the user change their name. initView fills the field from the "name" extra, and the title
 * bar's commit button calls userUpdate, which checks the text and sends an update request. If the
 * server answers with status 1, the new name is saved to UserSp and returned to the caller as the
 * "username" result extra, and the activity finishes. The ten-character limit is only warned about
 * while typing; it is enforced when userUpdate runs.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class UpdateUserNameActivity extends TitleBarBaseActivity {

    private EditText update_username_edt;
    private TextView right_close;
    /**
     * Text sent by the last userUpdate call. The success callback sets it again from the request
     * map.
     */
    String name;
    /**
     * Name this screen opened with, compared against the input when commit is pressed.
     */
    String username;

    @Override
    public int setContentContainer() {
        return R.layout.activity_update_user_name;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("用户名");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        update_username_edt = findViewById(R.id.update_username_edt);
        right_close = findViewById(R.id.right_close);
        // The caller must supply the "name" extra, because the next two lines dereference it.
        username = getIntent().getStringExtra("name");
        update_username_edt.setText(username);
        update_username_edt.setSelection(username.length());
        setRightButtonSecondVisible(true);
        setRightButtonSecond(R.string.commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed for this comparison only. If it is unchanged, a toast is
                // shown and no request is sent; userUpdate sends the untrimmed text.
                if (username.equals(update_username_edt.getText().toString().trim())) {
                    ViewUtil.showToast("用户名已存在");
                } else {
                    userUpdate();
                }
            }
        });
        right_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also fires afterTextChanged, with a length of 0.
                update_username_edt.setText("");
            }
        });
        update_username_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only shows a toast and does not truncate, so text over ten characters stays in
                // the field until userUpdate rejects it.
                if (s.length() > 10) {
                    ViewUtil.showToast("不能超过十个字哦~");
                }
            }
        });
    }

    private void userUpdate() {
        // Not trimmed, so leading and trailing spaces count toward the ten-character limit and are
        // sent as part of the name.
        name = update_username_edt.getText().toString();
        if (ValidateUtil.strIsNull(name)) {
            ViewUtil.showToast("用户名不能为空");
        } else {
            if (name.length() > 10) {
                ViewUtil.showToast("不能超过十个字哦~");
            } else {
                // A TreeMap keeps the keys in sorted order (attribute, content, time, userId) when
                // the map is passed along with NetUtil.sort of it.
                final Map<String, String> params = new TreeMap<>();
                params.put("userId", UserSp.getInstance().getUserId(this) + "");
                params.put("attribute", "username");
                params.put("content", name);
                // Milliseconds here, while the avatar upload in UserDataActivity sends seconds.
                params.put("time", System.currentTimeMillis() + "");
                NetUtil.getInstance().sendGet(this, MyApi.userupdate, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // Any status other than 1 leaves the screen open and shows nothing.
                            if (response.getInt("status") == 1) {
                                Intent intent = new Intent();
                                // Reading from the captured request map gives exactly the value
                                // that was sent, even if name has changed since.
                                name = params.get("content");
                                intent.putExtra("username", name);
                                UserSp.getInstance().setUsername(UpdateUserNameActivity.this, name);
                                // UserDataActivity reads the "username" extra under
                                // REQUEST_CODE_UPDATE_USER_NAME.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFaile(String error) {
                        super.onFaile(error);
                    }
                });
            }
        }
    }
}
