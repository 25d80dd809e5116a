/*
 * Exercises the car owner verification screen. Two certificate slots are filled through the camera
 * and crop steps, then the name and photos are uploaded and the server marks the user. Without a
 * user the screen asks for login first, and a picked photo whose URI names no file starts nothing.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.zennolin.ecar.android.model.UserInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserCarAuthTest extends AppTest {

	/** Takes a photo with the camera for one slot and accepts the crop. */
	static void photo(UserCarAuthActivity auth, int slot) throws Exception {
		auth.findViewById(slot).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);// 相机
		ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
		// The camera is given a file URI to write to; the test writes that file itself.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Four bytes that open a PNG signature give the path an existing file when the result
		// arrives.
		Files.write(new File(out.getPath()).toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// Data is null, so the screen must read the photo from the file it named.
		shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The next start-for-result is the crop, which is accepted at once.
		shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	@Test
	public void ownerSendsNameAndPhotosForReview() throws Exception {
		String cid = ((UserInfo) LoginTest.viaScreen("13800138000").getParcelableExtra("userData")).getCid();
		UserCarAuthActivity auth = start(UserCarAuthActivity.class, null);
		((EditText) auth.findViewById(R.id.etName)).setText("张三");
		photo(auth, R.id.tvUpCertificates);
		photo(auth, R.id.tvReUpCertificates);
		auth.findViewById(R.id.btnAdd).performClick();
		StartApp.settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(auth.isFinishing());
		assertEquals(1, call("UserGet", "cid", cid).getJSONObject("user").getInt("carauth"));
		// once sent, the screen only shows the state
		assertEquals(View.GONE, start(UserCarAuthActivity.class, null).findViewById(R.id.btnAdd).getVisibility());
	}

	@Test
	public void withoutUserItAsksForLoginFirst() throws Exception {
		UserCarAuthActivity auth = start(UserCarAuthActivity.class, null);
		// With no stored user, the screen opens login for a result as soon as it starts.
		ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(auth).receiveResult(login.intent, Activity.RESULT_OK, LoginTest.viaScreen("13800138000"));
		// The login result fills the phone field and shows the upload button.
		assertEquals("13800138000", ((EditText) auth.findViewById(R.id.etPhone)).getText().toString());
		assertEquals(View.VISIBLE, auth.findViewById(R.id.btnAdd).getVisibility());
	}

	@Test
	public void aPickedPhotoWithNoFileIsNotCropped() throws Exception {
		login("13800138000");
		UserCarAuthActivity auth = start(UserCarAuthActivity.class, null);
		// onActivityResult is called directly, with a content URI that maps to no file.
		auth.onActivityResult(UserCarAuthActivity.CODE_OF_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
		assertNull(shadowOf(auth).getNextStartedActivity());
	}
}
