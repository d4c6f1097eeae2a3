/*
 * Checks the text-editing screen that Unity opens with a JSON string of date, month and messages.
 * open lets a Unity activity call MM_EditTextActivity.Call, builds the screen from the started
 * intent and advances time 100 ms. row reads one message's EditText from the list by adapter
 * position. Results go back to Unity as one UserData call, read through TestSupport.unityMessages:
 * the edited JSON on done and ResumeTheme on back.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Text editing: Unity's messages and date shown, edited and sent back. */
@RunWith(RobolectricTestRunner.class)
public class EditTextTest {

    /**
     * Two messages and a nonzero date, so both the message rows and the date row should show.
     */
    private static final String FROM_UNITY =
            "{\"date\":\"05\",\"month\":\"March\",\"messages\":[\"Happy\",\"Birthday\"]}";

    @Before
    public void setUp() {
        // The static flag is reset, since another test may have left it set.
        MM_Constant.isFromPlayStore = false;
    }

    private static MM_EditTextActivity open(String json) {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MM_EditTextActivity.Call(unity, json);
        Intent started = shadowOf(unity).getNextStartedActivity();
        // Confirms Call targets this screen before the screen is built from that intent.
        assertEquals(MM_EditTextActivity.class.getName(), started.getComponent().getClassName());
        MM_EditTextActivity activity =
                Robolectric.buildActivity(MM_EditTextActivity.class, started).setup().get();
        // Lets posted work run, so the list has bound its rows before row reads them.
        TestSupport.passTime(100);
        return activity;
    }

    private static EditText row(MM_EditTextActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_edittext);
        // If the position has no view holder yet, findViewHolderForAdapterPosition returns null
        // and this line throws.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edittextRow);
    }

    @Test
    public void editsAndChosenDateComeBackAndScreenCloses() {
        MM_EditTextActivity activity = open(FROM_UNITY);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_date).getVisibility());
        assertEquals("05-March", ((EditText) activity.findViewById(R.id.et_date)).getText().toString());
        assertEquals("Happy", row(activity, 0).getText().toString());
        assertEquals("Birthday", row(activity, 1).getText().toString());

        // The second message is changed before the date is picked, so the reply must carry both
        // edits.
        row(activity, 1).setText("Christmas");
        activity.findViewById(R.id.iv_editcal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The user turns the picker to 25 December 2024 and confirms.
        picker.updateDate(2024, 11, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.passTime(100);
        // The field shows day, a dash, then the month's name; picker month index 11 has become
        // "December".
        assertEquals("25-December", ((EditText) activity.findViewById(R.id.et_date)).getText().toString());

        activity.findViewById(R.id.frame_done).performClick();
        // Done sends a single message: the input's key order with the picked date and the edited
        // message list.
        assertEquals(Collections.singletonList("UserData.FromEditeMessageResponce("
                + "{\"date\":\"25\",\"month\":\"December\",\"messages\":[\"Happy\",\"Christmas\"]})"),
                TestSupport.unityMessages());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextOnFirstRowFocusesSecondRow() {
        MM_EditTextActivity activity = open(FROM_UNITY);
        row(activity, 0).requestFocus();
        // IME next on the first row moves focus to the second row.
        row(activity, 0).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(row(activity, 1).hasFocus());
    }

    @Test
    public void givenDateComesBackWhenNoneChosen() {
        MM_EditTextActivity activity = open(FROM_UNITY);
        activity.findViewById(R.id.frame_done).performClick();
        // With no date picked and nothing edited, the JSON sent back equals the input string
        // exactly.
        assertEquals(Collections.singletonList("UserData.FromEditeMessageResponce(" + FROM_UNITY + ")"),
                TestSupport.unityMessages());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dateZeroKeepsDateRowHidden() {
        // A date of "0" hides the date row while the messages are still listed.
        MM_EditTextActivity activity =
                open("{\"date\":\"0\",\"month\":\"0\",\"messages\":[\"Hello\"]}");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_date).getVisibility());
        assertEquals("Hello", row(activity, 0).getText().toString());
    }

    @Test
    public void backSendsResumeTheme() {
        MM_EditTextActivity activity = open(FROM_UNITY);
        activity.findViewById(R.id.frame_back).performClick();
        // Back sends only ResumeTheme and closes the screen.
        assertEquals(Arrays.asList("UserData.ResumeTheme()"), TestSupport.unityMessages());
        assertTrue(activity.isFinishing());
    }
}
