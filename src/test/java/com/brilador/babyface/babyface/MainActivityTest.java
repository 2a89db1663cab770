/*
 * Robolectric tests drive MainActivity through its buttons and check what it shows. Each test
 * first calls start, which runs a loopback HTTP server answering with a chosen body, routes HTTP
 * through it by the proxy system properties, and then builds the activity. Album picks are
 * answered by pick, which writes a PNG to a temp file and registers MediaProvider under the
 * authority "media", so the activity's query of the returned content URI yields that file's path.
 * Ad checks wait for ThreadActivity threads and drain the main looper before reading the request
 * the AdView kept.
 */
package com.brilador.babyface.babyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppPhoneServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;
    private MainActivity activity;

    // Starts the app's server stand-in with the given body, then MainActivity as the launcher does.
    private void start(String body) throws Exception {
        server = AppPhoneServer.start(body);
        // The proxy properties are JVM-wide, so plain HTTP connections opened afterwards go to
        // this server whatever host they name; they are set before setup so the activity's first
        // request already uses them.
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // The ad thread is joined before the server stops, so it cannot still be talking to it
        // when the test ends.
        joinAdThread();
        server.stop(0);
    }

    private void joinAdThread() throws InterruptedException {
        // getAllStackTraces gives a snapshot of live threads; each ThreadActivity is waited on for
        // at most 10 seconds, so a stuck thread slows the test instead of hanging it.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ThreadActivity) {
                t.join(10000);
            }
        }
        // Runs whatever the threads posted to the main looper, so the assertions that follow see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private ImageButton button(int id) {
        return activity.findViewById(id);
    }

    // Answers the open album pick with a picture of the given size, which the media store finds.
    private void pick(int resultCode, int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // path is static and read by MediaProvider.query, so it must be set before the result is
        // delivered; each pick overwrites it.
        MediaProvider.path = file.getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // This removes the pending start, so pick needs a click that launched the picker first;
        // with none, reading intent throws.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, resultCode, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    private int pictureWidth(int id) {
        return ((BitmapDrawable) button(id).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void startsAndShowsItsScreen() throws Exception {
        start("0");
        for (int id : new int[] {R.id.btnBaba, R.id.btnMama, R.id.btnBaby, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("男孩", ((TextView) activity.findViewById(R.id.boys)).getText().toString());
        assertEquals("女孩", ((TextView) activity.findViewById(R.id.girls)).getText().toString());
    }

    @Test
    public void fatherPhotoComesFromTheAlbum() throws Exception {
        start("0");
        click(R.id.btnBaba);
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // A cancelled result must leave the button without any drawable.
        pick(Activity.RESULT_CANCELED, 30, 20);
        assertNull(button(R.id.btnBaba).getDrawable());

        click(R.id.btnBaba);
        pick(Activity.RESULT_OK, 30, 20);
        assertEquals(30, pictureWidth(R.id.btnBaba));
        // Both 30 and 20 must come back unchanged, so the bitmap is shown at its picked size.
        assertEquals(20, ((BitmapDrawable) button(R.id.btnBaba).getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void motherPhotoOnlyAfterTheFathersButton() throws Exception {
        start("0");
        click(R.id.btnMama);
        assertEquals("请先选择爸爸的照片", ShadowToast.getTextOfLatestToast());
        // Before the father's button, the mother's button only toasts and starts no picker.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        click(R.id.btnBaba);
        pick(Activity.RESULT_OK, 30, 20);
        click(R.id.btnMama);
        pick(Activity.RESULT_OK, 40, 10);
        assertEquals(40, pictureWidth(R.id.btnMama));
        assertEquals(30, pictureWidth(R.id.btnBaba));
    }

    @Test
    public void babyFaceOnlyAfterBothButtons() throws Exception {
        start("0");
        click(R.id.boys);
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        click(R.id.btnBaba);
        click(R.id.girls);
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        assertNull(button(R.id.btnBaby).getDrawable());

        // Neither picker is answered here, yet the loop expects a baby picture, so the gate
        // depends on the two clicks, not on chosen photos.
        click(R.id.btnMama);
        // The picture is drawn at random: enough clicks to reach every branch of each mapping.
        for (int i = 0; i < 40; i++) {
            click(R.id.boys);
            assertTrue(showsOneOf(R.drawable.baby01, R.drawable.baby02, R.drawable.baby03, R.drawable.baby04));
            click(R.id.girls);
            assertTrue(showsOneOf(R.drawable.nvbaby01, R.drawable.nvbaby02, R.drawable.nvbaby03, R.drawable.nvbaby04));
        }
    }

    private boolean showsOneOf(int... ids) {
        boolean found = false;
        for (int id : ids) {
            // Drawables loaded from the same resource share one constant state, so == tells which
            // resource is shown without comparing pixels; |= keeps found true once any id matches.
            found |= button(R.id.btnBaby).getDrawable().getConstantState() == activity.getDrawable(id).getConstantState();
        }
        return found;
    }

    @Test
    public void adLoadsWhenTheServerSaysOne() throws Exception {
        start("1");
        joinAdThread();
        // With body "1" the activity must have called loadAd, which the AdView records.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getAdRequest());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您就是救世主"));
    }

    @Test
    public void noAdWhenTheServerSaysOtherwiseOrIsDown() throws Exception {
        start("0");
        joinAdThread();
        assertNull(((AdView) activity.findViewById(R.id.adView)).getAdRequest());
        // After the stop, the proxy properties still name the closed port, so the second
        // activity's request fails and must also load no ad.
        server.stop(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        joinAdThread();
        assertNull(((AdView) activity.findViewById(R.id.adView)).getAdRequest());
        // Neither activity may show any toast.
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Answers every query with one row holding path; MatrixCursor rejects a row whose length
     * differs from the projection, so the query must ask for exactly one column.
     */
    public static class MediaProvider extends ContentProvider {
        static String path;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
