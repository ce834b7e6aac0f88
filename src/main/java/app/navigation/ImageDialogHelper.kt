/*
 * Decodes a content Uri into a subsampled bitmap, turns it upright by its EXIF orientation, and
 * shows photos in a dialog. loadScaledBitmap opens the Uri three times: once for bounds, once for
 * pixels, and once inside rotateByExif for the EXIF tags.
 */
package app.navigation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import com.footballsessions.club.education.android.R
import com.github.chrisbanes.photoview.PhotoView
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import com.squareup.picasso.Picasso
import java.io.FileNotFoundException

object ImageDialogHelper {

    fun loadScaledBitmap(
            context: Context,
            photoUri: Uri?
    ): Bitmap? {
        if (photoUri == null) return null

        var answer : Bitmap? = null

        // 1) Determine Bitmap size
        val opts = BitmapFactory.Options().apply {
            // Bounds-only pass: the decoder fills outWidth and outHeight without allocating
            // pixels.
            inJustDecodeBounds = true
            context.contentResolver.openInputStream(photoUri).use {
                BitmapFactory.decodeStream(it, null, this)
            }
        }

        val scaleTargetSize = 1024
        val scalePixelsThreshold = scaleTargetSize * 2048f

        var sampleSize = 1
        if (opts.outHeight > scaleTargetSize || opts.outWidth > scaleTargetSize) {
            val heightRatio = opts.outHeight / scaleTargetSize.toFloat()
            val widthRatio = opts.outWidth / scaleTargetSize.toFloat()
            // Start from the smaller side ratio so the shorter side lands near 1024; e.g.
            // 4000×3000 gives ratios 2.93 and 3.91, so the factor is 3.
            sampleSize = Math.round(if (heightRatio < widthRatio) heightRatio else widthRatio)
            // Grow the factor until the area fits under 1024 × 2048 = 2,097,152 pixels; e.g.
            // 8000×1100 starts at 1, is still over the limit at 2, and stops at 3 with about 0.98
            // million pixels.
            while ((opts.outHeight * opts.outWidth).toFloat() / (sampleSize * sampleSize) > scalePixelsThreshold) {
                sampleSize++
            }
        }
        // The decoder rounds this factor down to a power of two, so a factor of 3 decodes as 2.
        opts.inSampleSize = sampleSize
        opts.inJustDecodeBounds = false

        // 2) Decode Bitmap
        context.contentResolver.openInputStream(photoUri).use {
            answer = BitmapFactory.decodeStream(it, null, opts)
            // 3) Rotate Bitmap by EXIF information
            answer = rotateByExif(context, answer, photoUri)
        }

        return answer
    }

    /**
     * Declared for Java callers, since opening the Uri can throw FileNotFoundException.
     */
    @Throws(FileNotFoundException::class)
    fun rotateByExif(
            context: Context,
            bmp: Bitmap?,
            photoUri: Uri
    ): Bitmap? {
        var answer = bmp

        context.contentResolver.openInputStream(photoUri)?.use {
            // Read EXIF Data
            val exif = ExifInterface(it)
            // falls back to 1 (normal) when the tag is missing or not a number
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            // Determine if bitmap needs to be rotated (EXIF orientation codes)
            val rotationAngle = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90F
                ExifInterface.ORIENTATION_ROTATE_180 -> 180F
                // Mirrored and transposed orientations fall to else and are left unrotated.
                ExifInterface.ORIENTATION_ROTATE_270 -> 270F
                else -> null
            }

            // Rotate Bitmap
            rotationAngle?.let { rotation ->
                answer = Matrix().run {
                    postRotate(rotation)
                    // The input bitmap is recycled after this copy, so callers must use only the
                    // returned bitmap.
                    Bitmap.createBitmap(bmp!!, 0, 0, bmp.width, bmp.height, this, true)
                }

                // Clean up unused Bitmap
                bmp?.recycle()
            }
        }
        return  answer
    }

    /**
     * Show imageDialog - the image is loaded from [photoUrl] and/or set from [bitmap].
     */
    fun showImageDialog(context: Context, photoUrl: String? = null, bitmap: Bitmap? = null)  {
        val contentView: View = View.inflate(context, R.layout.d_photo, null)
        val photoView: PhotoView = contentView.findViewById(R.id.pv_photoview)

        // With both arguments, the bitmap shows first and the Picasso result replaces it when
        // loading finishes.
        if (photoUrl != null) {
            val request = Picasso.get().load(photoUrl)
            request.placeholder(R.drawable.ic_image_placeholder)
            request.into(photoView, null)
        }

        if (bitmap !=null) {
            photoView.setImageBitmap(bitmap)
        }

        val builder = AlertDialog.Builder(context, R.style.style_image_dialog)
        builder.setView(contentView)

        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(true)
        // A transparent window background leaves no default dialog frame behind the photo.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.show()
        // Tapping the photo closes the dialog; because it is cancelable, the back button also
        // closes it.
        photoView.setOnClickListener(DismissClickListener(dialog))
    }
}
