/*
 * Robolectric tests of the publish tab and the profile edit screen, with pictures coming from the
 * device package's Camera, Gallery, Cropper and ImageStore. The two attach methods carry every
 * picture through the same steps: tap add, pick a source in the sheet, answer the pick, open
 * uCrop's screen, then answer the crop into a host that may have been recreated meanwhile.
 * nextAsked skips permission requests to reach the screen actually asked for. Results are checked
 * against the server through api, the stored image file and the bytes at the uploaded URL.
 */
package com.tallavo.tallavo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallavo.tallavo.javabean.AccountDetailBean;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.EditPersonInfoActivity;
import com.tallavo.tallavo.views.LoginActivity;
import com.tallavo.tallavo.views.fragment.HotFragment;
import com.tallavo.tallavo.views.fragment.MineFragment;
import com.tallavo.tallavo.views.fragment.PublishFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import device.Camera;
import device.Cropper;
import device.Gallery;
import device.ImageStore;
import unnamed.FileUtils;
import unnamed.UserManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile form and the publish form, with pictures from the device stand-ins. */
public class PublishAndProfileTest extends AppTestBase {
    /**
     * The ids of the sheet's first and second buttons, pressed to choose camera or gallery.
     */
    private static final int CAMERA = R.id.action_sheet_one, GALLERY = R.id.action_sheet_two;
    private static final int OK = Activity.RESULT_OK, CANCELED = Activity.RESULT_CANCELED;

    @Before
    public void installDeviceParts() {
        // Registers ImageStore under the "media" authority, the one MediaStore uses, so the app's
        // image inserts and the test's queries reach it.
        Robolectric.setupContentProvider(ImageStore.class, "media");
    }

    @Test
    public void publishesATextTalkThenShowsTheFeed() {
        String token = newUser("writer");
        setToken(token);
        MainActivity main = launch(MainActivity.class, new Intent());
        // fragment taps the tab first, so the publish form is the one shown.
        View form = fragment(main, PublishFragment.class, R.id.tab_bar_publish).getView();
        String text = "text alone " + System.nanoTime();
        ((TextView) form.findViewById(R.id.publish_edit_text)).setText(text);
        form.findViewById(R.id.publish_button).performClick();

        // The success toast signals that the upload finished.
        waitFor("the talk published", () -> "发布成功".equals(lastToast()));
        JsonObject talk = newestTalk(token);
        assertEquals(text, talk.get("talkContent").getAsString());
        assertEquals(0, talk.getAsJsonArray("talkPics").size());
        // After publishing, the form is cleared, the button is deselected and main switches to the
        // hot tab, where the feed holds the new talk.
        assertEquals("", text(form, R.id.publish_edit_text));
        assertFalse(form.findViewById(R.id.publish_button).isSelected());
        assertTrue(main.findViewById(R.id.tab_bar_hot).isSelected());
        assertEquals(text, feedRow(main, talk.get("id").getAsInt()).getTalkContent());
    }

    @Test
    public void publishesATalkWithACroppedPhotoFromCameraOrGallery() throws IOException {
        String token = newUser("shooter");
        setToken(token);
        MainActivity main = launch(MainActivity.class, new Intent());
        for (int source : new int[]{CAMERA, GALLERY}) {
            View form = fragment(main, PublishFragment.class, R.id.tab_bar_publish).getView();
            attach(main, form.findViewById(R.id.publish_image_add), source, OK, OK);
            ImageView preview = form.findViewById(R.id.publish_image_content);
            assertEquals(View.VISIBLE, preview.getVisibility());
            assertEquals(View.GONE, form.findViewById(R.id.publish_image_add).getVisibility());
            // The expected side is the smaller dimension of the picture each source returns at
            // attach: camera 160x120 gives 120, gallery 90x140 gives 90.
            int side = source == CAMERA ? 120 : 90;
            Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            assertEquals(side + "x" + side, shown.getWidth() + "x" + shown.getHeight());
            String text = "with a photo " + System.nanoTime();
            ((TextView) form.findViewById(R.id.publish_edit_text)).setText(text);
            form.findViewById(R.id.publish_button).performClick();

            // Each turn of the loop publishes again, so the newest talk's text must match, not
            // just the count.
            waitFor("the talk published", () -> talkCount(token) > 0 && text.equals(newestTalk(token).get("talkContent").getAsString()));
            JsonObject talk = newestTalk(token);
            String pic = talk.getAsJsonArray("talkPics").get(0).getAsString();
            // The picture went through the gallery store (saveImageToGallery) before its upload.
            byte[] stored = get(pic);
            // The uploaded picture is byte for byte the file last taken in by the image store.
            assertArrayEquals(Files.readAllBytes(lastStoredImage(main).toPath()), stored);
            Bitmap sent = BitmapFactory.decodeByteArray(stored, 0, stored.length);
            // The decoded upload has the same size as the preview bitmap.
            assertEquals(shown.getWidth() + "x" + shown.getHeight(), sent.getWidth() + "x" + sent.getHeight());
            assertEquals(pic, feedRow(main, talk.get("id").getAsInt()).getTalkPics().get(0));
        }
    }

    @Test
    public void emptyOrCancelledFormSendsNothingCloseDropsThePictureLoggedOutOpensLogin() throws IOException {
        String token = newUser("drafter");
        setToken(token);
        MainActivity main = launch(MainActivity.class, new Intent());
        View form = fragment(main, PublishFragment.class, R.id.tab_bar_publish).getView();
        View add = form.findViewById(R.id.publish_image_add), button = form.findViewById(R.id.publish_button);
        ImageView preview = form.findViewById(R.id.publish_image_content);
        // An empty form asks for no screen and sends no talk.
        button.performClick();
        assertNull(nextAsked(main));
        assertEquals(0, talkCount(token));

        // Cancelling the camera, cancelling the gallery, or picking and then cancelling the crop
        // all leave no picture shown and the button unselected.
        attach(main, add, CAMERA, CANCELED, CANCELED);
        attach(main, add, GALLERY, CANCELED, CANCELED);
        attach(main, add, GALLERY, OK, CANCELED);
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(button.isSelected());

        attach(main, add, CAMERA, OK, OK);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(button.isSelected());
        // The close button drops the picture, shows the add button again and deselects the publish
        // button.
        form.findViewById(R.id.publish_image_close).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, add.getVisibility());
        assertFalse(button.isSelected());
        // With the picture gone and no text, pressing publish sends nothing.
        button.performClick();
        idle();
        assertEquals(0, talkCount(token));

        // An empty token counts as logged out. Publishing then asks for LoginActivity and sends
        // nothing.
        setToken("");
        ((TextView) form.findViewById(R.id.publish_edit_text)).setText("logged out");
        button.performClick();
        assertEquals(LoginActivity.class.getName(), nextAsked(main).intent.getComponent().getClassName());
        idle();
        assertEquals(0, talkCount(token));
    }

    @Test
    public void firstLoginAsksForANicknameAndKeepsTheScreenUntilOneIsSaved() throws IOException {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        View form = login.getWindow().getDecorView();
        // Logging in with a fresh mobile number creates a user without a nickname.
        login(form, askCode(form, newMobile()));
        waitFor("the login", login::isFinishing);
        EditPersonInfoActivity edit = launchNext(login);
        close(login);

        // On first login, the top-right button is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.top_bar_right).getVisibility());
        // Saving without a nickname and pressing back both show a toast and keep the screen open.
        edit.findViewById(R.id.peron_save_button).performClick();
        assertEquals("留下你的大名吧！", lastToast());
        edit.onBackPressed();
        assertEquals("留下大名在走呗！", lastToast());
        assertFalse(edit.isFinishing());
        // Cancelled camera, gallery and crop leave no head image to send.
        View head = edit.findViewById(R.id.ci_head_image);
        attach(edit, head, CAMERA, CANCELED, CANCELED);
        attach(edit, head, GALLERY, CANCELED, CANCELED);
        // Camera answered OK, then the crop cancelled.
        attach(edit, head, CAMERA, OK, CANCELED);

        // The token is read after login, for the server checks below.
        String token = UserManager.getInstance().getToken(edit);
        ((TextView) edit.findViewById(R.id.et_nick_name)).setText("newcomer");
        edit.findViewById(R.id.peron_save_button).performClick();
        waitFor("the profile saved", edit::isFinishing);
        JsonObject me = api("my/account.do", "token", token, "userId", "").getAsJsonObject();
        assertEquals("newcomer", me.get("nickName").getAsString());
        // headUrl is absent or JSON null, since no head image was cropped.
        assertTrue(me.get("headUrl") == null || me.get("headUrl").isJsonNull());
        close(edit);

        MainActivity main = launch(MainActivity.class, new Intent());
        assertEquals("newcomer", mineHeader(main, "newcomer").getNickName());
    }

    @Test
    public void savesAHeadImageFromCameraOrGalleryAndMineShowsIt() throws IOException {
        String token = newUser("faceless");
        setToken(token);
        MainActivity main = launch(MainActivity.class, new Intent());
        String name = "faceless";
        for (int source : new int[]{CAMERA, GALLERY}) {
            ListView mine = fragment(main, MineFragment.class, R.id.tab_bar_mine).getView().findViewById(R.id.swipe_target);
            mineHeader(main, name);
            row(mine, 0).findViewById(R.id.mine_top_head_iamge).performClick();
            ShadowActivity.IntentForResult asked = nextAsked(main);
            // The edit screen is launched with the intent main asked with, so its result can be
            // handed back to main below.
            EditPersonInfoActivity edit = launch(EditPersonInfoActivity.class, asked.intent);
            assertEquals(name, ((TextView) edit.findViewById(R.id.et_nick_name)).getText().toString());

            attach(edit, edit.findViewById(R.id.ci_head_image), source, OK, OK);
            name = source == CAMERA ? "camera face" : "gallery face";
            ((TextView) edit.findViewById(R.id.et_nick_name)).setText(name);
            edit.findViewById(R.id.peron_save_button).performClick();
            waitFor("the profile saved", edit::isFinishing);
            JsonObject me = api("my/account.do", "token", token, "userId", "").getAsJsonObject();
            assertEquals(name, me.get("nickName").getAsString());
            // The cropped head image file must equal the uploaded bytes, and it must be square.
            byte[] cropped = Files.readAllBytes(new File(FileUtils.getDir(edit, null), "myCroppedImage.jpg").toPath());
            assertArrayEquals(cropped, get(me.get("headUrl").getAsString()));
            Bitmap sent = BitmapFactory.decodeByteArray(cropped, 0, cropped.length);
            assertEquals(sent.getWidth(), sent.getHeight());

            // Hands the edit screen's result to main, so the Mine header refreshes with the new
            // head image.
            shadowOf(main).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            close(edit);
            assertEquals(me.get("headUrl").getAsString(), mineHeader(main, name).getHeadUrl());
        }
    }

    // Publishing when the system recreated the main screen while the crop screen showed: the
    // cropped picture still reaches the publish form.
    @Test
    public void cropAnswerReachesThePublishFormOfARecreatedMainScreen() throws IOException {
        setToken(newUser("turner"));
        MainActivity main = launch(MainActivity.class, new Intent());
        View form = fragment(main, PublishFragment.class, R.id.tab_bar_publish).getView();
        List<MainActivity> recreated = new ArrayList<>();
        // The host is recreated while the crop screen is up. The crop's answer goes to the new
        // activity, which is kept in the list for the checks below.
        attach(main, form.findViewById(R.id.publish_image_add), CAMERA, OK, OK, host -> {
            recreated.add(recreate((MainActivity) host));
            return recreated.get(0);
        });
        View restored = fragment(recreated.get(0), PublishFragment.class, R.id.tab_bar_publish).getView();
        assertEquals(View.VISIBLE, restored.findViewById(R.id.publish_image_content).getVisibility());
        assertTrue(restored.findViewById(R.id.publish_button).isSelected());
    }

    private void attach(FragmentActivity host, View add, int source, int pickResult, int cropResult) throws IOException {
        // The identity operator keeps the crop's answer on the same host.
        attach(host, add, source, pickResult, cropResult, same -> same);
    }

    /**
     * Taps {@code add}, picks camera or gallery in the sheet and has the device part answer with
     * {@code pickResult}; on OK uCrop's screen opens on the picture and the crop answers with
     * {@code cropResult}. The crop's answer goes to the host that {@code meanwhile} turns the host
     * into.
     */
    private void attach(FragmentActivity host, View add, int source, int pickResult, int cropResult,
                        UnaryOperator<FragmentActivity> meanwhile) throws IOException {
        // Pending work on the host is drained before the tap, so the sheet is what the tap
        // produces.
        drain(host);
        add.performClick();
        idle();
        Fragment sheet = host.getSupportFragmentManager().findFragmentByTag("cerma_libray");
        sheet.getView().findViewById(source).performClick();
        // Half a second on the main looper lets the delayed work after the sheet button run. By
        // then the sheet is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("cerma_libray"));
        ShadowActivity.IntentForResult asked = nextAsked(host);
        // the gallery is asked for the pictures on the shared storage, where the user's photos are
        if (source == GALLERY) assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.intent.getData());
        // A cancelled pick sends no data. An OK pick sends the device part's picture at the given
        // size.
        Intent answer = pickResult != OK ? null
                : source == CAMERA ? Camera.capture(host, asked.intent, 160, 120) : Gallery.pick(host, asked.intent, 90, 140);
        shadowOf(host).receiveResult(asked.intent, pickResult, answer);
        ShadowActivity.IntentForResult crop = nextAsked(host);
        // A cancelled pick must not open the crop screen.
        if (pickResult != OK) {
            assertNull(crop);
            return;
        }
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // uCrop's screen is built from the crop intent and kept until its view shows the picture,
        // then torn down before the answer.
        ActivityController<UCropActivity> screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
        UCropView picture = screen.get().findViewById(com.yalantis.ucrop.R.id.ucrop);
        waitFor("the picture on uCrop's screen", () -> picture.getCropImageView().getViewBitmap() != null);
        screen.pause().stop().destroy();
        Intent cropped = cropResult == OK ? Cropper.crop(host, crop.intent) : null;
        // meanwhile may swap the host. The crop answer is delivered to whatever it returns.
        shadowOf(meanwhile.apply(host)).receiveResult(crop.intent, cropResult, cropped);
        idle();
    }

    /** The next screen {@code host} asked for, past the permission requests every screen makes. */
    private static ShadowActivity.IntentForResult nextAsked(Activity host) {
        ShadowActivity.IntentForResult next;
        // Permission-request intents are taken from the queue and skipped. Null comes back once
        // nothing else was asked for.
        do next = shadowOf(host).getNextStartedActivityForResult();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()));
        return next;
    }

    /** Switches to a tab and returns its fragment. */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type, int tab) {
        main.findViewById(tab).performClick();
        idle();
        return shown(main, type);
    }

    private static HotListItemBean feedRow(MainActivity main, int talkId) {
        ListView feed = fragment(main, HotFragment.class, R.id.tab_bar_hot).getView().findViewById(R.id.swipe_target);
        // A one-element array lets the lambda hand back the row it found.
        HotListItemBean[] found = new HotListItemBean[1];
        waitFor("talk " + talkId + " in the feed", () -> {
            for (int i = 0; i < feed.getAdapter().getCount(); i++) {
                HotListItemBean row = (HotListItemBean) feed.getAdapter().getItem(i);
                // The whole list is scanned, so the last row with the id is kept.
                if (row.getId() == talkId) found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the Mine tab and waits until its header shows {@code name}. */
    private static AccountDetailBean mineHeader(MainActivity main, String name) {
        ListView mine = fragment(main, MineFragment.class, R.id.tab_bar_mine).getView().findViewById(R.id.swipe_target);
        // The name check makes the wait last until a reload shows the expected nickname, not just
        // any header.
        waitFor("the Mine header of " + name, () -> mine.getAdapter().getCount() > 0
                && name.equals(text(row(mine, 0), R.id.mine_top_nick_name)));
        return (AccountDetailBean) mine.getAdapter().getItem(0);
    }

    private static int talkCount(String token) {
        // Counts only page 1 of the user's talks, which is enough for the small counts used here.
        return api("my/publish.do", "token", token, "pageNo", "1", "userId", "").getAsJsonArray().size();
    }

    /** The file of the image the gallery store took in last. */
    private static File lastStoredImage(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // The last cursor row is taken as the newest image. Its DATA column holds the file
            // path.
            c.moveToLast();
            return new File(c.getString(0));
        }
    }

    private static byte[] get(String url) throws IOException {
        // Reads the whole body at url, used to compare uploaded bytes with local files.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
