package com.qihoo.magic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.qihoo.msdocker.MSDocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsFromManifestInMainMode() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DockerApplication);
        assertNotNull(DockerApplicationLike.getAppContext());
        assertNotNull(MSDocker.pluginManager());
        assertEquals("com.asdfghjkl", app.getPackageName());
    }
}
