/*
 * Runs under Robolectric and checks a storage cipher factory against the in-memory AndroidKeyStore
 * provider, WidgetHelper's view model and line-path helpers, its ProfileInstaller logging, its
 * native-library lookup inside APK zip files and its preference summaries. Each test builds its
 * own inputs from the application context. The keystore test installs the provider before asking
 * for a cipher. The library test writes small APKs into the cache directory and points the
 * ApplicationInfo at them before any lookup. Log output is read back through ShadowLog by the
 * ProfileInstaller tag.
 */
package app.widget.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PathMeasure;
import android.support.v4.media.h_2;
import android.support.v4.media.session.c_2;
import android.util.Log;

import androidx.fragment.app.FragmentManagerViewModel;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import ciphers.LegacyStorageCipher;
import ciphers.StorageCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import keystore.AndroidKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import viewmodel.DefaultViewModel;

/** The storage cipher factory and WidgetHelper's library calls. */
@RunWith(RobolectricTestRunner.class)
public class WidgetHelperTest {
    /**
     * Robolectric's application is the context every call here receives, and its cache directory
     * holds the test APKs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storageCipherOfKind13KeepsOneRsaPairInTheKeystore() throws Exception {
        // This must come before the cipher call, because KeyStore.getInstance and key generation
        // find the provider by the name AndroidKeyStore. A repeat addProvider of an installed name
        // adds nothing and returns -1.
        Security.addProvider(new AndroidKeyStore());
        // A non-English default locale is set so the later check can show that getting the cipher
        // leaves the default locale as it was.
        Locale.setDefault(Locale.GERMANY);
        h_2 cipher = (h_2) new c_2(13).createStorageCipher(context, () -> "_suffix");
        // The expected alias is a fixed prefix followed by the text the lambda returns, here
        // "_suffix".
        String alias = "app.syvovik.syvovik.FlutterSecureStoragePluginKeyOAEP_suffix";
        assertEquals(alias, cipher.alias);
        assertEquals(Locale.GERMANY, Locale.getDefault());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertEquals("RSA", keyStore.getKey(alias, null).getAlgorithm());
        // This passes only when the stored certificate belongs to that public key; the in-memory
        // provider throws SignatureException for any other key.
        keyStore.getCertificate(alias).verify(keyStore.getCertificate(alias).getPublicKey());
        // assertSame compares identity, so the second call for the same alias must not replace the
        // stored key; a newly generated pair under the alias would give a different object.
        java.security.Key first = keyStore.getKey(alias, null);
        new c_2(13).createStorageCipher(context, () -> "_suffix");
        assertSame(first, keyStore.getKey(alias, null));

        // Kind 0 with an empty suffix is expected to give the legacy cipher instead.
        StorageCipher legacy = new c_2(0).createStorageCipher(context, () -> "");
        assertTrue(legacy instanceof LegacyStorageCipher);
    }

    @Test
    public void viewModelFactoryAndLinePath() {
        // Both calls pass Object.class, so the kind alone is what makes the result a
        // FragmentManagerViewModel for 2 and a DefaultViewModel for 0.
        assertTrue(new WidgetHelper(2).create(Object.class) instanceof FragmentManagerViewModel);
        assertTrue(new WidgetHelper(0).create(Object.class) instanceof DefaultViewModel);
        // A straight segment from (1, 1) to (4, 5) has dx 3 and dy 4, so its length is sqrt(9 +
        // 16) = 5; the 0.001 tolerance absorbs float error.
        assertEquals(5f, new PathMeasure(WidgetHelper.makeLinePath(1, 1, 4, 5), false).getLength(), 0.001f);
    }

    @Test
    public void profileDiagnosticsAreLoggedExceptForKind10() {
        IOException cause = new IOException("disk");
        // Kind 10 must log nothing under the tag, even for an error result that carries a cause.
        new WidgetHelper(10).logCompressedDiagnostic();
        new WidgetHelper(10).onResultReceived(7, cause);
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty());
        WidgetHelper helper = new WidgetHelper(0);
        helper.logCompressedDiagnostic();
        helper.onResultReceived(2, null);
        helper.onResultReceived(7, cause);
        // Entries come in call order: index 0 is the compressed-profile diagnostic, 1 is the
        // message for result 2, and 2 is the error for result 7, which must carry the very same
        // IOException.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(0).msg);
        assertEquals("RESULT_ALREADY_INSTALLED", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertSame(cause, logs.get(2).throwable);
    }

    private File apk(String name, String... entries) throws IOException {
        // Each entry is written empty, because the lookups only need entry names, not contents.
        File file = new File(context.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void nativeLibrariesAreFoundInTheBaseApkThenTheSplits() throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        // The base APK holds only arm64-v8a, the first split holds x86_64 and x86, and the second
        // split names a file that is never written.
        info.sourceDir = apk("base.apk", "lib/arm64-v8a/libplay.so").getPath();
        info.splitSourceDirs = new String[] {apk("split.apk", "lib/x86_64/libplay.so", "lib/x86/libplay.so").getPath(),
                new File(context.getCacheDir(), "missing.apk").getPath()};
        // The base APK must come first, and the missing split is still counted, which makes 3
        // paths.
        assertEquals(info.sourceDir, WidgetHelper.getApkPaths(context)[0]);
        assertEquals(3, WidgetHelper.getApkPaths(context).length);

        List<String> looked = new ArrayList<>();
        // The test expects the x86 entry, the first ABI listed, even though the split also holds
        // x86_64. The lambda collects each formatted progress message.
        h_2 found = WidgetHelper.findLibraryInApk(context, new String[] {"x86", "x86_64"}, "libplay.so",
                (format, args) -> looked.add(String.format(format, args)));
        assertEquals("lib/x86/libplay.so", ((ZipEntry) found.b).getName());
        assertTrue(((ZipFile) found.a).getName().endsWith("split.apk"));
        // The base APK is searched for the x86 entry too, as its message shows, before the hit in
        // the split.
        assertTrue(looked.contains("Looking for lib/x86/libplay.so in APK " + info.sourceDir + "..."));
        // The ZipFile handed back is still open, so the test closes it.
        WidgetHelper.closeQuietly((ZipFile) found.a);
        // No APK has a mips entry, so the lookup returns null.
        assertNull(WidgetHelper.findLibraryInApk(context, new String[] {"mips"}, "libplay.so", (f, a) -> {}));

        // The ABIs are gathered across every APK and sorted here, because the order in which they
        // are returned is not asserted.
        String[] abis = WidgetHelper.findLibraryAbis(context, "libplay.so");
        Arrays.sort(abis);
        assertArrayEquals(new String[] {"arm64-v8a", "x86", "x86_64"}, abis);
        // The IOException thrown by this close must not escape closeQuietly, or the test fails at
        // this point.
        WidgetHelper.closeQuietly(() -> {
            throw new IOException("already closed");
        });
    }

    @Test
    public void summaryShowsTheTextOrSelectedEntryElseNotSet() {
        EditTextPreference text = new EditTextPreference(context);
        // A text preference with no text shows "Not set", and after setText it shows the text
        // itself.
        assertEquals("Not set", new WidgetHelper(8).getSummary(text));
        text.setText("Ada");
        assertEquals("Ada", new WidgetHelper(8).getSummary(text));

        ListPreference list = new ListPreference(context);
        list.setEntries(new CharSequence[] {"Low", "High"});
        list.setEntryValues(new CharSequence[] {"1", "2"});
        // With no value selected, the summary is "Not set". After setValue("2"), the entry at the
        // matching index, "High", is shown.
        assertEquals("Not set", new WidgetHelper(0).getSummary(list));
        list.setValue("2");
        assertEquals("High", new WidgetHelper(0).getSummary(list));
    }
}
