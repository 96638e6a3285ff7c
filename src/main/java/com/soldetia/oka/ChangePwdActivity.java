/*
 * Changes the user's password after local checks: each failing field gets an inline error, and
 * only when all pass are the old and new passwords sent with the user id to changePwd.do. The
 * screen closes only when the reply carries data.
 */
package com.soldetia.oka;

import android.text.TextUtils;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_changepwd)
@NoTitle
public class ChangePwdActivity extends BaseActivity {

    @ViewById
    EditText oldPwd;
    @ViewById
    EditText newPwd;
    @ViewById
    EditText repeatPwd;

    @AfterViews
    public void init() {
        initTitle("修改密码");
    }

    @Click
    public void ok() {
        // The checks run in this order and stop at the first failure, so one tap marks at most one
        // field.
        if (TextUtils.isEmpty(oldPwd.getText())) {
            oldPwd.setError("请输入当前密码");
        } else if (TextUtils.isEmpty(newPwd.getText())) {
            newPwd.setError("请输入新密码");
        } else if (TextUtils.isEmpty(repeatPwd.getText())) {
            repeatPwd.setError("请重复输入新密码");
        } else if (!newPwd.getText().toString().equals(repeatPwd.getText().toString())) {
            repeatPwd.setError("两次输入的密码不一致");
        } else {
            RequestParams rParam = new RequestParams();
            rParam.put("userId", PreferencesUtil.getUserId());
            rParam.put("oldPwd", oldPwd.getText().toString());
            rParam.put("newPwd", newPwd.getText().toString());
            showLoading();
            RequestFactory.post(RequestFactory.Host_SERVER + "changePwd.do", rParam, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only a non-null object from getRespData counts as success; otherwise the
                    // screen stays open with the fields as typed.
                    JSONObject json = (JSONObject) getRespData(response);
                    if (null!=json) {
                        ToastUtil.toast("修改成功");
                        finish();
                    }
                }
            });
        }
    }

}
