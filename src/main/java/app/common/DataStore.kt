package app.common

import android.content.Context
import app.permission.datastore

/** The app's settings DataStore (app.permission's `datastore`) under the name MainViewModel uses. */
val Context.dataStore get() = datastore
