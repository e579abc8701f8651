package utils

import android.content.Context
import android.widget.Toast

/** Short messages of the older Smart TV screens. */
object InputMethodUtils {
    @JvmStatic
    fun showToast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
