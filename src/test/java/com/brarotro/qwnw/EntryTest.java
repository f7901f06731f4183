package com.brarotro.qwnw;

import android.app.Activity;
import android.content.Intent;

import com.brarotro.qwnw.ui.activity.LibMainNetActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Test
    public void startWithoutExtrasAbortsWithMissingParameters() {
        ActivityController<LibMainNetActivity_> controller =
                Robolectric.buildActivity(LibMainNetActivity_.class, new Intent()).setup();
        Activity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(8001, shadowOf(activity).getResultCode());
        assertEquals("Missing Parameters", shadowOf(activity).getResultIntent().getStringExtra("ResDesc"));
    }
}
