/*
 * Robolectric tests for the resume screens: My O卡, the resume in "myOka" mode, its text, career,
 * record, basic-info and avatar editors, and first-time profile completion. signedInWithProfile()
 * posts a full profile to the server before signing in through the login screen, so the sign-in
 * lands on the main page and leaves a local user record and a stored user id. Editors follow one
 * pattern. A click records the started intent, and the test builds that activity and acts in it.
 * It then hands that activity's result code and intent back to the parent with receiveResult,
 * because separately built activities do not deliver results to each other. Each test uses its own
 * mobile number so server records do not collide.
 */
package com.soldetia.oka;

import static com.soldetia.oka.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.util.PreferencesUtil;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My O卡, the resume ("myOka") and its editors. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
	/**
	 * Every profile uses this number, and the resume test asserts the sex and birthday shown for
	 * it.
	 */
	static final String ID_NUM = "110101199003071234";

	/** Registers, fills the profile on the server, signs in through the login screen; returns the user id. */
	static int signedInWithProfile(String mobile, String name) {
		// data.id in the registration reply is the server id that userFillInfo.do needs.
		String id = JSON.parseObject(registerOnServer(mobile, "abc123")).getJSONObject("data").getString("id");
		// With the profile already filled on the server, signIn goes to the main page.
		// newUserCompletingProfileCanOpenBasicInfo shows that without it the sign-in goes to the
		// completion screen.
		post("userFillInfo.do", "id=" + id + "&name=" + enc(name) + "&idnum=" + ID_NUM + "&city=" + enc("北京")
				+ "&degree=" + enc("本科") + "&address=" + enc("北京市朝阳区") + "&political=" + enc("群众")
				+ "&email=t" + mobile + "@example.com&workYear=2");
		assertEquals(MainPageActivity_.class.getName(), signIn(mobile, "abc123").getComponent().getClassName());
		// The returned id is the one the sign-in stored in preferences.
		return PreferencesUtil.getUserId();
	}

	static WriteOkaActivity_ myResume(int userId) {
		Intent i = new Intent().putExtra("userid", userId).putExtra("WriteOka", "myOka");
		return Robolectric.buildActivity(WriteOkaActivity_.class, i).setup().get();
	}

	static String text(Activity a, int id) {
		// Both overloads cast to TextView, so an id of a non-text view throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void chooseItem(int which) {
		// The index is the position in the latest alert dialog's list, so chooseItem(4) picks the
		// fifth entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** The camera's part: the photo file written where the app asked, then the result; then the crop screen. */
	static void takeAvatar(Activity a, int avatarId) throws Exception {
		// The test provider answers the app's MediaStore requests.
		Robolectric.setupContentProvider(AccountTest.Media.class, MediaStore.AUTHORITY);
		click(a, avatarId);
		// Item 1 of the avatar dialog is the camera, as the IMAGE_CAPTURE check below confirms.
		chooseItem(1);
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", cam.intent.getAction());
		// The file must exist before the result arrives, because the result carries an empty
		// intent and the app can only read the path it requested.
		AccountTest.picture(AccountTest.Media.scanned);
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImageActivity_.class.getName(), crop.intent.getComponent().getClassName());
		CropImageActivity_ c = Robolectric.buildActivity(CropImageActivity_.class, crop.intent).setup().get();
		click(c, R.id.okBtn);
		waitFor(c::isFinishing);
		// The parent gets the crop screen's own result intent, just as the camera result was
		// delivered above.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
	}

	@Test
	public void myOkaShowsCreationDateAndUploadsResume() {
		int id = signedInWithProfile("13533300001", "上传者");
		Intent i = new Intent().putExtra("userid", id).putExtra("tvUserName", "上传者");
		MyOkaActivity_ oka = Robolectric.buildActivity(MyOkaActivity_.class, i).setup().get();
		// Only the prefix is checked: 创建于 followed by today's date in yyyy-MM-dd.
		assertTrue(text(oka, R.id.createTime).startsWith("创建于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		// Records are written through the screen's own DAOs, so the upload sends them. There is
		// one education row, no work rows (hence the empty workJson), and skills, jobClass and
		// industry on the user.
		EduExp e = new EduExp();
		e.setUserId(id);
		e.setSchool("北京大学");
		e.setStartDate(new Date(0));
		e.setEndDate(new Date(1000));
		oka.eduDao.create(e);
		User u = oka.userDao.queryForId(id);
		u.skills = "Java";
		u.jobClass = "软件开发";
		u.industry = "互联网";
		oka.userDao.update(u);
		// The upload is first made to fail; the plain click after it must succeed.
		clickWhileFailing(oka, R.id.uploadOka, "uploadUserOka");
		click(oka, R.id.uploadOka);
		waitForToast("上传成功");
		JSONObject data = JSON.parseObject(post("getUserInfo.do", "userId=" + id)).getJSONObject("data");
		assertEquals("北京大学", data.getJSONArray("eduJson").getJSONObject(0).getString("school"));
		assertEquals(0, data.getJSONArray("workJson").size());
		assertEquals("Java", data.getString("skills"));
		assertEquals("软件开发", data.getString("jobClass"));
		assertEquals("互联网", data.getString("industry"));

		// open leads to the resume screen in myOka mode for the same user id.
		click(oka, R.id.open);
		Intent next = shadowOf(oka).getNextStartedActivity();
		assertEquals(WriteOkaActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("myOka", next.getStringExtra("WriteOka"));
		assertEquals(id, next.getIntExtra("userid", 0));
		// an upload the server refuses (a user it does not know) is not reported as done
		u.id = 99999;
		// A copy of the user under id 99999 exists locally but not on the server, so the upload is
		// sent and refused.
		oka.userDao.create(u);
		click(Robolectric.buildActivity(MyOkaActivity_.class, new Intent().putExtra("userid", 99999)).setup().get(), R.id.uploadOka);
		waitForToast("用户不存在");
	}

	@Test
	public void resumeShowsProfileCompletenessFoldsAndEvaluations() throws Exception {
		int id = signedInWithProfile("13533300002", "简历人");
		WriteOkaActivity_ r = myResume(id);
		assertEquals("简历人", text(r, R.id.name));
		assertEquals("男", text(r, R.id.tvSex));
		assertEquals("1990-03-07", text(r, R.id.tvBirthday));
		// Only basic information counts at first. The next test shows that filling three text
		// sections raises it by 30 points to 40%.
		assertEquals("完整度：10%", text(r, R.id.完整度));
		View body = r.findViewById(R.id.展开基本信息);
		// The test compares with the starting visibility instead of a fixed value, so it holds
		// whether the section starts open or folded; two clicks must restore it.
		int shown = body.getVisibility();
		click(r, R.id.基本信息);
		assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, body.getVisibility());
		click(r, R.id.基本信息);
		assertEquals(shown, body.getVisibility());

		ListView companies = (ListView) r.findViewById(R.id.companyList);
		waitFor(() -> companies.getAdapter() != null);
		// A new user has no company evaluations.
		assertEquals(0, companies.getAdapter().getCount());
		// an evaluation as the server keeps it for company staff
		r.companyToPositionAdapter.setData(new org.json.JSONArray("[{\"corpName\":\"星河软件\",\"job\":\"工程师\",\"evaluation\":9}]"));
		// A null convertView makes the adapter inflate a fresh row for position 0.
		View row = r.companyToPositionAdapter.getView(0, null, companies);
		assertEquals("星河软件", text(row, R.id.companyName));
		assertEquals("工程师", text(row, R.id.job));
	}

	@Test
	public void skillsJobOthersAndCareerInfoEditsShowAndAreStored() {
		int id = signedInWithProfile("13533300003", "编辑人");
		WriteOkaActivity_ r = myResume(id);
		// Each pair is an edit button and the text view that shows the saved value when the editor
		// returns.
		int[][] views = {{R.id.技能编辑, R.id.tvJiNengContent}, {R.id.当前编辑, R.id.tvDangQianContent}, {R.id.其他编辑, R.id.tvZiWoContent}};
		String[] values = {"Java", "工程师", "爱好读书"};
		for (int k = 0; k < 3; k++) {
			click(r, views[k][0]);
			IntentForResult f = shadowOf(r).getNextStartedActivityForResult();
			EditInformationActivity_ e = Robolectric.buildActivity(EditInformationActivity_.class, f.intent).setup().get();
			type(e, R.id.edContent, values[k]);
			click(e, R.id.save);
			// Without receiveResult the resume screen would never see the editor's value.
			shadowOf(r).receiveResult(f.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
			assertEquals(values[k], text(r, views[k][1]));
		}
		// 10% + 3 × 10 = 40%.
		assertEquals("完整度：40%", text(r, R.id.完整度));
		User u = r.userDao.queryForId(id);
		// Joining with | checks all three stored fields in one assertion.
		assertEquals("Java|工程师|爱好读书", u.skills + "|" + u.job + "|" + u.others);

		click(r, R.id.职业信息编辑);
		IntentForResult z = shadowOf(r).getNextStartedActivityForResult();
		ZhiyeEditActivity_ ze = Robolectric.buildActivity(ZhiyeEditActivity_.class, z.intent).setup().get();
		// Each picker screen is answered directly with a "name" extra instead of being built.
		click(ze, R.id.jobClass);
		IntentForResult pick = shadowOf(ze).getNextStartedActivityForResult();
		assertEquals(ProfessionalCategoryActivity_.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(ze).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("name", "软件开发"));
		click(ze, R.id.industry);
		pick = shadowOf(ze).getNextStartedActivityForResult();
		assertEquals(IndustryCategoriesActivity_.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(ze).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("name", "互联网"));
		click(ze, R.id.save);
		shadowOf(r).receiveResult(z.intent, shadowOf(ze).getResultCode(), shadowOf(ze).getResultIntent());
		// contains is used because the label may carry more than the chosen name.
		assertTrue(text(r, R.id.jobClass).contains("软件开发"));
		assertTrue(text(r, R.id.industry).contains("互联网"));
		u = r.userDao.queryForId(id);
		assertEquals("软件开发|互联网", u.jobClass + "|" + u.industry);
	}

	static EditItemActivity_ openForm(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(EditItemActivity_.class, i).setup().get();
	}

	/**
	 * Day 1 is fixed and the month is zero-based in DatePicker. So month 8 shows as 09 and month 5
	 * as 06, giving 2011年09月-2015年06月 below.
	 */
	static void pickDate(Activity a, int id, int year, int month) {
		click(a, id);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void addEdu(EduActivity_ list, String school, int from, int to) {
		click(list, R.id.addEdu);
		EditItemActivity_ f = openForm(list);
		type(f, R.id.school, school);
		type(f, R.id.profession, "计算机");
		pickDate(f, R.id.startTime, from, 8);
		pickDate(f, R.id.endTime, to, 5);
		click(f, R.id.degree);
		// Degree item 4 appears in the list as 本科.
		chooseItem(4);
		click(f, R.id.save);
		// A complete form closes itself on save.
		assertTrue(f.isFinishing());
	}

	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		// null when the field has no error set.
		return e == null ? null : e.toString();
	}

	@Test
	public void recordsAreAddedNewestFirstEditedDeletedAndEmptyNamesRefused() {
		int id = signedInWithProfile("13533300004", "经历人");
		ActivityController<WriteOkaActivity_> rc = Robolectric.buildActivity(WriteOkaActivity_.class,
				new Intent().putExtra("userid", id).putExtra("WriteOka", "myOka")).setup();
		WriteOkaActivity_ r = rc.get();
		// Work and project editors reuse the list and form screens; saving an empty form puts the
		// error on its name field and leaves the form open.
		int[] editors = {R.id.工作编辑, R.id.项目编辑};
		int[] names = {R.id.comp, R.id.projectName};
		String[] errors = {"请填写公司", "请填写项目名称"};
		for (int k = 0; k < 2; k++) {
			click(r, editors[k]);
			EduActivity_ l = Robolectric.buildActivity(EduActivity_.class, shadowOf(r).getNextStartedActivity()).setup().get();
			click(l, R.id.addEdu);
			EditItemActivity_ f = openForm(l);
			click(f, R.id.save);
			assertEquals(errors[k], error(f, names[k]));
			assertTrue(!f.isFinishing());
		}

		click(r, R.id.教育情况编辑);
		// The controller is kept because the list is read after pause().resume() following each
		// save.
		ActivityController<EduActivity_> lc = Robolectric.buildActivity(EduActivity_.class, shadowOf(r).getNextStartedActivity()).setup();
		EduActivity_ list = lc.get();
		assertEquals("教育经历", text(list, R.id.label));
		click(list, R.id.addEdu);
		EditItemActivity_ empty = openForm(list);
		click(empty, R.id.save);
		assertEquals("请填写学校", error(empty, R.id.school));
		addEdu(list, "第一中学", 2008, 2011);
		lc.pause().resume();
		addEdu(list, "清华大学", 2011, 2015);
		lc.pause().resume();
		ListView lv = (ListView) list.findViewById(R.id.listV);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		// The school added last is row 0.
		assertEquals("清华大学", text(first, R.id.school));
		assertEquals("2011年09月-2015年06月", text(first, R.id.year));
		assertEquals("本科", text(first, R.id.degree));

		// Row 1 is the older record, 第一中学, and its form opens pre-filled.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.edit).performClick();
		EditItemActivity_ f = openForm(list);
		assertEquals("第一中学", text(f, R.id.school));
		assertEquals("2008年09月", text(f, R.id.startTime));
		type(f, R.id.school, "第二中学");
		click(f, R.id.save);
		lc.pause().resume();
		// Editing replaces the record, so the count stays at 2.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("第二中学", text(lv.getAdapter().getView(1, null, lv), R.id.school));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.del).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is deleted until the dialog is confirmed.
		assertEquals(2, lv.getAdapter().getCount());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The count drops to 1 without a resume, so deleting refreshes the list itself.
		assertEquals(1, lv.getAdapter().getCount());
		// Resuming the resume screen reloads it, and it shows only the remaining record.
		rc.pause().resume();
		ListView shown = (ListView) r.findViewById(R.id.eduListV);
		assertEquals(1, shown.getAdapter().getCount());
		assertEquals("第二中学", text(shown.getAdapter().getView(0, null, shown), R.id.school));
	}

	@Test
	public void basicInfoEditShowsOnReturnAndStoresWorkYear() {
		int id = signedInWithProfile("13533300005", "旧名字");
		WriteOkaActivity_ r = myResume(id);
		click(r, R.id.基本编辑);
		IntentForResult f = shadowOf(r).getNextStartedActivityForResult();
		BasicInfoEditActivity_ b = Robolectric.buildActivity(BasicInfoEditActivity_.class, f.intent).setup().get();
		// workYear 2 from signedInWithProfile shows as 1-3年. Choosing item 4 then stores workYear
		// 4, which reopens as 5-10年.
		assertEquals("1-3年", text(b, R.id.selectWorkExp));
		type(b, R.id.name, "新名字");
		type(b, R.id.adress, "上海市");
		click(b, R.id.selectWorkExp);
		chooseItem(4);
		// login is this form's save; on success it starts a screen carrying the new name as
		// tvUserName and finishes.
		click(b, R.id.login);
		waitFor(b::isFinishing);
		assertEquals("新名字", shadowOf(b).getNextStartedActivity().getStringExtra("tvUserName"));
		shadowOf(r).receiveResult(f.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("新名字", text(r, R.id.name));
		assertEquals("上海市", text(r, R.id.tvAdress));
		assertEquals(4, JSON.parseObject(post("getUserInfo.do", "userId=" + id)).getJSONObject("data").getIntValue("workYear"));
		// Built without an intent, the form loads the signed-in user.
		BasicInfoEditActivity_ again = Robolectric.buildActivity(BasicInfoEditActivity_.class).setup().get();
		assertEquals("5-10年", text(again, R.id.selectWorkExp));
		// saving after changing only the e-mail keeps the work years
		type(again, R.id.email, "new@example.com");
		click(again, R.id.login);
		waitFor(again::isFinishing);
		assertEquals(4, JSON.parseObject(post("getUserInfo.do", "userId=" + id)).getJSONObject("data").getIntValue("workYear"));
		// Both the server and the local record keep workYear 4.
		assertEquals(4, (int) again.userDao.queryForId(id).workYear);
		// a failed save says so; one the server refuses (a user it does not know) stays on the form
		BasicInfoEditActivity_ c = Robolectric.buildActivity(BasicInfoEditActivity_.class).setup().get();
		// c was built after the name change, so its form holds 新名字, and this first save only
		// fails.
		clickWhileFailing(c, R.id.login, "userFillInfo");
		User u = c.userDao.queryForId(id);
		u.id = 99999;
		c.userDao.create(u);
		BasicInfoEditActivity_ refused = Robolectric.buildActivity(BasicInfoEditActivity_.class, new Intent().putExtra("userid", 99999)).setup().get();
		click(refused, R.id.login);
		waitForToast("用户不存在");
		assertFalse(refused.isFinishing());
		// saved when the user's local record is gone, it is stored anew
		c.userDao.deleteById(id);
		click(c, R.id.login);
		waitFor(c::isFinishing);
		// The record stored anew carries the name from c's form.
		assertEquals("新名字", c.userDao.queryForId(id).name);
	}

	@Test
	public void newUserCompletingProfileCanOpenBasicInfo() throws Exception {
		registerOnServer("13533300006", "abc123");
		// The account has no profile, so the sign-in intent leads to the completion screen, which
		// is built from it.
		PerfectInformationActivity_ p = Robolectric.buildActivity(PerfectInformationActivity_.class,
				signIn("13533300006", "abc123")).setup().get();
		type(p, R.id.name, "新用户");
		type(p, R.id.idCard, ID_NUM);
		type(p, R.id.adress, "北京市");
		type(p, R.id.email, "n13533300006@example.com");
		((TextView) p.findViewById(R.id.eCity)).setText("北京");
		click(p, R.id.schooling);
		chooseItem(4);
		click(p, R.id.selectZhenZhiMianMao);
		chooseItem(0);
		click(p, R.id.selectWorkExp);
		// Item 3 is stored and later shown as 3-5年.
		chooseItem(3);
		takeAvatar(p, R.id.avater);
		clickWhileFailing(p, R.id.login, "userFillInfo");
		click(p, R.id.login);
		waitFor(p::isFinishing);
		BasicInfoEditActivity_ b = Robolectric.buildActivity(BasicInfoEditActivity_.class).setup().get();
		assertEquals("3-5年", text(b, R.id.selectWorkExp));
		assertEquals("新用户", text(b, R.id.name));
	}

	@Test
	public void newAvatarIsCroppedUploadedAndServed() throws Exception {
		int id = signedInWithProfile("13533300007", "头像人");
		WriteOkaActivity_ r = myResume(id);
		takeAvatar(r, R.id.avater);
		// String.valueOf turns a null avatar into "null", which the replace empties, so the wait
		// continues while the avatar is null or empty.
		waitFor(() -> !"".equals(String.valueOf(r.userDao.queryForId(id).avatar).replace("null", "")));
		String name = r.userDao.queryForId(id).avatar;
		assertEquals(name, JSON.parseObject(post("getUserInfo.do", "userId=" + id)).getJSONObject("data").getString("avatar"));
		// The server must serve the uploaded file under OKSystem/avatar/ with a non-empty body.
		try (InputStream in = new URL("http://127.0.0.1:" + server().getPort() + "/OKSystem/avatar/" + name).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}
}
