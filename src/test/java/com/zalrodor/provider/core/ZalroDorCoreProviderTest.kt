/*
 * Checks that the manifest's provider, once created by a resolver call to its authority, keeps a
 * reference to the very Application instance the test runs with.
 */
package com.zalrodor.provider.core

import android.net.Uri
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZalroDorCoreProviderTest {
    @Test
    fun manifestProviderHoldsTheAppContext() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates a manifest provider on its first use through the resolver.
        app.contentResolver.getType(Uri.parse("content://com.zalrodor.provider.core"))
        assertSame(app, ZalroDorCoreProvider.contextRef?.get())
    }
}
