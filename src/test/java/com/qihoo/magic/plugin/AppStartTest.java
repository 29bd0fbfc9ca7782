/*
 * Checks that the test application starts as DockerApplication and that a start without the
 * published signature leaves the container in single-device mode, with no Docker_ini_1 file in the
 * files folder.
 */
package com.qihoo.magic.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.msdocker.MSDocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainModeStartWithoutThePublishedSignatureKeepsOneDevice() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DockerApplication);
        assertFalse(MSDocker.isMultipleDeviceEnabled);
        assertFalse(new File(app.getFilesDir(), "Docker_ini_1").exists());
    }
}
