// Stand-in for the support library's ExifInterface, which Picasso calls and no registry here serves:
// it hands on to androidx's.
package android.support.media

class ExifInterface(filename: String) {
    private val exif = androidx.exifinterface.media.ExifInterface(filename)

    fun getAttributeInt(tag: String, defaultValue: Int) = exif.getAttributeInt(tag, defaultValue)
}
