// Stand-in for android-gif-drawable's GifImageView: the served library decodes through a native
// library built for Android devices only, which Robolectric's host cannot load. This one is a plain
// ImageView, so it shows still images and can be inflated from a layout.
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class GifImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
