/*
 * Long-presses a sound on a home page or in search and taps one option in the dialog that opens.
 * Each test first grants storage permissions, allows writing system settings and signs in.
 * Ringtone, notification and save options download the sound into the public music folder and, for
 * the first two, set it as the default for that type. Favourite posts addtofavourite. Share
 * downloads, waits for the media scanner's content URI and starts a chooser, and the shared result
 * posts sharemems and updates the coin label. AnsweringScanner is enabled only for the share
 * tests.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Process;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.SearchActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Objects;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A long-press on a sound, on a page or in search, opens its options: ringtone, notification sound, save, favourite, share. */
public class MemeOptionsTest extends AppTestBase {
    /** A media scanner that calls back on its own thread, as the device's does (Robolectric's only records the paths). */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        /**
         * Replaces scanFile: on a new thread each path is reported with one fixed content URI,
         * which the share tests expect as the shared stream.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                for (String path : paths) callback.onScanCompleted(path, Uri.parse("content://media/external/audio/media/5"));
            }).start();
        }
    }

    private HomeActivity home;

    /**
     * Runs before each test, after the base class has started the backend.
     */
    @Before
    public void allowStorageAndSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Allows the write-settings app op for this app, which setting a default ringtone
        // requires.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        signIn();
    }

    /**
     * Builds home with one unlocked category holding one sound of the given name and waits until
     * its row is bound.
     */
    private void startHome(String sound) {
        answers.put("profiledata", "{\"status\":\"1\",\"point\":\"41\",\"advertise\":\"Disabled\",\"isvip\":\"0\"}");
        answers.put("category", "{\"status\":\"1\",\"result\":[{\"id\":\"1\",\"name\":\"Classics\",\"type\":\"0\"}]}");
        answers.put("catwisememesound", "{\"status\":\"1\",\"pagelock\":\"No\",\"downloadandshareall\":\"No\","
                + "\"result\":[{\"id\":\"101\",\"name\":\"" + sound + "\",\"audiofile\":\"" + server.url("/sound/101.wav") + "\"}]}");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.memeRecycler) != null && ((RecyclerView) home.findViewById(R.id.memeRecycler)).getChildCount() == 1);
    }

    private void option(int id) {
        option(home.findViewById(R.id.memeRecycler), id);
    }

    /**
     * Long-presses the first row, which must be handled, then taps the given option in the latest
     * dialog. Only row 0 is used, so each list here holds one sound.
     */
    private static void option(RecyclerView list, int id) {
        assertTrue(list.getChildAt(0).findViewById(R.id.meme).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    /**
     * Registers one chat activity that answers ACTION_SEND for audio, so the share step has a
     * target to offer.
     */
    private void addChatTarget() {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/*"), target);
    }

    /**
     * Waits for a toast with the given string resource, then asserts it in case five seconds
     * passed without it.
     */
    private void waitForToast(int text) {
        waitFor(() -> Objects.equals(app.getString(text), ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneNotificationSaveAndFavourite() throws Exception {
        answers.put("addtofavourite", "{\"status\":\"1\",\"message\":\"Added to favourites\"}");
        // The saved name keeps only letters, digits and spaces: "Bruh!! (remix).v2" loses "!!",
        // "(", ")" and the dot, giving "Bruh remixv2.mp3" under velveLia in Music.
        startHome("Bruh!! (remix).v2");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "velveLia/Bruh remixv2.mp3");

        option(R.id.setRingtoneRout);
        waitForToast(R.string.set_ringtone);
        // The file holds exactly the bytes the mock server answers for a GET.
        assertEquals("RIFF sound bytes", Files.readString(saved.toPath()));
        // The default ringtone is the saved file's file URI.
        assertEquals(Uri.fromFile(saved), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        option(R.id.notificationRout);
        waitForToast(R.string.set_notification);
        assertEquals(Uri.fromFile(saved), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

        // Deleting the file first makes the save option prove it writes the file again.
        assertTrue(saved.delete());
        option(R.id.downloadRout);
        waitForToast(R.string.download_success);
        assertEquals("RIFF sound bytes", Files.readString(saved.toPath()));

        option(R.id.favoriteRout);
        assertEquals("101", sent("addtofavourite").get("soundid"));
        waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void shareDownloadsPicksTargetAndCreditsCoins() throws Exception {
        answers.put("sharemems", "{\"status\":\"1\",\"message\":\"Shared\",\"point\":\"46\"}");
        addChatTarget();
        startHome("Bruh");

        option(R.id.lblShare);
        // Download and scan run off the main thread, so waitFor idles the looper until the chooser
        // start is queued.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertEquals("RIFF sound bytes", Files.readString(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), "velveLia/Bruh.mp3").toPath()));
        IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The first start is an activity picker wrapping the send intent, whose stream is the URI
        // the scanner reported.
        assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.intent.getAction());
        Intent share = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://media/external/audio/media/5"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Stands for the user picking the chat target: the send intent aimed at that activity.
        Intent picked = new Intent(share).setClassName("com.example.chat", "com.example.chat.Send");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        IntentForResult sharing = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.example.chat.Send", sharing.intent.getComponent().getClassName());
        // A successful result from the share target makes the app post sharemems.
        shadowOf(home).receiveResult(sharing.intent, Activity.RESULT_OK, null);
        awaitSent("sharemems", 1);
        home.findViewById(R.id.leaderBoardLout).performClick();
        home.getSupportFragmentManager().executePendingTransactions();

        assertEquals("7", sent("sharemems").get("userid"));
        // The point value 46 from the sharemems answer must appear on the coin label.
        waitFor(() -> home.lblCoin.getText().toString().equals("46"));
        assertEquals("46", home.lblCoin.getText().toString());
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void searchHitSharesWithItsTargetsAndSetsTheRingtone() throws Exception {
        // A search answer with one sound whose file is served by the mock server.
        answers.put("searching", "{\"status\":\"1\",\"message\":\"ok\",\"result\":[{\"id\":\"5\",\"name\":\"Oof\",\"audiofile\":\""
                + server.url("/sound/5.wav") + "\",\"catid\":\"1\"}]}");
        addChatTarget();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.txtSearch)).setText("oo");
        RecyclerView list = search.findViewById(R.id.searchRv);
        waitFor(() -> list.getChildCount() == 1);

        option(list, R.id.lblShare);
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        // The chooser's initial intents list one entry per matching target; only the registered
        // chat activity matches.
        Parcelable[] targets = shadowOf(search).getNextStartedActivityForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, targets.length);
        assertEquals("com.example.chat", ((Intent) targets[0]).getPackage());

        option(list, R.id.setRingtoneRout);
        waitForToast(R.string.set_ringtone);
        // The search hit is saved as Oof.mp3 in the same music folder and made the default
        // ringtone.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "velveLia/Oof.mp3");
        assertEquals(Uri.fromFile(saved), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
