package com.solraria.kaas.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.solraria.kaas.library.exception.AlreadyInitializedException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clear() throws Exception {
        KAAS.shared.clear();
    }

    private KAAS.Config allowAll() {
        return new KAAS.Config(app).allowRooted().allowRunOnSimulator().allowDebugMode();
    }

    @Test
    public void initOnceUntilClear() throws Exception {
        KAAS.shared.init(allowAll());
        assertFalse(KAAS.shared.isSessionOpened());
        assertThrows(AlreadyInitializedException.class, () -> KAAS.shared.init(allowAll()));

        KAAS.shared.clear();
        KAAS.shared.init(allowAll());
        assertFalse(KAAS.shared.isSessionOpened());
    }
}
