/*
 * Collects a user's profile details, checks them, posts them with an avatar file to the server's
 * userFillInfo.do endpoint, and on success saves the same values into the local User table and
 * opens the main page. The user id comes from an intent extra or, when that is 0, from
 * preferences. Three dialog pickers fill read-only text views, and a separate activity supplies
 * the city under request code 2. The avatar passes from ImageCapturer to the callback, then to the
 * crop activity under REQ_CROP, and onActivityResult writes the cropped bytes to a PNG file that
 * login uploads.
 */
package com.soldetia.oka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.ImageCapturer;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
@Fullscreen
@NoTitle
public class PerfectInformationActivity extends BaseActivity {

    @ViewById
    TextView tvUserName;

    @ViewById
    TextView tvOkaHao;

    @ViewById
    TextView eCity;

    @ViewById
    TextView schooling;

    @ViewById
    TextView selectZhenZhiMianMao;

    @ViewById
    TextView selectWorkExp;

    @ViewById
    ImageView avater;

    @ViewById
    EditText idCard;

    @ViewById
    EditText adress;

    @ViewById
    EditText email;

    @ViewById
    EditText name;

    @ViewById
    Button login;

    /**
     * Stays 0 when the caller passes no extra, and onCreate then replaces it with the stored user
     * id.
     */
    @Extra
    int userid;

    @OrmLiteDao(helper = DataHelper.class, model = User.class)
    public RuntimeExceptionDao<User, Integer> userDao;
    List<User> userList;

    /**
     * Username taken from the local record so it can be passed on to the main page; it stays null
     * when no local user exists for userid.
     */
    String tvusername;
    /**
     * Index of the chosen row in R.array.workexp, not its text; it is sent as workYear and saved
     * as user.workYear.
     */
    int workexp;
    ImageCapturer mCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);
        initTitle("信息完善");

        // The capturer gets its callback here, before any avatar click can start a capture.
        mCapture = new ImageCapturer(this);
        mCapture.setCaptureCallback(callback);
        if (userid == 0)
            userid = PreferencesUtil.getUserId();
        // The local record is only used to greet the user; when it is missing the labels keep
        // their layout text.
        User user = userDao.queryForId(userid);
        if (user != null) {
            tvUserName.setText("欢迎您：" + user.username);
            tvusername = user.username;
            tvOkaHao.setText("您的O卡号是：" + user.ocardNum);
        }
    }

    @Click
    public void schooling() {
        // The same array resource feeds both the dialog items and this lookup, so the clicked
        // index maps directly to the shown text.
        final String[] degreeArray = getResources().getStringArray(R.array.degree);
        new AlertDialog.Builder(this).setItems(R.array.degree,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        schooling.setText(degreeArray[which]);
                    }
                }).create().show();
    }

    @Click
    public void selectZhenZhiMianMao() {
        final String[] degreeArray = getResources().getStringArray(R.array.selectZhenZhiMianMao);
        new AlertDialog.Builder(this).setItems(R.array.selectZhenZhiMianMao,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectZhenZhiMianMao.setText(degreeArray[which]);
                    }
                }).create().show();
    }

    @Click
    public void selectWorkExp() {
        final String[] degreeArray = getResources().getStringArray(R.array.workexp);
        new AlertDialog.Builder(this).setItems(R.array.workexp, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectWorkExp.setText(degreeArray[which]);
                // The text and the index are kept together; login sends the index.
                workexp = which;
            }
        }).create().show();
    }

    @Click
    public void eCity() {
        Intent intent = new Intent();
        intent.setClass(this, ChoseCityActivity_.class);
        // Request code 2 is matched in onActivityResult to read the chosen city.
        startActivityForResult(intent, 2);
    }

    @Click
    public void login() {
        // Each check stops at the first empty field with its own toast. The ID length test comes
        // last, so "abc" passes the emptiness check but fails because it has neither 15 nor 18
        // characters.
        if (name.getText().toString().equals("")) {
            ToastUtil.toast("请输入姓名");
        } else if (idCard.getText().toString().equals("")) {
            ToastUtil.toast("请输入身份证");
        } else if (adress.getText().toString().equals("")) {
            ToastUtil.toast("请输入地址");
        } else if (selectZhenZhiMianMao.getText().toString().equals("")) {
            ToastUtil.toast("请输入政治面貌");
        } else if (email.getText().toString().equals("")) {
            ToastUtil.toast("请输入邮箱");
        } else if (eCity.getText().toString().equals("")) {
            ToastUtil.toast("请选择城市");
        } else if (schooling.getText().toString().equals("")) {
            ToastUtil.toast("请选择最高学历");
        } else if (selectWorkExp.getText().toString().equals("")) {
            ToastUtil.toast("请选择工作经验");
        } else if (imgFile == null) {
            ToastUtil.toast("请选头像");
        } else if (idCard.getText().toString().length() != 18 && idCard.getText().toString().length() != 15) {
            ToastUtil.toast("身份证号不正确！");
        } else {
            showLoading();
            RequestParams rParam = new RequestParams();
            try {
                // If attaching the file throws, the stack trace is printed and the request still
                // goes out with the remaining fields.
                rParam.put("avatar", imgFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rParam.put("id", userid);
            rParam.put("name", name.getText().toString());
            rParam.put("idnum", idCard.getText().toString());
            rParam.put("city", eCity.getText().toString());
            rParam.put("degree", schooling.getText().toString());
            rParam.put("address", adress.getText().toString());
            rParam.put("political", selectZhenZhiMianMao.getText().toString());
            rParam.put("email", email.getText().toString());
            rParam.put("workYear", workexp);

            // The endpoint name is appended to RequestFactory.Host_SERVER; the handler runs when
            // the response arrives, after this method has returned.
            RequestFactory.post(RequestFactory.Host_SERVER + "userFillInfo.do", rParam, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The loading indicator is hidden before the response is inspected, so it also
                    // goes away on a server-reported error.
                    hideLoading();
                    System.out.println("aaa==" + response);
                    // The server reports failure as code "error" with the text in msg; the user
                    // then stays on this screen with the entered values.
                    if ("error".equals(response.optString("code"))) {
                        ToastUtil.toast(response.optString("msg"));
                        return;
                    }
                    // The main page is started before the local save, but the values are still
                    // read from this activity's views, which remain valid until finish().
                    Intent intent = new Intent();
                    intent.putExtra("userid", userid);
                    intent.putExtra("tvUserName", tvusername);
                    intent.setClass(PerfectInformationActivity.this, MainPageActivity_.class);
                    startActivity(intent);
                    // 更新已保存的用户信息
                    User user = userDao.queryForId(userid);
                    if (user == null) { // 本地尚无该用户时新建
                        user = new User();
                        user.id = userid;
                    }
                    user.name = name.getText().toString();
                    user.idnum = idCard.getText().toString();
                    user.address = adress.getText().toString();
                    user.political = selectZhenZhiMianMao.getText().toString();
                    user.email = email.getText().toString();
                    user.city = eCity.getText().toString();
                    user.degree = schooling.getText().toString();
                    user.workYear = workexp;
                    try {
                        // The server's data field is taken as the new avatar value; when it is
                        // missing, an existing record keeps its old avatar.
                        if (response.has("data")) user.avatar = response.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // createOrUpdate inserts or updates by id, so a record created just above is
                    // inserted.
                    userDao.createOrUpdate(user);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // After the inherited failure handling, only the raw body is logged; no toast
                    // is shown here.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LogX.print("resp==" + responseString);
                }
            });
        }
    }

    //	工作经验列表适配器
    private BaseAdapter adapterWorkExp = new BaseAdapter() {
        // The strings are read through the application context because this initializer runs while
        // the activity is being constructed.
        private String[] data = GlobalVar.appContext.getResources()
                .getStringArray(R.array.workexp);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // A recycled row is reused and fully restyled, so earlier settings never carry over.
            if (convertView != null) {
                tv = (TextView) convertView;
            } else {
                tv = new TextView(PerfectInformationActivity.this);
            }

            tv.setTextSize(20f);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 10, 0, 10);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setText(getItem(position));
            return tv;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String getItem(int position) {
            return data[position];
        }

        @Override
        public int getCount() {
            return data.length;
        }
    };

    @Click
    public void avater() {
        // The result reaches the callback through onActivityResult, which hands every result to
        // mCapture.
        mCapture.startCapture(callback);
    }

    File imgFile;

    ImageCapturer.CaptureResultCallback callback = new ImageCapturer.CaptureResultCallback() {
        @Override
        public void onResult(File file) {
            // The capture result goes to the crop screen by path; the crop result comes back under
            // REQ_CROP.
            Intent intent = new Intent(PerfectInformationActivity.this, CropImageActivity_.class);
            intent.putExtra("file", file.getAbsolutePath());
            startActivityForResult(intent, REQ_CROP);
        }

        @Override
        public void onResult(Bitmap bitmap) {

        }
    };

    public static final int REQ_CROP = 400;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the capturer first so it can handle its own request codes and call
        // the callback. The crop and city branches below then check their own codes.
        mCapture.onCaptureResult(requestCode, resultCode, data);

        if (requestCode == REQ_CROP && resultCode == RESULT_OK) {

            // The crop screen returns the image as raw bytes under "data", and they are written
            // unchanged to the file.
            byte[] bmData = data.getByteArrayExtra("data");
            // The random UUID gives each crop a new file name in external storage, so an earlier
            // file is never overwritten.
            File file = new File(Environment.getExternalStorageDirectory(), "tempFile" + UUID.randomUUID().toString() + ".png");
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(bmData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Setting imgFile lets login's avatar check pass, and the same path drives the
            // on-screen preview.
            imgFile = file;
            AvatarManager.setAvatar(avater, imgFile.getAbsolutePath());
        } else if (requestCode == 2) {
            // Cancelling the city picker can return no intent or no extras; the city text is then
            // left as it was.
            if (data == null || data.getExtras() == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            eCity.setText(result);
        }
    }
}
