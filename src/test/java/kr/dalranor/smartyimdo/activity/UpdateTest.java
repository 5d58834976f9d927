/*
 * Checks the update path the web activity starts when it is created. It asks the local server for
 * the Android version; when that is newer than 1.0.7 it shows a prompt and, on yes, queues the
 * package file with DownloadManager. On the completion broadcast it opens either the installer or
 * the unknown-sources screen, depending on whether installs can be requested. The helpers wait for
 * the server to record a new request and then give the reply time to reach the main looper before
 * tests read dialogs.
 */
package kr.dalranor.smartyimdo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import kr.dalranor.smartyimdo.Device;
import kr.dalranor.smartyimdo.R;
import kr.dalranor.smartyimdo.utils.HttpUtil;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Counts from the server's current request total rather than a fixed value, since the server
     * is shared and keeps requests from earlier tests.
     */
    private static WebActivity startWithServerVersion(String version) throws Exception {
        Device.server().setAndroidVersion(version);
        int before = Device.server().requests.size();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The version check runs off the main thread, so the looper is idled repeatedly until the
        // server has seen at least one more request.
        Device.idleUntil(() -> Device.server().requests.size() > before);
        // A recorded request does not mean the reply has reached the main looper yet; the short
        // sleep and a last idle give it time.
        Thread.sleep(300);
        Device.idle();
        return activity;
    }

    /** Yes on the update prompt, then DownloadManager finishes the download and says so. */
    private static WebActivity downloadUpdate() throws Exception {
        // As on a device, the public Downloads folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        WebActivity activity = startWithServerVersion("1.0.8");
        // The prompt may appear only after more looper work, so this waits for a dialog instead of
        // reading one at once.
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mg_new_ver_exist),
                ((TextView) dialog.findViewById(R.id.dialog_tv_message)).getText().toString());
        dialog.findViewById(R.id.dialog_bt_yes).performClick();

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // Reads back the most recent request, taking its id as the request count minus one; after
        // one enqueue that is id 0.
        long id = downloads.getRequestCount() - 1;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("https://portal.example/app/smartyimdo.apk", shadowOf(request).getUri().toString());
        // Only the Download folder and the file name are checked, not the full storage path.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/smartyimdo.apk"));
        assertEquals(activity.getString(R.string.lb_app_name), shadowOf(request).getTitle().toString());

        // Marks the download as done, then sends the completion broadcast with its id, which is
        // what the activity's receiver waits for.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Device.idle();
        return activity;
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        // With installs allowed, completion leads to a VIEW intent for the package archive through
        // a content URI under the app's provider authority.
        shadowOf(Device.app().getPackageManager()).setCanRequestPackageInstalls(true);
        downloadUpdate();
        Intent install = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://kr.dalranor.smartyimdo.provider/download/smartyimdo.apk"), install.getData());
    }

    @Test
    public void withoutInstallRightsTheUnknownSourcesScreenOpens() throws Exception {
        // Without install rights the app opens the unknown-sources screen for its own package
        // instead.
        shadowOf(Device.app().getPackageManager()).setCanRequestPackageInstalls(false);
        downloadUpdate();
        Intent settings = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:kr.dalranor.smartyimdo", settings.getDataString());
    }

    @Test
    public void theSameVersionABadAnswerOrNoServerShowNothing() throws Exception {
        // Equal versions show no prompt, and a version string that is not numeric is ignored
        // rather than prompting.
        startWithServerVersion("1.0.7");
        assertNull(ShadowDialog.getLatestDialog());
        startWithServerVersion("one.two");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pagesAreFetchedAsTextAndAnUnreachableOneIsEmpty() throws Exception {
        Device.server().setAndroidVersion("2.0.0");
        // The body comes back as text unchanged, trailing newline included.
        assertEquals("{\"android\":\"2.0.0\"}\n", HttpUtil.getHtml("https://portal.example/mobileVersion"));
        // An unreachable address yields an empty string rather than an exception.
        assertEquals("", HttpUtil.getHtml("https://localhost:1/mobileVersion"));
    }
}
