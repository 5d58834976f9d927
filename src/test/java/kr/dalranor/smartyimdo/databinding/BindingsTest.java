/*
 * Checks the generated view bindings for the app's layouts: each one inflates, exposes its views
 * as fields and carries the expected ids and button labels. The second test builds a layout by
 * hand that lacks a required view and expects bind to fail with a NullPointerException naming that
 * view's resource.
 */
package kr.dalranor.smartyimdo.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.dalranor.smartyimdo.Device;
import kr.dalranor.smartyimdo.R;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void eachBindingInflatesItsLayoutAndFindsItsViews() {
        LayoutInflater inflater = LayoutInflater.from(Device.app());
        assertNotNull(ActivityMainBinding.inflate(inflater).getRoot());
        // The web layout's root is the WebView itself, so the root carries the WebView's id.
        assertEquals(R.id.wv_main, ActivityWebBinding.inflate(inflater).getRoot().getId());

        DialogConfirmBinding confirm = DialogConfirmBinding.inflate(inflater);
        assertEquals(R.id.dialog_fl_close, confirm.dialogFlClose.getId());
        assertEquals(Device.app().getString(R.string.lb_app_ok), confirm.dialogBtOk.getText().toString());
        assertNotNull(confirm.dialogTvMessage);

        // Inflating with attach set to true adds the root to the given parent, which the parent
        // check confirms.
        DialogQueryBinding query = DialogQueryBinding.inflate(inflater, new FrameLayout(Device.app()), true);
        assertEquals(Device.app().getString(R.string.lb_app_yes), query.dialogBtYes.getText().toString());
        assertEquals(Device.app().getString(R.string.lb_app_no), query.dialogBtNo.getText().toString());
        assertTrue(query.getRoot().getParent() instanceof FrameLayout);
        assertNotNull(query.dialogTvTitle);

        // The warning binding's title uses the same dialog title id as the other dialogs.
        DialogWarnningBinding warning = DialogWarnningBinding.inflate(inflater);
        assertEquals(R.id.dialog_tv_title, warning.dialogTvTitle.getId());
        assertNotNull(warning.dialogBtOk);
        assertNotNull(warning.dialogTvMessage);
    }

    @Test
    public void aMissingViewIsNamedInTheError() {
        // The hand-built root holds the no button and a TextView without an id, but no yes button.
        FrameLayout root = new FrameLayout(Device.app());
        Button no = new Button(Device.app());
        no.setId(R.id.dialog_bt_no);
        root.addView(no);
        root.addView(new TextView(Device.app()));
        try {
            DialogQueryBinding.bind(root);
            fail();
        } catch (NullPointerException e) {
            // The message gives the missing yes button's full resource name, with package and
            // type.
            assertEquals("Missing required view with ID: kr.dalranor.smartyimdo:id/dialog_bt_yes", e.getMessage());
        }
    }
}
