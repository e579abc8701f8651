package app.details

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.lifecycle.b1_2
import app.main.SupplierLambda
import app.model.ChannelDetailEntry
import app.model.ChannelTag
import app.program.Channel
import com.yandex.div.internal.parser.JsonParser
import java.lang.ref.WeakReference
import obvirel.TVGuide.R

@Suppress("UNCHECKED_CAST")
class LambdaDispatcher(val id: Int) : (Any?) -> Any? {
  override fun invoke(p0: Any?): Any? = when (id) {
    0 -> {
      // Every tag, the last included, is followed by "_": tags (a,1),(b,2) give "a_1_b_2_", and an
      // empty list gives "".
      val builder = StringBuilder()
      for (tag in p0 as List<ChannelTag>) {
        builder.append("${tag.name}_${tag.value}_")
      }
      builder.toString()
    }
    1 -> JsonParser.a(p0)
    2 -> {
      // A null first list gives an empty list; a null second list leaves every channel not hidden.
      val pair = p0 as Pair<*, *>
      (pair.first as List<ChannelDetailEntry>?)?.map { entry ->
        Channel(entry, null).also { channel ->
          channel.isHidden = (pair.second as List<*>?)?.contains(channel.id) ?: false
        }
      } ?: emptyList<Channel>()
    }
    3 -> {
      val kClass = p0 as va.c_2
      androidx.appcompat.app.a_2.P(kClass)
        ?: if (nb.z0_2.g(kClass)) jb.d_2(kClass) else null
    }
    4 -> {
      val kClass = p0 as va.c_2
      val serializer = androidx.appcompat.app.a_2.P(kClass)
        ?: if (nb.z0_2.g(kClass)) jb.d_2(kClass) else null
      serializer?.let { com.google.android.gms.internal.auth.f_2.u(it) }
    }
    5 -> {
      // The parameter type of this lambda no longer exists, so any argument is rejected
      if (p0 == null) throw NullPointerException()
      throw ClassCastException()
    }
    6 -> {
      // Used as a preferences edit block, so it returns Unit after the write.
      val prefs = p0 as MutablePreferences
      prefs[longPreferencesKey("last_launch_date")] = System.currentTimeMillis()
      Unit
    }
    7 -> {
      val prefs = p0 as MutablePreferences
      prefs[booleanPreferencesKey("is_app_ready")] = true
      Unit
    }
    // A null or non-ContextWrapper argument gives null instead of throwing.
    8 -> (p0 as? ContextWrapper)?.baseContext
    9 -> (p0 as? ContextWrapper)?.baseContext
    10 -> m1.n_2()
    11 -> (p0 as? ContextWrapper)?.baseContext
    12 -> p0 as? Activity
    13 -> (p0 as m1.v_2).d
    14 -> {
      val destination = p0 as m1.v_2
      if (destination is m1.w_2) destination.i(destination.h.a) else null
    }
    15 -> (p0 as View).parent as? View
    16 -> {
      val tag = (p0 as View).getTag(R.id.nav_controller_view_tag)
      when (tag) {
        is WeakReference<*> -> tag.get() as m1.y_2?
        is m1.y_2 -> tag
        else -> null
      }
    }
    // Only the first element is used; it must be a String or null.
    17 -> (p0 as Pair<*, *>).first as String?
    18 -> o1.f_2.a_2()
    19 -> Unit
    20 -> {
      val builder = p0 as lb.a_2
      // Each name is registered with its own SupplierLambda id, 11 to 15.
      lb.a_2.a(builder, "JsonPrimitive", ob.n_2(SupplierLambda(11)))
      lb.a_2.a(builder, "JsonNull", ob.n_2(SupplierLambda(12)))
      lb.a_2.a(builder, "JsonLiteral", ob.n_2(SupplierLambda(13)))
      lb.a_2.a(builder, "JsonObject", ob.n_2(SupplierLambda(14)))
      lb.a_2.a(builder, "JsonArray", ob.n_2(SupplierLambda(15)))
      Unit
    }
    21 -> {
      val entry = p0 as Map.Entry<*, *>
      val key = entry.key as String
      val value = entry.value as ob.k_2
      val builder = StringBuilder()
      pb.x_2.a(builder, key)
      // The key is written through pb.x_2.a before ':' and the value's string form.
      builder.append(':').append(value).toString()
    }
    22 -> p1.b_2(b1_2.c(p0 as i1.c_2))
    23 -> {
      val destination = p0 as m1.v_2
      val parent = destination.d
      if (parent != null && parent.h.a == destination.c.a) parent else null
    }
    24 -> {
      val destination = p0 as m1.v_2
      val parent = destination.d
      if (parent != null && parent.h.a == destination.c.a) parent else null
    }
    25 -> (p0 as m1.v_2).c.a
    26 -> {
      val entry = p0 as Map.Entry<*, *>
      val key = entry.key as String
      var value = entry.value
      // Arrays print their elements, so ("ids", arrayOf(1, 2)) gives "ids : [1, 2]" rather than an
      // identity string.
      if (value is Array<*>) {
        value = value.contentToString()
      }
      "$key : $value"
    }
    27 -> Unit
    28 -> Unit
    else -> Unit
  }
}
