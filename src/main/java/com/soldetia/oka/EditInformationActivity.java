/*
 * Edits one text value for the caller: the content extra fills the box, save returns the edited
 * text under "result" with RESULT_OK, and the title-bar menu closes without a result.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

/**
 * 个人信息修改页面
 */
@EActivity
@NoTitle
@Fullscreen
public class EditInformationActivity extends BaseActivity {
	@Extra
	String content;
	@ViewById
	EditText edContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_information);
        initTitle("编辑信息", "取消");
        edContent.setText(content);
        // Closing here sets no result, so the caller gets RESULT_CANCELED and no "result" extra.
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	@Click
	public void save() {
		Intent intent = new Intent();
		intent.putExtra("result", edContent.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
