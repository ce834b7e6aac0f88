/*
 * Picks and loads an image for a fragment. loadImage starts a content picker with request code 1;
 * the picked result goes to loadFromIntent, or a caller sets imageUri and calls loadFromUri. Both
 * decode through ImageDialogHelper.loadScaledBitmap, keep the result in bitmap and report success
 * or failure to listener.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.IOException

class ImageRequestManager(private val activity: Activity, private val fragment: Fragment) {
    interface ImageLoadListener {
        fun onImageLoaded(success: Boolean, bitmap: Bitmap?)
    }

    /**
     * When null, load results are stored in bitmap but reported to no one.
     */
    var listener: ImageLoadListener? = null
    var imageUri: Uri? = null
    var bitmap: Bitmap? = null

    fun loadFromIntent(imageReturnedIntent: Intent) {
        Log.d("AppDebug", "Loading requested image")
        // An image that can no longer be read counts as a failed load.
        bitmap = try { ImageDialogHelper.loadScaledBitmap(activity, imageReturnedIntent.data) } catch (e: IOException) { null }
        if (bitmap != null) {
            listener?.onImageLoaded(true, bitmap)
        } else {
            listener?.onImageLoaded(false, null)
        }
    }

    fun loadFromUri() {
        // Uses whatever imageUri holds at call time; a read failure sets bitmap to null, the same
        // as an image that did not load.
        bitmap = try { ImageDialogHelper.loadScaledBitmap(activity, imageUri) } catch (e: IOException) { null }
        if (bitmap != null) {
            listener?.onImageLoaded(true, bitmap)
        } else {
            listener?.onImageLoaded(false, null)
        }
    }

    /**
     * Lets the user pick an image; the result reaches the fragment's onActivityResult with request
     * code 1, which hands it to loadFromIntent.
     */
    fun loadImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        fragment.startActivityForResult(intent, 1)
    }

    /**
     * Stops at the first permission not granted; an empty array returns true. Logs the success or
     * failure text at verbose level under TAG.
     */
    fun hasPermissions(perms: Array<String>, success: String, failure: String): Boolean {
        var allPermissionsAccepted = true
        for (perm in perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsAccepted = false
                break
            }
        }
        Log.v(TAG, if (allPermissionsAccepted) success else failure)
        return allPermissionsAccepted
    }

    companion object {
        val TAG: String = ImageRequestManager::class.java.simpleName
    }
}
