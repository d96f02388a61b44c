/*
 * Covers the upload screen reached by tapping the settings version text six times. Its log and
 * H.264 switches write the "key_save_log_switch_inter" and "key_save_h264_data_inter" preferences
 * and LinkConfig.saveH264Data. Its upload button zips the saved files and posts them to the server
 * that SettingsPage starts, and the test reads received zips from the folder named by
 * "standin.uploads". After a successful upload the switches turn off and the saved H.264 data is
 * deleted; with the server stopped, the popup reports failure and closes.
 */
package com.neusoft.qdrivelink.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mine.setting.SettingsPage;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hidden upload screen: its two switches, and the saved logs zipped and posted to the upload stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsPage page = new SettingsPage();

    @After
    public void stop() throws Exception {
        page.close();
        // Cleared so a later test never points at this test's deleted folder.
        System.clearProperty("standin.uploads");
    }

    private String popupText(UploadActivity upload) {
        // Reads the status line inside progressPopup's content view, where success and failure
        // texts appear.
        return ((TextView) upload.progressPopup.getContentView().findViewById(R.id.tv_loading)).getText().toString();
    }

    @Test
    public void sixTapsOpenItSwitchesPersistAndTheUploadIsStoredThenCleared() throws Exception {
        File store = tmp.newFolder();
        // Points received uploads at the fresh folder, so store.list() counts only this test's
        // upload.
        System.setProperty("standin.uploads", store.getPath());
        page.startServer();
        page.open();
        for (int i = 0; i < 6; i++) {
            page.click(R.id.tv_version);
        }
        // The start may come after asynchronous work. peek does not consume it, so the next line
        // reads the same intent.
        SettingsPage.await("upload screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), intent.getComponent().getClassName());
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        // Each click toggles a switch from off to on, which the next two asserts read back as 1.
        upload.logCheckBox.performClick();
        upload.h264CheckBox.performClick();
        assertEquals(1, SharedPreferencesUtils.getParam(app, "key_save_log_switch_inter", 0));
        assertEquals(1, SharedPreferencesUtils.getParam(app, "key_save_h264_data_inter", 0));
        assertTrue(LinkConfig.saveH264Data);

        // saveFilePath may be filled in asynchronously, so its value is awaited before use.
        SettingsPage.await("save path", () -> LinkConfig.saveFilePath != null);
        File h264 = new File(LinkConfig.saveFilePath, "save264/" + LinkConfig.h264FileName);
        // The save264 folder may not exist yet, so it is created before writing.
        h264.getParentFile().mkdirs();
        // Five bytes make a non-empty H.264 file to be zipped.
        Files.write(h264.toPath(), new byte[] {0, 0, 0, 1, 0x67});
        upload.findViewById(R.id.btn_upload).performClick();
        // Exactly one upload arrives, and it is the zip opened below.
        SettingsPage.await("stored", () -> store.list().length == 1);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(store.listFiles()[0]))) {
            List<String> names = new ArrayList<>();  // the log of the day may come first
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
            // The entry keeps its save264/ prefix inside the zip.
            assertTrue(names.contains("save264/" + LinkConfig.h264FileName));
        }
        SettingsPage.await("success", () -> popupText(upload).equals("Upload log success"));
        SettingsPage.await("switches off", () -> !upload.logCheckBox.isChecked() && !upload.h264CheckBox.isChecked());
        assertFalse(LinkConfig.saveH264Data);
        assertFalse(h264.exists());
        // After success, neither the H.264 file nor a save264.zip is left in the save path.
        assertFalse(new File(LinkConfig.saveFilePath, "save264.zip").exists());

        // With the server down, the second upload must end in the failure text.
        page.stopServer();
        upload.findViewById(R.id.btn_upload).performClick();
        SettingsPage.await("failure", () -> popupText(upload).equals("Upload log fail"));
        SettingsPage.await("closed", () -> !upload.progressPopup.isShowing());
    }
}
