/*
 * Checks the photo screens: team and fan photo grids filled from StandInServer, picking or taking
 * a photo and uploading it, and the fun photo editor that saves through MediaProvider and shares
 * to Facebook and Twitter. Picker and camera requests are answered with
 * shadowOf(activity).receiveResult, so the app gets a result as if another activity had returned
 * one. Downloads are awaited by counting the grid cells whose background is a real photo.
 * StandInServer's switches and MediaProvider.refuse are static, so tests that set them reset them
 * in finally blocks.
 */
package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.StandInServer;

public class PhotosTest extends AppTest {
	/** Grid cells that show a downloaded photo (the placeholder is 128 wide). */
	static int photos(Button[] cells) {
		// Counts only BitmapDrawable backgrounds whose bitmap is not 128 pixels wide; a null or
		// other drawable fails instanceof and is skipped, so a cell still showing the placeholder
		// counts as empty.
		int n = 0;
		for (Button cell : cells) {
			Drawable d = cell.getBackground();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() != 128)
				n++;
		}
		return n;
	}

	static String last(List<String> names) {
		// Gives the newest name; an empty list makes get(-1) throw.
		return names.get(names.size() - 1);
	}

	IntentForResult requested(String action, int code) {
		// Takes the next request the activity started for a result and checks its action and
		// request code, so the test fails if the app asked for the wrong picker or used the wrong
		// code.
		IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, sent.intent.getAction());
		assertEquals(code, sent.requestCode);
		return sent;
	}

	@Test
	public void teamPhotosPageByNineAndShowFullScreen() throws Exception {
		click(1000);
		click(1);
		IcePhotosView grid = model.icephotosv;
		await(() -> photos(grid.icephotobuttons) == 9);
		// The app keeps each URL with the {filedir_1} prefix as the server gave it.
		assertEquals("{filedir_1}team01.jpg", grid.iceURLList.get(0));
		// Child 2 pages forward; the second page holds only the last three of twelve pictures, so
		// three cells get photos.
		grid.getChildAt(2).performClick();
		await(() -> photos(grid.icephotobuttons) == 3);
		assertEquals("[{filedir_1}team10.jpg, {filedir_1}team11.jpg, {filedir_1}team12.jpg]", grid.iceURLList.toString());
		// Child 1 pages back, returning icestart to 0 and the grid to nine photos.
		grid.getChildAt(1).performClick();
		await(() -> photos(grid.icephotobuttons) == 9);
		assertEquals(0, grid.icestart);
		// Tapping a cell puts the full image on mainv; back then removes it, clears fullImage and
		// returns to viewstate 1100.
		grid.icephotobuttons[4].performClick();
		assertSame(model.mainv, model.fullImage.getParent());
		assertTrue(model.BackButtonPress());
		assertNull(model.fullImage);
		assertEquals(1100, model.viewstate);
	}

	@Test
	public void pagingLeftOnTheFirstPageStays() throws Exception {
		click(1000);
		click(1);
		await(() -> photos(model.icephotosv.icephotobuttons) == 9);
		model.icephotosv.getChildAt(1).performClick();
		// Paging back from the first page opens no wait dialog and keeps icestart at 0 with the
		// nine photos.
		assertFalse(model.mDialog.isShowing());
		assertEquals(0, model.icephotosv.icestart);
		assertEquals(9, photos(model.icephotosv.icephotobuttons));
	}

	@Test
	public void photosCloseTheWaitWhenTheServerDoesNotAnswer() throws Exception {
		StandInServer.SetDown("teamphotos.php", true);
		try {
			click(1000);
			click(1);
			loaded();
			// With the list script down the grid stays empty, and loaded() still returns, so the
			// wait is closed.
			assertEquals(0, photos(model.icephotosv.icephotobuttons));
		} finally {
			StandInServer.SetDown("teamphotos.php", false);
		}
		List<String> pictures = new ArrayList<String>(StandInServer.fanUploads.keySet());
		// Every fan upload name and the remaining team and fan pictures are switched down, so the
		// team second page and the fan grid get their lists but no images.
		pictures.addAll(List.of("team10.jpg", "team11.jpg", "team12.jpg", "fan01.jpg", "fan02.jpg", "fan03.jpg", "fan04.jpg"));
		for (String picture : pictures)
			StandInServer.SetDown(picture, true);
		try {
			model.icephotosv.getChildAt(2).performClick();
			loaded();
			click(99);
			click(2);
			loaded();
			assertEquals(0, photos(model.fanphotosv.fanphotobuttons));
		} finally {
			for (String picture : pictures)
				StandInServer.SetDown(picture, false);
		}
	}

	/** Native graphics: the legacy mode decodes a picture from any path, even none. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPhotoIsUploadedAndShowsInFanPhotos() throws Exception {
		File file = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		click(1000);
		click(3);
		// The first pass answers the picker with a null path, which must leave imageset false; the
		// second gives the real file and sets it.
		for (String picture : new String[] { null, file.getPath() }) {
			MediaProvider.picture = picture;
			click(3);
			IntentForResult pick = requested(Intent.ACTION_PICK, 10);
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/5")));
			assertEquals(picture != null, model.uploadphotosv.imageset);
		}
		// The picked image is 240 pixels wide and the preview shows it 480 wide.
		assertEquals(480, ((BitmapDrawable) model.uploadphotosv.selectedImageView.getDrawable()).getBitmap().getWidth());
		int before = StandInServer.fanUploads.size();
		click(5);
		loaded();
		assertEquals("Your upload has been recieved.", alert());
		assertEquals(before + 1, StandInServer.fanUploads.size());
		String name = last(new ArrayList<String>(StandInServer.fanUploads.keySet()));

		click(99);
		click(2);
		// Waits for at least five photos: the new upload plus fan01 to fan04.
		await(() -> photos(model.fanphotosv.fanphotobuttons) >= 5);
		// The newest upload's name must head fanURLList, so it shows first.
		assertEquals(name, model.fanphotosv.fanURLList.get(0));
		assertTrue(model.fanphotosv.fanURLList.contains("fan04.jpg"));
	}

	@Test
	public void aCameraPhotoGoesToThePreviewAndARefusedUploadSaysSo() throws Exception {
		click(1000);
		click(3);
		click(4);
		IntentForResult camera = requested(MediaStore.ACTION_IMAGE_CAPTURE, 20);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)));
		assertTrue(model.uploadphotosv.imageset);
		// A camera result sets imageset and resets the message to a single space; its 120-wide
		// bitmap is shown 384 wide.
		assertEquals(" ", model.uploadphotosv.messageView.getText().toString());
		assertEquals(384, ((BitmapDrawable) model.uploadphotosv.selectedImageView.getDrawable()).getBitmap().getWidth());
		// With the upload script down the upload fails and the failure alert appears.
		StandInServer.SetDown("uploadfanphoto.php", true);
		try {
			click(5);
			loaded();
			assertEquals("Your upload has failed. Please try again.", alert());
		} finally {
			StandInServer.SetDown("uploadfanphoto.php", false);
		}
	}

	@Test
	public void uploadWithoutAPhotoAsksForOne() {
		click(1000);
		click(3);
		click(5);
		assertEquals("You must first select or take a photo.", alert());
		// The refusal leaves no wait dialog showing.
		assertFalse(model.mDialog.isShowing());
	}

	/** Takes a blue fun photo; gives the editor that opens on it. */
	EditFunPhotoView editor() {
		// The provider is registered under "media" before the editor opens, because saving later
		// writes through it, as MediaProvider.saved shows.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		click(1000);
		click(4);
		click(4);
		IntentForResult camera = requested(MediaStore.ACTION_IMAGE_CAPTURE, 30);
		Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		// A solid blue photo lets the save tests tell photo pixels from prop pixels.
		photo.eraseColor(Color.BLUE);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(model.mainv, model.editfunv.getParent());
		return model.editfunv;
	}

	@Test
	public void aFunPhotoIsEditedSavedAndShared() throws Exception {
		EditFunPhotoView editor = editor();
		editor.boyMaskButton.performClick();
		editor.jerseyButton.performClick();
		// After the jersey button is pressed twice, draw3 is hidden while draw1, shown by the mask
		// button, stays visible.
		editor.jerseyButton.performClick();
		assertTrue(editor.draw1.visible);
		assertFalse(editor.draw3.visible);
		// Touching 5 px inside draw1 grabs it; the move centres it on (100, 150), so a draw1 60
		// wide ends at x = 100 - 30 = 70.
		touch(editor, MotionEvent.ACTION_DOWN, editor.draw1.x + 5, editor.draw1.y + 5);
		touch(editor, MotionEvent.ACTION_MOVE, 100, 150);
		assertEquals(100 - editor.draw1.width / 2, editor.draw1.x);
		assertEquals(150 - editor.draw1.height / 2, editor.draw1.y);

		editor.backButton.performClick();
		idle();
		assertEquals("Fun photo saved to camera roll.", alert());
		assertNull(editor.getParent());
		assertTrue(MediaProvider.saved.length() > 0);
		assertEquals(" ", model.funphotov.messageView.getText().toString());
		Bitmap saved = ((BitmapDrawable) model.funphotov.selectedImageView.getDrawable()).getBitmap();
		// Pixel (5, 5) is still photo blue while (100, 150) now shows the prop.
		assertEquals(Color.BLUE, saved.getPixel(5, 5));
		assertTrue(saved.getPixel(100, 150) != Color.BLUE);

		model.funphotov.playerFacebookButton.performClick();
		loaded();
		String name = last(new ArrayList<String>(StandInServer.funUploads.keySet()));
		// Each share uploads the picture first, and the Facebook post and the tweet each name the
		// newest upload.
		assertTrue(TeamNewsTubeTest.facebookLog().contains("picture=http://www.polarskaters.example/apps/images/" + name + "\n"));
		model.funphotov.playerTwitterButton.performClick();
		loaded();
		String tweeted = last(new ArrayList<String>(StandInServer.funUploads.keySet()));
		assertEquals("https://twitter.com/intent/tweet?text=Fun photo from Polar Skaters App: http://tinyurl.com/3fzl2ue/" + tweeted,
				started().getDataString());
	}

	@Test
	public void aFailedFunPhotoSaveSaysSoAndLeavesNoCopyOfAMovedProp() throws Exception {
		EditFunPhotoView editor = editor();
		editor.boyMaskButton.performClick();
		int x = editor.draw1.x + 5, y = editor.draw1.y + 5;
		// refuse makes MediaProvider.insert return null, so the save fails and the editor stays on
		// mainv.
		MediaProvider.refuse = true;
		try {
			editor.backButton.performClick();
			assertEquals("Unable to save fun photo to camera roll. Please try again.", alert());
		} finally {
			MediaProvider.refuse = false;
		}
		assertSame(model.mainv, editor.getParent());
		touch(editor, MotionEvent.ACTION_DOWN, x, y);
		touch(editor, MotionEvent.ACTION_MOVE, 100, 150);
		// This second drag starts away from the prop, so draw1 must keep the x its first drag gave
		// it.
		touch(editor, MotionEvent.ACTION_DOWN, 20, model.sheight - 20);
		touch(editor, MotionEvent.ACTION_MOVE, 300, 300);
		assertEquals(100 - editor.draw1.width / 2, editor.draw1.x);
		editor.backButton.performClick();
		assertEquals("Fun photo saved to camera roll.", alert());
		Bitmap saved = ((BitmapDrawable) model.funphotov.selectedImageView.getDrawable()).getBitmap();
		// The prop's old spot is blue in the saved picture, so the moved prop leaves no copy where
		// it started.
		assertEquals(Color.BLUE, saved.getPixel(x, y));
	}

	@Test
	public void sharingBeforeTakingAFunPhotoAsksForOne() {
		click(1000);
		click(4);
		model.funphotov.playerTwitterButton.performClick();
		// Sharing before any fun photo only alerts.
		assertEquals("You must first take a fun photo before you can share it.", alert());
	}
}
