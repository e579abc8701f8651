/*
 * A single function object whose constructor id selects one small conversion of an untyped
 * argument. Callers fix the id once and call invoke, for example as a LiveData map step. Every
 * cast is unchecked, so an argument of the wrong type throws ClassCastException. Ids 19, 27, 28
 * and any unlisted id return Unit.
 */
package app.details

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import app.model.ChannelDetailEntry
import app.model.ChannelTag
import app.program.Channel
import java.lang.ref.WeakReference
import obvirel.TVGuide.R

@Suppress("UNCHECKED_CAST")
class LambdaDispatcher(val id: Int) : (Any?) -> Any? {
  override fun invoke(p0: Any?): Any? = when (id) {
    0 -> {
      val builder = StringBuilder()
      for (tag in p0 as List<ChannelTag>) {
        // Builds a key from every tag: tags (a, 2) and (b, 5) give "a_2_b_5_", with a trailing
        // underscore, and an empty list gives an empty string.
        builder.append("${tag.bothId}_${tag.version}_")
      }
      builder.toString()
    }
    2 -> {
      // A null entry list gives an empty list, and a null hidden-id list leaves every channel
      // visible.
      val pair = p0 as Pair<*, *>
      (pair.first as List<ChannelDetailEntry>?)?.map { entry ->
        Channel(entry, null).also { channel ->
          channel.hidden = (pair.second as List<*>?)?.contains(channel.id) ?: false
        }
      } ?: emptyList<Channel>()
    }
    5 -> {
      // The parameter type of this lambda no longer exists, so any argument is rejected
      if (p0 == null) throw NullPointerException()
      throw ClassCastException()
    }
    6 -> {
      val prefs = p0 as MutablePreferences
      prefs[longPreferencesKey("last_launch_date")] = System.currentTimeMillis()
      Unit
    }
    7 -> {
      val prefs = p0 as MutablePreferences
      prefs[booleanPreferencesKey("is_app_ready")] = true
      Unit
    }
    // Ids 8, 9 and 11 unwrap one ContextWrapper level and yield null for any other context.
    8 -> (p0 as? ContextWrapper)?.baseContext
    9 -> (p0 as? ContextWrapper)?.baseContext
    11 -> (p0 as? ContextWrapper)?.baseContext
    12 -> p0 as? Activity
    13 -> (p0 as NavDestination).parent
    14 -> {
      val destination = p0 as NavDestination
      // Gives a graph's start node, or null for a destination that is not a graph.
      if (destination is NavGraph) destination.findNode(destination.startDestinationId) else null
    }
    15 -> (p0 as View).parent as? View
    16 -> {
      // The NavController tag may hold the controller directly or through a WeakReference; any
      // other tag yields null.
      val tag = (p0 as View).getTag(androidx.navigation.R.id.nav_controller_view_tag)
      when (tag) {
        is WeakReference<*> -> tag.get() as NavController?
        is NavController -> tag
        else -> null
      }
    }
    17 -> (p0 as Pair<*, *>).first as String?
    19 -> Unit
    23 -> {
      val destination = p0 as NavDestination
      val parent = destination.parent
      // Ids 23 and 24 both return the parent only when this destination is that parent's start
      // destination.
      if (parent != null && parent.startDestinationId == destination.id) parent else null
    }
    24 -> {
      val destination = p0 as NavDestination
      val parent = destination.parent
      if (parent != null && parent.startDestinationId == destination.id) parent else null
    }
    25 -> (p0 as NavDestination).id
    26 -> {
      val entry = p0 as Map.Entry<*, *>
      val key = entry.key as String
      var value = entry.value
      if (value is Array<*>) {
        // Arrays are printed by content, so ["a","b"] shows as "key : [a, b]" rather than an
        // object identity.
        value = value.contentToString()
      }
      "$key : $value"
    }
    27 -> Unit
    28 -> Unit
    else -> Unit
  }
}
