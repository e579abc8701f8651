package app.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import obvirel.TVGuide.R

/** The navigation actions of [WelcomeFragment] (as Safe Args would generate them). */
class WelcomeFragmentDirections private constructor() {
    companion object {
        fun welcomeToMain(): NavDirections = ActionOnlyNavDirections(R.id.welcomeToMain)

        fun actionGlobalAuthentication(): NavDirections =
            ActionOnlyNavDirections(R.id.actionGlobalAuthentication)
    }
}
