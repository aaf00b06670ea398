/*
 * Exercises PhotoGetter, DangerousPermissionsHandler, Logcat, FontsOverride, AdvancedJSONObject
 * and ExtrasResources against one Robolectric activity. Before each test, a probe line checks that
 * Logcat stays silent. The test then overwrites Logcat's stored logging decision with true through
 * reflection and empties FileProvider's cache. After each test, the saved decision is written
 * back. Assertions on logging read the lines Robolectric's ShadowLog captured; assertions on
 * intents read the activities the shadow activity recorded as started for a result.
 */
package com.zennorix

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.zennorix.operations.DateTimeOp
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** L9 PhotoGetter, L12 DangerousPermissionsHandler, L13 Logcat, L16 FontsOverride, L17 AdvancedJSONObject and
 * ExtrasResources. (Named apart from Logcat, whose own frames never tag a line.) */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * setup() takes the activity through its create and resume steps, so it can start activities
     * and request permissions.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val folder = File(activity.cacheDir, "photos")
    /**
     * The authority the photo tests expect for this app's FileProvider URIs.
     */
    private val authority = "content://${activity.packageName}.provider"

    // This app is a release build, which logs nothing; Logcat decides that once per process: the tests
    // play a debug build, and put the decision back after. FileProvider keeps each authority's folders
    // for the process's life: each test (a new install) has new ones.
    private val decision = Logcat::class.java.getDeclaredField("isLogging\$delegate").apply { isAccessible = true }.get(null)
    /**
     * The field holding the logging decision Logcat has already made; setting it changes later
     * calls without rebuilding Logcat.
     */
    private val value = decision.javaClass.getDeclaredField("_value").apply { isAccessible = true }
    /**
     * Holds the decision found before the test, so releaseBuild can restore it.
     */
    private var released: Any? = null
    /**
     * Messages are trimmed before comparison, so padding around a message doesn't affect the
     * assertions.
     */
    private fun lines() = ShadowLog.getLogs().map { it.msg.trim() }

    @Before
    fun debugBuildInANewProcess() {
        // Logged before the swap, so it must not appear in the captured lines.
        Logcat.i("release build")
        assertFalse(lines().contains("release build"))
        released = value.get(decision)
        value.set(decision, true)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun releaseBuild() = value.set(decision, released)

    @Test
    fun cameraGalleryAndChooserIntentsWithTheUriTheCameraWritesTo() {
        // With no activity resolving ACTION_IMAGE_CAPTURE, the call returns null and starts
        // nothing.
        assertNull(PhotoGetter.getPhotoFromCamera(activity, 3, null, folder, "a.jpg")) // no camera app
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.cam"; name = "com.cam.Shoot" } })
        val uri = PhotoGetter.getPhotoFromCamera(activity, 3, null, folder, "a.jpg")!!
        // cacheDir/photos shows up under the authority as /cache/photos, followed by the file
        // name.
        assertEquals("$authority/cache/photos/a.jpg", uri.toString())
        // The file already exists before any camera app writes to it.
        assertTrue(File(folder, "a.jpg").isFile)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(3, MediaStore.ACTION_IMAGE_CAPTURE, uri), camera.run { listOf(requestCode, intent.action, intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)) })
        // A second call with the same file name returns null because a.jpg now exists.
        assertNull(PhotoGetter.getPhotoFromCamera(activity, 3, null, folder, "a.jpg")) // a photo is never overwritten

        PhotoGetter.getPhotoFromGallery(activity, 4)
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(4, Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery.run { listOf(requestCode, intent.action, intent.data) })

        val chosen = PhotoGetter.getPhotoFromCameraOrGallery(activity, 5, folder, "b.jpg")
        assertEquals("$authority/cache/photos/b.jpg", chosen.toString())
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The test expects exactly two initial intents: the registered camera, with EXTRA_OUTPUT
        // set to the returned Uri, then a GET_CONTENT for images.
        val (shoot, files) = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
        assertEquals("com.cam.Shoot" to chosen, shoot.component!!.className to shoot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", files.action to files.type)
        // a picked item wins over the camera's Uri, which is the photo when the result has no data
        val picked = Uri.parse("content://media/external/images/media/9")
        assertEquals(listOf(picked, chosen), listOf(PhotoGetter.getUri(Intent().setData(picked), chosen), PhotoGetter.getUri(Intent(), chosen)))
    }

    @Test
    fun asksOnlyForWhatIsMissingAndReportsTheAnswer() {
        // Expected trace: true when nothing is missing, nothing for the request itself or for code
        // 6, then false, true and false for the three answers to code 5.
        val results = mutableListOf<Boolean>()
        val listener = object : DangerousPermissionsHandler.OnPermissionsGrantedListener {
            override fun onPermissionResult(isPermissionsGranted: Boolean) { results += isPermissionsGranted }
        }
        shadowOf(activity.application).grantPermissions(CAMERA)
        DangerousPermissionsHandler(activity, 5, listener, CAMERA).requestPermissionIfNeeded()
        assertNull(shadowOf(activity).lastRequestedPermission)

        val handler = DangerousPermissionsHandler(activity, 5, listener, CAMERA, RECORD_AUDIO).requestPermissionIfNeeded()
        val request = shadowOf(activity).lastRequestedPermission
        // CAMERA is already granted, so only RECORD_AUDIO is requested.
        assertEquals(5 to listOf(RECORD_AUDIO), request.requestCode to request.requestedPermissions.toList())
        // A result with another request code is not handled: the call returns false and the
        // listener isn't called.
        assertFalse(handler.onRequestPermissionsResult(6, intArrayOf(PERMISSION_GRANTED)))
        handler.onRequestPermissionsResult(5, intArrayOf(PERMISSION_DENIED))
        handler.onRequestPermissionsResult(5, intArrayOf(PERMISSION_GRANTED))
        handler.onRequestPermissionsResult(5, intArrayOf()) // dismissed: no answer is no grant
        assertEquals(listOf(true, false, true, false), results)
    }

    @Test
    fun fontsOverrideReplacesTheFamiliesGiven() {
        val mono = Typeface.MONOSPACE
        val serif = Typeface.SERIF
        // Afterwards MONOSPACE must be a new typeface, while SERIF keeps its old one.
        FontsOverride.onApplicationCreate(activity, "Sriracha-Regular.ttf", null, "missing.ttf")
        assertNotSame(mono, Typeface.MONOSPACE)
        // no asset name, or an asset that isn't there: the family keeps its typeface
        assertSame(serif, Typeface.SERIF)
    }

    @Test
    fun jsonKeepsNullsDatesAndChainsPastBadValues() {
        // The month argument counts from zero, so 2 is formatted as the third month under the
        // pattern.
        val json = AdvancedJSONObject("yyyy-MM-dd")
            .put("km", 12).put("awake", true).put("speed", Double.NaN)
            .putOrJSONNull("driver", null)
            .putDate("day", DateTimeOp.getDate(2019, 2, 19, 12)).putDateOrJSONNull("end", null).putDate("never", null)
        // NaN is refused and a null date is left out, and the chain goes on
        assertEquals("""{"km":12,"awake":true,"driver":null,"day":"2019-03-19","end":null}""", json.toString())
    }

    @Test
    fun extrasAreReadOnlyUnderTheExpectedRootTag() {
        // The app ships one compiled XML resource (root <paths>, no <extra> entries).
        val xml = com.zennorix.driver_sleep_alert.R.xml.file_provider_paths
        // With no root tag given nothing is read; with "paths" the result is an empty collection,
        // not null.
        assertNull(ExtrasResources.get(activity.resources, xml))
        assertEquals(0, ExtrasResources.get(activity.resources, "paths", xml)!!.size())
    }

    @Test
    fun linesAreTaggedWithTheCallerContainersDumpedAndWorkTimed() {
        Logcat.i("speed", 42)
        val line = ShadowLog.getLogs().last()
        assertEquals("speed: 42", line.msg.trim())
        // The tag must carry a frame from this test file, which proves the caller is found past
        // Logcat's own frames.
        assertTrue(line.tag, line.tag.startsWith("AndroidRuntime: ") && line.tag.contains("Timed(HelpersTest.kt:"))

        ShadowLog.clear()
        Logcat.i("stops", listOf("Lyon", "Dijon"))
        Logcat.i("extras", Bundle().apply { putInt("km", 12) })
        val divider = "*********"
        // A list prints one item per line between dividers; a Bundle prints key, value and class
        // for each entry between triple dividers.
        assertEquals(listOf("stops:", divider, "Lyon", "Dijon", divider, "extras:", divider.repeat(3),
            "key: km", "value: 12", "class: class kotlin.Int", divider, divider.repeat(3)), lines())

        Logcat.timeStart(3, "route")
        Logcat.timeEnd(3)
        // A second timeEnd for the same id prints nothing, so exactly one timing line is expected.
        Logcat.timeEnd(3)
        assertEquals(1, lines().count { it.matches(Regex("Timing for route \\(id = 3\\): \\d+ milliseconds")) })
    }

    @Test
    fun toFileWritesAndAppendsToTheLogFile() {
        val file = File(activity.getExternalFilesDir(null), "trip.log")
        Logcat.toFile("trip", true, "started", 5)
        Logcat.toFile("trip", false, "stopped")
        // Each entry is written as two spaces, three dashes, two spaces, then the message, a colon
        // and its values.
        assertTrue(file.readText().matches(Regex(".*  ---  started: 5.*  ---  stopped: \n\\s*", RegexOption.DOT_MATCHES_ALL)))
        Logcat.toFile("trip", true, "cleared")
        assertTrue(file.readText().endsWith("  ---  cleared: "))
    }
}
